/*
 * Monitoring entry points called with ATL arguments and a message context. MonitorJrn walks the
 * operation journal rows not yet monitored, looks up the matching monitor config, sends the action
 * picked by the operation result to the application side, and marks each row. MonitorFil,
 * MonitorDir and MonitorPut each load the config for their monitor type, overlay the caller's
 * directory, name and counts, and insert a file-control row through
 * HiDbCfgUtils.initFileCtrlParam. Those rows carry CTL_FLG_SND, the flag cycleSndFiles reads; the
 * three methods differ in lookup type, expected count, local name and CTL_STS.
 */
package com.brinofen.scm.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.atc.common.HiDBCursor;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessageContext;
import com.brinofen.scm.HiSCMConstants;
import com.brinofen.scm.HiSCMMessageCode;
import com.brinofen.scm.utils.HiDbCfgUtils;
import com.brinofen.scm.utils.HiParaseETFMsg;

import java.util.HashMap;

public class HiFileMonitor {
    
    public HiFileMonitor() {
    }
    
    /**
     * MonitorJrn(从流水中监视文件状态)
     * 
     * @param args HiATLParam - ATL参数
     * @param ctx HiMessageContext - 消息上下文
     * @return int - 0成功
     * @throws HiException
     */
    public static int MonitorJrn(HiATLParam args, HiMessageContext ctx)
        throws HiException {
        // Reads every journal row whose MON_BAT_RST is MON_BAT_BEFORE through a cursor and returns
        // 0 once the cursor is exhausted; exceptions propagate after the cursor is closed.
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        
        StringBuffer sSqlCmd = new StringBuffer(
            "select JRN_NO,INST_ID,SYS_CNL,BUS_CNL,FIL_TYP,");
        sSqlCmd.append("FIL_NM,SVR_URL,LCL_DIR,LCL_NM,OPR_MTH,");
        sSqlCmd.append("OPR_BEG_DTTM,OPR_END_DTTM,OPR_RST_FLG,MON_BAT_RST ");
        sSqlCmd.append("FROM SCM_OPR_JRN ");
        sSqlCmd.append("WHERE MON_BAT_RST=").append(
            HiSCMConstants.MON_BAT_BEFORE);
        // HiDBCursor runs the statement text built above; the finally block closes the cursor even
        // when a notification throws.
        HiDBCursor cur = new HiDBCursor(ctx.getCurrentMsg(), sSqlCmd
                .toString(), ctx);
        
        HashMap jrnInfo, monCfg;
        String sFlg, sActNo;
        try {
            // Each row that reaches the end of the loop body is passed to HiOprJrn.updateMonRstFlg
            // with its JRN_NO, whether it was notified, lacked keys or had no config.
            while ((jrnInfo = cur.next()) != null) {
                // 获得指定流水的配置信息
                if (!jrnInfo.containsKey("SYS_CNL")
                    || !jrnInfo.containsKey("BUS_CNL")
                    || !jrnInfo.containsKey("FIL_TYP")
                    || !jrnInfo.containsKey("OPR_MTH")) {
                    // A row missing any of the four lookup keys is only logged; no config lookup
                    // or notification happens for it.
                    if (log.isDebugEnabled()) {
                        log.debug("MonitorJrn: [JRN_NO="
                                + jrnInfo.get("JRN_NO") + "] [SYS_CNL="
                                + jrnInfo.get("SYS_CNL") + "] [BUS_CNL="
                                + jrnInfo.get("BUS_CNL") + "] [FIL_TYP="
                                + jrnInfo.get("FIL_TYP") + "] [OPR_MTH="
                                + jrnInfo.get("OPR_MTH") + "]");
                    }
                } else {
                    // The config is found by the journal row's SYS_CNL, BUS_CNL, FIL_TYP and
                    // OPR_MTH.
                    monCfg = HiDbCfgUtils.getMonCfgJrn(ctx.getDataBaseUtil(),
                        (String) jrnInfo.get("SYS_CNL"), (String) jrnInfo
                                .get("BUS_CNL"), (String) jrnInfo.get("FIL_TYP"),
                        (String) jrnInfo.get("OPR_MTH"));
                    if (monCfg == null) {
                        if (log.isDebugEnabled()) {
                            log.debug("MonitorJrn: [JRN_NO="
                                    + jrnInfo.get("JRN_NO")
                                    + "] [CFGINFO=null]");
                        }
                    } else {
                        // 获得指定流水的结果
                        sFlg = (String) jrnInfo.get("OPR_RST_FLG");
                        // sActNo is reset for each row, so an action from an earlier row never
                        // carries over. It stays null when OPR_RST_FLG matches none of S, F or T,
                        // or when the config lacks that key.
                        sActNo = null;
                        // Example: OPR_RST_FLG "F" with F_ACT_NO present in the config sends that
                        // action; "T" with no T_ACT_NO sends nothing.
                        if (sFlg.equals(HiSCMConstants.OPR_RST_SUCC)) {
                            if (monCfg.containsKey("S_ACT_NO")) {
                                sActNo = (String) monCfg.get("S_ACT_NO");
                            }
                        } else if (sFlg.equals(HiSCMConstants.OPR_RST_FAIL)) {
                            if (monCfg.containsKey("F_ACT_NO")) {
                                sActNo = (String) monCfg.get("F_ACT_NO");
                            }
                        } else if (sFlg.equals(HiSCMConstants.OPR_RST_TIMEOUT)) {
                            if (monCfg.containsKey("T_ACT_NO")) {
                                sActNo = (String) monCfg.get("T_ACT_NO");
                            }
                        }
                        // 发送通知给应用服务器
                        if (sActNo != null) {
                            // The message is built from the journal row, not the config, and is
                            // tagged with MON_TYP_JRN.
                            HiParaseETFMsg msg = new HiParaseETFMsg(jrnInfo,
                                    sActNo, HiSCMConstants.MON_TYP_JRN);
                            HiNotify.notifySvr(ctx, msg.getMsgData());
                        }
                    }
                }
                // 更新指定流水的监视状态为已监视
                HiOprJrn.updateMonRstFlg(ctx, (String) jrnInfo.get("JRN_NO"));
            }
        } finally {
            cur.close();
        }
        
        return 0;
    }
    
