/*
 * Sends notifications out of the monitor flow. notifyToFilSvr resolves the file-server service for
 * the current message's MSG_TYP and calls it through HiCallOut.CallThirdService. notifySvr
 * replaces the current message's body with prepared data and runs the local transaction named by
 * the NTC_OUT parameter through HiCallOut.CallLocal. Both return whatever the callout returns.
 */
package com.brinofen.scm.atc;

import com.brinofen.atc.HiCallOut;
import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.scm.HiSCMConstants;
import com.brinofen.scm.HiSCMMessageCode;
import com.brinofen.scm.utils.HiDbCfgUtils;

import java.util.HashMap;

public class HiNotify {
    
    public HiNotify() {
    }
    
    /**
     * notifyToFilSvr (发送通知给文件服务)
     * 
     * @param args HiATLParam - ATL 参数
     * @param ctx HiMessageContext - 消息上下文
     * @throws HiException
     * @return int - 0：成功
     */
    public static int notifyToFilSvr(HiATLParam args, HiMessageContext ctx)
        throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        
        HiETF root = ctx.getCurrentMsg().getETFBody();
        // MSG_TYP comes from the context; MSG_ROOT is only checked in the body, and its value is
        // not kept.
        String strMsgTyp = HiArgUtils.getStringNotNull(ctx, "MSG_TYP");
        HiArgUtils.getStringNotNull(root, "MSG_ROOT");
        
        // A MSG_TYP already in the body is left as it is; only a missing one is filled from the
        // context.
        if (!root.isExist("MSG_TYP")) {
            root.setChildValue("MSG_TYP", strMsgTyp);
        }
        
        HashMap<String, String> param = HiDbCfgUtils.getActCfgByActType(
            ctx.getDataBaseUtil(), HiSCMConstants.SYS_CNL_FILSVR, strMsgTyp);
        if (param == null) {
            if (log.isDebugEnabled()) {
                log.debug("notifyToFilSvr: [SYS_CNL="
                        + HiSCMConstants.SYS_CNL_FILSVR + "] [MSG_TYP="
                        + strMsgTyp + "] [fileParam=null]");
            }
            throw new HiException(HiSCMMessageCode.SCM_NO_CONFIG,
                HiSCMConstants.SYS_CNL_FILSVR, strMsgTyp);
        }
        
        // The config columns SRN_NM, SVR_CD and TXN_CD become the Srn, ObjSvr and HTxnCd arguments
        // of the third-party call.
        HiATLParam argsMap = new HiATLParam();
        argsMap.put("Srn", param.get("SRN_NM"));
        argsMap.put("ObjSvr", param.get("SVR_CD"));
        argsMap.put("HTxnCd", param.get("TXN_CD"));
        return (HiCallOut.CallThirdService(argsMap, ctx));
    }
    
    /**
     * notifySvr (发送通知给应用服务)
     * 
     * @param ctx HiMessageContext - 消息上下文
     * @param data HiETF - 消息内容
     * @throws HiException
     * @return int - 0：成功
     */
    public static int notifySvr(HiMessageContext ctx, HiETF data)
        throws HiException {
        
        HiMessage msg = ctx.getCurrentMsg();
        // The current message is changed in place, so its earlier body is replaced for anything
        // that reads the current message afterwards.
        msg.setBody(data);
        
        HiATLParam argsMap = new HiATLParam();
        // NTC_OUT is a context parameter, so the same transaction code is used for every
        // notification sent this way.
        String sNtcCode = (String) ctx.getPara("NTC_OUT");
        argsMap.put("TxnCod", sNtcCode);
        return HiCallOut.CallLocal(argsMap, ctx);
    }
}
