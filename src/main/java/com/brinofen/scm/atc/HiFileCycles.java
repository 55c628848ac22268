/*
 * Periodic passes over the file-control rows fetched through HiDbCfgUtils.getFileCtrlParam, one
 * pass per direction. cycleRevFiles scans the local directory for each row, writes the count and a
 * status back into the row and notifies the application side. cycleSndFiles compares the stored
 * expected and current counts, resets a row whose counts match, and notifies only when they
 * differ. Both build the notification with HiParaseETFMsg from the row map and send it through
 * HiNotify.notifySvr, which overwrites the current message's body.
 */
package com.brinofen.scm.atc;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessageContext;
import com.brinofen.scm.HiSCMConstants;
import com.brinofen.scm.utils.HiDbCfgUtils;
import com.brinofen.scm.utils.HiParaseETFMsg;

import java.util.HashMap;
import java.util.List;

public class HiFileCycles {
    
    public HiFileCycles() {
    }
    
    public static int cycleRevFiles(HiATLParam args, HiMessageContext ctx)
        throws HiException {
        
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        
        // Only rows flagged CTL_FLG_REV are fetched; an absent or empty list ends the pass with 0.
        List cfgList = HiDbCfgUtils.getFileCtrlParam(ctx.getDataBaseUtil(),
            HiSCMConstants.CTL_FLG_REV);
        if (cfgList == null || cfgList.size() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("cycleRevFiles: [CTRLINFO=null]");
            }
            return 0;
        }
        
        HashMap ctlCfg;
        int nCnt, nAllCnt, nStat;
        String sActNo;
        for (int i = 0; i < cfgList.size(); i++) {
            ctlCfg = (HashMap) cfgList.get(i);
            // A null or empty row is logged and skipped; the other rows still run.
            if (ctlCfg == null || ctlCfg.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug("cycleRevFiles: [CTLCFG=null]");
                }
                continue;
            }
            // 第一步 扫描文件
            nCnt = HiOprFile.scanFiles((String) ctlCfg.get("LCL_DIR"),
                (String) ctlCfg.get("LCL_NM"));
            // 第二步 检查到文件数是否和配置中设定的文件数相一致
            nAllCnt = Integer.parseInt((String) ctlCfg.get("FIL_ALL_CNT"));
            // FIL_ALL_CNT must parse as an int, or the whole pass stops with
            // NumberFormatException. Example: FIL_ALL_CNT "3" with three matching files gives
            // status 0 and S_ACT_NO; two files give status 1 and F_ACT_NO.
            nStat = (nAllCnt == nCnt) ? 0 : 1;
            sActNo = (nAllCnt == nCnt) ? (String) ctlCfg.get("S_ACT_NO")
                    : (String) ctlCfg.get("F_ACT_NO");
            // update cfg table
            HiDbCfgUtils.updateFileCtrlParam(ctx.getDataBaseUtil(),
                (String) ctlCfg.get("MON_CFG_NO"), nCnt, nStat);
            // 发送通知给应用服务器
            if (sActNo != null) {
                // 第三步 检查到结果是否为真则
                ctlCfg.put("FIL_NM", ctlCfg.get("LCL_NM"));
                // The row map itself is changed, so FIL_NM and REQ_TYP are present when
                // HiParaseETFMsg reads it; REQ_TYP is TYPE_FIL_SERVER, the text "0".
                ctlCfg.put("REQ_TYP", HiSCMConstants.TYPE_FIL_SERVER);
                HiParaseETFMsg msg = new HiParaseETFMsg(ctlCfg, sActNo,
                        HiSCMConstants.ACT_TYP_GET);
                HiNotify.notifySvr(ctx, msg.getMsgData());
            }
        }
        
        // Returns 0 whatever each row's outcome; an exception from any step ends the pass without
        // reaching the later rows.
        return 0;
    }
    
    public static int cycleSndFiles(HiATLParam args, HiMessageContext ctx)
        throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        
        List cfgList = HiDbCfgUtils.getFileCtrlParam(ctx.getDataBaseUtil(),
            HiSCMConstants.CTL_FLG_SND);
        if (cfgList == null || cfgList.size() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("cycleSndFiles: [CTRLINFO=null]");
            }
            return 0;
        }
        
        HashMap ctlCfg;
        int nCnt, nAllCnt, nRet;
        String sActNo;
        for (int i = 0; i < cfgList.size(); i++) {
            ctlCfg = (HashMap) cfgList.get(i);
            if (ctlCfg == null || ctlCfg.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug("cycleSndFiles: [CTLCFG=null]");
                }
                continue;
            }
            nAllCnt = Integer.parseInt((String) ctlCfg.get("FIL_ALL_CNT"));
            // There is no scan here: the current count comes from the stored FIL_NOW_CNT, and both
            // counts must parse as ints.
            nCnt = Integer.parseInt((String) ctlCfg.get("FIL_NOW_CNT"));
            if (nAllCnt == nCnt) {
                // reset the monitor status
                nRet = HiDbCfgUtils.updateFileCtrlParam(ctx.getDataBaseUtil(),
                    (String) ctlCfg.get("MON_CFG_NO"), nCnt, 0);
                // A non-zero return from the status reset only logs and moves on to the next row.
                if (nRet != 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("updateFileCtrlParam: [fail]");
                    }
                    continue;
                }
            }
            // The send step below runs only when the counts differ, so its message always carries
            // F_ACT_NO. For example, FIL_ALL_CNT "2" with FIL_NOW_CNT "1" notifies with F_ACT_NO,
            // while "2" with "2" only resets the status.
            sActNo = (nAllCnt == nCnt) ? (String) ctlCfg.get("S_ACT_NO")
                    : (String) ctlCfg.get("F_ACT_NO");
            // 第二步 发送通知给应用服务器
            if (sActNo != null && nAllCnt != nCnt) {
                ctlCfg.put("FIL_NM", ctlCfg.get("LCL_NM"));
                ctlCfg.put("REQ_TYP", HiSCMConstants.TYPE_FIL_SERVER);
                HiParaseETFMsg msg = new HiParaseETFMsg(ctlCfg, sActNo,
                        HiSCMConstants.ACT_TYP_GET);
                HiNotify.notifySvr(ctx, msg.getMsgData());
            }
        }
        
        return 0;
    }
}