    /**
     * MonitorFil(单个文件的监控)
     * 
     * @param args HiATLParam - ATL参数
     * @param ctx HiMessageContext - 消息上下文
     * @return int - 0成功
     * @throws HiException
     */
    public static int MonitorFil(HiATLParam args, HiMessageContext ctx)
        throws HiException {
        // Registers a single named file for monitoring and returns initFileCtrlParam's result.
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        
        // SYS_CNL, BUS_CNL and LCL_NM are read with getStringNotNull; FIL_TYP falls back to
        // TYPE_DATA_FILE, and LCL_DIR is optional.
        String strSysCnl = HiArgUtils.getStringNotNull(args, "SYS_CNL");
        String strBusCnl = HiArgUtils.getStringNotNull(args, "BUS_CNL");
        String strFilTyp = args.get("FIL_TYP");
        if (strFilTyp == null) {
            strFilTyp = HiSCMConstants.TYPE_DATA_FILE;
        }
        String strLclDir = args.get("LCL_DIR");
        String strLclNam = HiArgUtils.getStringNotNull(args, "LCL_NM");
        
        // The lookup uses MON_TYP_FIL; with no matching row the call throws SCM_NO_CONFIG carrying
        // the three keys instead of returning.
        HashMap monCfg = HiDbCfgUtils.getMonCfgObj(ctx.getDataBaseUtil(),
            strSysCnl, strBusCnl, strFilTyp, HiSCMConstants.MON_TYP_FIL);
        if (monCfg == null || monCfg.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("MonitorFil: [SYS_CNL=" + strSysCnl + "] [BUS_CNL="
                        + strBusCnl + "][FIL_TYP=" + strFilTyp
                        + "] [CFGINFO=null]");
            }
            throw new HiException(HiSCMMessageCode.SCM_NO_CONFIG, strSysCnl,
                strBusCnl, strFilTyp);
        }
        // The caller's LCL_DIR replaces the configured one only when given; otherwise the config's
        // directory is kept.
        if (strLclDir != null) {
            monCfg.put("LCL_DIR", strLclDir);
        }
        // monCfg is the map returned by the lookup; it is changed in place and then handed whole,
        // with these overrides, to initFileCtrlParam.
        monCfg.put("LCL_NM", strLclNam);
        // 文件数默认为1
        monCfg.put("FIL_ALL_CNT", "1");
        monCfg.put("FIL_NOW_CNT", "0");
        monCfg.put("CTL_STS", "0");
        // 控制标志默认为: 向外发送
        monCfg.put("CTL_FLG", String.valueOf(HiSCMConstants.CTL_FLG_SND));
        // CTL_FLG is the text "1" from CTL_FLG_SND, the same flag that cycleSndFiles passes to
        // getFileCtrlParam.
        int nRet = HiDbCfgUtils.initFileCtrlParam(ctx.getDataBaseUtil(),
            monCfg);
        return nRet;
    }
    
    /**
     * MonitorDir(目录的监控)
     * 
     * @param args HiATLParam - ATL参数
     * @param ctx HiMessageContext - 消息上下文
     * @return int - 0成功
     * @throws HiException
     */
    public static int MonitorDir(HiATLParam args, HiMessageContext ctx)
        throws HiException {
        // Registers a directory expected to receive FIL_CNT files; unlike MonitorFil, it takes no
        // file name.
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        
        String strSysCnl = HiArgUtils.getStringNotNull(args, "SYS_CNL");
        String strBusCnl = HiArgUtils.getStringNotNull(args, "BUS_CNL");
        String strFilTyp = args.get("FIL_TYP");
        if (strFilTyp == null) {
            strFilTyp = HiSCMConstants.TYPE_DATA_FILE;
        }
        String strLclDir = args.get("LCL_DIR");
        // FIL_CNT is stored as given into FIL_ALL_CNT, so it must be text that Integer.parseInt
        // accepts for the cycle passes to handle the row. For example, "5" makes cycleSndFiles
        // compare against FIL_NOW_CNT "5".
        String strFilCnt = HiArgUtils.getStringNotNull(args, "FIL_CNT");
        
        HashMap monCfg = HiDbCfgUtils.getMonCfgObj(ctx.getDataBaseUtil(),
            strSysCnl, strBusCnl, strFilTyp, HiSCMConstants.MON_TYP_DIR);
        if (monCfg == null || monCfg.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("MonitorDir: [SYS_CNL=" + strSysCnl + "] [BUS_CNL="
                        + strBusCnl + "][FIL_TYP=" + strFilTyp
                        + "] [CFGINFO=null]");
            }
            throw new HiException(HiSCMMessageCode.SCM_NO_CONFIG, strSysCnl,
                strBusCnl, strFilTyp);
        }
        if (strLclDir != null) {
            monCfg.put("LCL_DIR", strLclDir);
        }
        // LCL_NM is set to an empty string, so no single file name is stored for this row.
        monCfg.put("LCL_NM", "");
        monCfg.put("FIL_ALL_CNT", strFilCnt);
        monCfg.put("FIL_NOW_CNT", "0");
        monCfg.put("CTL_STS", "0");
        // 控制标志默认为: 向外发送
        monCfg.put("CTL_FLG", String.valueOf(HiSCMConstants.CTL_FLG_SND));
        int nRet = HiDbCfgUtils.initFileCtrlParam(ctx.getDataBaseUtil(),
            monCfg);
        return nRet;
    }
    
    /**
     * MonitorPut(文件接收监视)
     * 
     * @param args HiATLParam - ATL参数
     * @param ctx HiMessageContext - 消息上下文
     * @return int - 0成功
     * @throws HiException
     */
    public static int MonitorPut(HiATLParam args, HiMessageContext ctx)
        throws HiException {
        // Works like MonitorFil, but looks up MON_TYP_PUT and starts the row with CTL_STS "1"
        // instead of "0".
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        
        String strSysCnl = HiArgUtils.getStringNotNull(args, "SYS_CNL");
        String strBusCnl = HiArgUtils.getStringNotNull(args, "BUS_CNL");
        String strFilTyp = args.get("FIL_TYP");
        if (strFilTyp == null) {
            strFilTyp = HiSCMConstants.TYPE_DATA_FILE;
        }
        String strLclDir = args.get("LCL_DIR");
        String strLclNam = HiArgUtils.getStringNotNull(args, "LCL_NM");
        
        // Missing config raises SCM_NO_CONFIG with the channel and type keys.
        HashMap monCfg = HiDbCfgUtils.getMonCfgObj(ctx.getDataBaseUtil(),
            strSysCnl, strBusCnl, strFilTyp, HiSCMConstants.MON_TYP_PUT);
        if (monCfg == null || monCfg.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("MonitorPut: [SYS_CNL=" + strSysCnl + "] [BUS_CNL="
                        + strBusCnl + "][FIL_TYP=" + strFilTyp
                        + "] [CFGINFO=null]");
            }
            throw new HiException(HiSCMMessageCode.SCM_NO_CONFIG, strSysCnl,
                strBusCnl, strFilTyp);
        }
        if (strLclDir != null) {
            monCfg.put("LCL_DIR", strLclDir);
        }
        monCfg.put("LCL_NM", strLclNam);
        // 文件数默认为1
        monCfg.put("FIL_ALL_CNT", "1");
        monCfg.put("FIL_NOW_CNT", "0");
        monCfg.put("CTL_STS", "1");
        // 控制标志默认为: 向外发送
        monCfg.put("CTL_FLG", String.valueOf(HiSCMConstants.CTL_FLG_SND));
        int nRet = HiDbCfgUtils.initFileCtrlParam(ctx.getDataBaseUtil(),
            monCfg);
        return nRet;
    }
}
