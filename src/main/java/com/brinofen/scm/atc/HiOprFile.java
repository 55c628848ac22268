package com.brinofen.scm.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessageContext;
import com.brinofen.scm.HiSCMConstants;
import com.brinofen.scm.HiSCMMessageCode;
import com.brinofen.scm.utils.HiDbCfgUtils;
import com.brinofen.scm.utils.HiVfsSystem;
import com.brinofen.scm.utils.HiVfsUtils;
import com.brinofen.util.HiICSProperty;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.SystemUtils;

public class HiOprFile {
    /**
     * Normalised system type, "0" or "1", passed to the configuration lookup; getFromFilSvrBySeq
     * always sets it to "1".
     */
    private String _sysType;
    /**
     * Transfer scheme handed to HiVfsSystem. Remote operations take it from the configured
     * SVR_URL; local operations fix it to the local-file scheme.
     */
    private int _scheme;
    /**
     * Current operation mode. buildVfsParamFtp reads it to decide which URL is the source and
     * which the destination, and buildVfsParamLocal reads it to decide whether a destination URL
     * is needed, so it must be set before either builder runs.
     */
    private int _oprMth;
    /**
     * Raw ENTRPTY argument; any value other than the disable constant makes the credentials in the
     * loaded configuration get decrypted before use.
     */
    private int _nEntrpty;

    /**
     * @MethodName getFromSvrFtp
     * @Description 从文件系统获取文件
     * 
     * @param args(SYS_TYP,SYS_CNL,BUS_CNL,FIL_TYP,LCL_NM,FIL_NM)
     * @param ctx
     * @return (0 - 成功, 非0 - 失败)
     */
    public final int getFromSvrFtp(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        // The mode must be GET before buildVfsParamFtp runs, so that the remote URL becomes
        // SOURURL and the local one DESTURL.
        _oprMth = HiSCMConstants.OPR_MTH_GET;
        // prepare param
        String strSysCnl = HiArgUtils.getStringNotNull(args, "SYS_CNL");
        String strBusCnl = HiArgUtils.getStringNotNull(args, "BUS_CNL");
        // When FIL_TYP is absent the data-file type is used for the configuration lookup.
        String strFilTyp = args.get("FIL_TYP");
        if (strFilTyp == null) {
            strFilTyp = HiSCMConstants.TYPE_DATA_FILE;
        }
        // "*" means the whole remote directory: buildVfsParamFtp then appends no file name to
        // either URL.
        String strFilNam = args.get("FIL_NM"); // 远程文件名
        if (strFilNam == null) {
            strFilNam = "*";
        }
        String strLclDir = args.get("LCL_DIR"); // 本地目录
        String strLclNam = args.get("LCL_NM"); // 本地文件名
        // Without LCL_NM the local copy keeps the remote name, including the "*" wildcard.
        if (strLclNam == null) {
            strLclNam = strFilNam;
        }
        // from remote system
        String sSysTyp = args.get("SYS_TYP");
        // Any SYS_TYP other than exactly "0", and a missing one, is treated as "1".
        if (sSysTyp == null) {
            this._sysType = "1";
        } else {
            this._sysType = sSysTyp.equals("0") ? "0" : "1";
        }
        // Only "0" switches batch monitoring off; any other value, or none, maps to the
        // monitor-before setting.
        String strIsMon = args.get("IS_MON");
        if (strIsMon == null) {
            strIsMon = HiSCMConstants.MON_BAT_BEFORE;
        } else {
            strIsMon = strIsMon.equals("0") ? HiSCMConstants.MON_BAT_NONEED : HiSCMConstants.MON_BAT_BEFORE;
        }
        // Read before the configuration is loaded so the decision to decrypt credentials is known
        // when the map is complete.
        _nEntrpty = args.getInt("ENTRPTY");
        // The configuration row is looked up by system type, both channels and file type. A null
        // or empty result leads to the SCM_NO_CONFIG exception in the else branch.
        HashMap<String,String> fileCfg = HiDbCfgUtils.getUrlCfgByCNL(ctx
                .getDataBaseUtil(), _sysType, strSysCnl, strBusCnl, strFilTyp);
        if ((fileCfg != null) && (!fileCfg.isEmpty())) {
            // The scheme is derived from SVR_URL; an unrecognised URL stops the call here, before
            // any journal record is written.
            _scheme = HiVfsSystem.extraUrl(fileCfg.get("SVR_URL"));
            if (_scheme == HiSCMConstants.SCHEMA_FILE_INVALID) {
                if (log.isDebugEnabled()) {
                    log.debug("HiOprFile: [SVR_URL=" + fileCfg.get("SVR_URL") + "] [INVALID]");
                }
                throw new HiException(HiSCMMessageCode.SCM_INVALID_SCHEMA, fileCfg.get("SVR_URL"));
            }
            // modify argument
            if (strFilNam != null) {
                // Caller arguments override the values loaded from the database in the same map,
                // which buildVfsParamFtp then reads.
                fileCfg.put("FIL_NM", strFilNam);
            }
            if (strLclDir != null) {
                fileCfg.put("LCL_DIR", strLclDir);
            }
            if (strLclNam != null) {
                fileCfg.put("LCL_NM", strLclNam);
            }
            if (strIsMon != null) {
                fileCfg.put("MON_BAT_RST", strIsMon);
            }
            if (_nEntrpty != HiSCMConstants.DISABLE_AUTH_ENTRPTY) {
                // Decryption updates the credential entries of fileCfg in place, so it has to
                // happen before buildVfsParamFtp copies USR_NM and USR_PSWD.
                HiVfsUtils.decryptDesAuth(fileCfg);
            }
            // From here on only the built map is used, for both the journal and the transfer.
            HashMap<String,String> fileParam = buildVfsParamFtp(fileCfg);
            // write jrn
            String sJrnNo = HiOprJrn.insertToJrn(ctx, fileParam);
            // The journal record is created before the transfer; if no journal number comes back,
            // nothing is copied.
            if (sJrnNo == null) {
                if (log.isDebugEnabled()) {
                    log.debug("getFromSvrFtp: [INS_JRN=null]");
                }
                throw new HiException(HiSCMMessageCode.SCM_ERR_INSJRN, sJrnNo);
            }
            // invoke vfs
            HiVfsSystem system = new HiVfsSystem(_scheme);
            system.setParam(fileParam);
            // The copy's return code is the method's result: 0 marks the journal success, anything
            // else failure.
            int nRet = system.copy();
            if (log.isInfoEnabled()) {
                log.info("HiOprFile: [PROCESS=getFromSvrFtp] [PARAM="
                        + system.toSting() + "] [RET=" + nRet + "]");
            }
            // update jrn
            String sRet = nRet == 0 ? HiSCMConstants.OPR_RST_SUCC : HiSCMConstants.OPR_RST_FAIL;
            // A failed journal update throws even though the copy has already run, so the caller
            // then gets an exception instead of the copy's result code.
            int nJrnRet = HiOprJrn.updateToJrn(ctx, sJrnNo, sRet);
            if (nJrnRet == HiSCMConstants.SCM_RESULT_FAIL) {
                if (log.isDebugEnabled()) {
                    log.debug("getFromSvrFtp: [UPD_JRN=null]");
                }
                throw new HiException(HiSCMMessageCode.SCM_ERR_UPDJRN, sJrnNo);
            }

            return nRet;
        } else {
            if (log.isDebugEnabled()) {
                log.debug("HiOprFile: [SYS_TYPE=" + _sysType
                        + "] [SYS_CNL=" + strSysCnl
                        + "] [BUS_CNL=" + strBusCnl
                        + "][FIL_TYP=" + strFilTyp
                        + "] [fileParam=null]");
            }
            // Reached when the lookup returned null or an empty map; the exception carries all
            // four lookup keys.
            throw new HiException(HiSCMMessageCode.SCM_NO_CONFIG, _sysType, strSysCnl,
                    strBusCnl, strFilTyp);
        }
    }
    
    /**
     * Same flow as getFromSvrFtp, but the server configuration is found by the FIL_SEQ key alone,
     * and the remote file name comes from that configuration rather than from the arguments.
     */
    public final int getFromFilSvrBySeq(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        _oprMth = HiSCMConstants.OPR_MTH_GET;
        // The lookup by sequence does not use the system type; it is set to "1" here for the debug
        // message.
        _sysType = "1";
        // prepare param
        String strFilSeq = HiArgUtils.getStringNotNull(args,"FIL_SEQ");
        String strLclDir = args.get("LCL_DIR"); // 本地目录
        String strIsMon = args.get("IS_MON");
        if (strIsMon == null) {
            strIsMon = HiSCMConstants.MON_BAT_BEFORE;
        } else {
            strIsMon = strIsMon.equals("0") ? HiSCMConstants.MON_BAT_NONEED : HiSCMConstants.MON_BAT_BEFORE;
        }
        _nEntrpty = args.getInt("ENTRPTY");
        // FIL_SEQ is mandatory; the row it selects must itself carry FIL_NM, because
        // buildVfsParamFtp calls equals on it.
        HashMap<String,String> fileCfg = HiDbCfgUtils.getUrlCfgBySeq(ctx
                .getDataBaseUtil(), strFilSeq);
        if ((fileCfg != null) && (!fileCfg.isEmpty())) {
            _scheme = HiVfsSystem.extraUrl(fileCfg.get("SVR_URL"));
            if (_scheme == HiSCMConstants.SCHEMA_FILE_INVALID) {
                if (log.isDebugEnabled()) {
                    log.debug("HiOprFile: [SVR_URL=" + fileCfg.get("SVR_URL") + "] [INVALID]");
                }
                throw new HiException(HiSCMMessageCode.SCM_INVALID_SCHEMA, fileCfg.get("SVR_URL"));
            }
            // modify argument
            if (strLclDir != null) {
                fileCfg.put("LCL_DIR", strLclDir);
            }
            // The local name always mirrors the configured remote name; there is no LCL_NM
            // argument for this method.
            fileCfg.put("LCL_NM", fileCfg.get("FIL_NM"));
            if (strIsMon != null) {
                fileCfg.put("MON_BAT_RST", strIsMon);
            }
            if (_nEntrpty != HiSCMConstants.DISABLE_AUTH_ENTRPTY) {
                HiVfsUtils.decryptDesAuth(fileCfg);
            }
            HashMap<String,String> fileParam = buildVfsParamFtp(fileCfg);
            // write jrn
            String sJrnNo = HiOprJrn.insertToJrn(ctx, fileParam);
            if (sJrnNo == null) {
                if (log.isDebugEnabled()) {
                    log.debug("getFromSvrFtp: [INS_JRN=null]");
                }
                throw new HiException(HiSCMMessageCode.SCM_ERR_INSJRN, sJrnNo);
            }
            // invoke vfs
            HiVfsSystem system = new HiVfsSystem(_scheme);
            system.setParam(fileParam);
            int nRet = system.copy();
            if (log.isInfoEnabled()) {
                log.info("HiOprFile: [PROCESS=getFromFilSvrBySeq] [PARAM="
                        + system.toSting() + "] [RET=" + nRet + "]");
            }
            // update jrn
            String sRet = nRet == 0 ? HiSCMConstants.OPR_RST_SUCC : HiSCMConstants.OPR_RST_FAIL;
            int nJrnRet = HiOprJrn.updateToJrn(ctx, sJrnNo, sRet);
            if (nJrnRet == HiSCMConstants.SCM_RESULT_FAIL) {
                if (log.isDebugEnabled()) {
                    log.debug("getFromSvrFtp: [UPD_JRN=null]");
                }
                throw new HiException(HiSCMMessageCode.SCM_ERR_UPDJRN, sJrnNo);
            }

            return nRet;
        } else {
            if (log.isDebugEnabled()) {
                log.debug("HiOprFile: [SYS_TYPE=" + _sysType
                        + "] [FIL_SEQ=" + strFilSeq
                        + "][fileParam=null]");
            }
            throw new HiException(HiSCMMessageCode.SCM_NO_CONFIG, strFilSeq);
        }
    }
    
    /**
     * Sends a local file to the configured remote server. Apart from the PUT mode, it reverses the
     * defaults of getFromSvrFtp: LCL_NM is mandatory and FIL_NM falls back to it. When CTL_FLG is
     * positive, a file-control record is also updated.
     */
    public final int putToSvrFtp(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        _oprMth = HiSCMConstants.OPR_MTH_PUT;
        // prepare param
        String strSysCnl = HiArgUtils.getStringNotNull(args,"SYS_CNL");
        String strBusCnl = HiArgUtils.getStringNotNull(args,"BUS_CNL");
        String strFilTyp = args.get("FIL_TYP");
        if (strFilTyp == null) {
            strFilTyp = HiSCMConstants.TYPE_DATA_FILE;
        }
        String strLclDir = args.get("LCL_DIR"); // 本地目录
        String strLclNam = HiArgUtils.getStringNotNull(args,"LCL_NM"); // 本地文件名
        // The remote file keeps the local name unless FIL_NM is given, e.g. LCL_NM "a.dat" uploads
        // as "a.dat".
        String strFilNam = args.get("FIL_NM"); // 远程文件名
        if (strFilNam == null) {
            strFilNam = strLclNam;
        }
        // Only the exact "no flag" constant is kept; any other value is normalised to the default
        // put flag.
        String sPutFlg = args.get("PUT_FLG");
        if (sPutFlg == null) {
            sPutFlg = HiSCMConstants.PUT_FLAG;
        } else {
            sPutFlg = sPutFlg.equals(HiSCMConstants.PUT_NO_FLAG) ? HiSCMConstants.PUT_NO_FLAG : HiSCMConstants.PUT_FLAG;
        }
        // to remote system
        String sSysTyp = args.get("SYS_TYP");
        if (sSysTyp == null) {
            this._sysType = "1";
        } else {
            this._sysType = sSysTyp.equals("0") ? "0" : "1";
        }
        String strIsMon = args.get("IS_MON");
        if (strIsMon == null) {
            strIsMon = HiSCMConstants.MON_BAT_BEFORE;
        } else {
            strIsMon = strIsMon.equals("0") ? HiSCMConstants.MON_BAT_NONEED : HiSCMConstants.MON_BAT_BEFORE;
        }
        // CTL_FLG only matters when it is greater than 0; it then triggers the control-record
        // update after the transfer.
        int nCtlFlg = args.getInt("CTL_FLG");
        _nEntrpty = args.getInt("ENTRPTY");
        HashMap<String,String> fileCfg = HiDbCfgUtils.getUrlCfgByCNL(ctx
                .getDataBaseUtil(), _sysType, strSysCnl, strBusCnl, strFilTyp);
        if ((fileCfg != null) && (!fileCfg.isEmpty())) {
            // As in the GET path, the scheme must be known before HiVfsSystem is built; an invalid
            // SVR_URL aborts without a journal record.
            this._scheme = HiVfsSystem.extraUrl(fileCfg.get("SVR_URL"));
            if (this._scheme == HiSCMConstants.SCHEMA_FILE_INVALID) {
                if (log.isDebugEnabled()) {
                    log.debug("HiOprFile: [SVR_URL=" + fileCfg.get("SVR_URL") + "] [INVALID]");
                }
                throw new HiException(HiSCMMessageCode.SCM_INVALID_SCHEMA, fileCfg.get("SVR_URL"));
            }
            // modify argument
            if (strFilNam != null) {
                fileCfg.put("FIL_NM", strFilNam);
            }
            if (strLclDir != null) {
                fileCfg.put("LCL_DIR", strLclDir);
            }
            if (strLclNam != null) {
                fileCfg.put("LCL_NM", strLclNam);
            }
            if (strIsMon != null) {
                fileCfg.put("MON_BAT_RST", strIsMon);
            }
            if (_nEntrpty != HiSCMConstants.DISABLE_AUTH_ENTRPTY) {
                HiVfsUtils.decryptDesAuth(fileCfg);
            }
            HashMap<String,String> fileParam = buildVfsParamFtp(fileCfg);
            // write jrn
            String sJrnNo = HiOprJrn.insertToJrn(ctx, fileParam);
            if (sJrnNo == null) {
                if (log.isDebugEnabled()) {
                    log.debug("getFromSvrFtp: [INS_JRN=null]");
                }
                throw new HiException(HiSCMMessageCode.SCM_ERR_INSJRN, sJrnNo);
            }
            // invoke vfs
            HiVfsSystem system = new HiVfsSystem(_scheme);
            system.setParam(fileParam);
            int nRet = system.copy();
            if (log.isInfoEnabled()) {
                log.info("HiOprFile: [PROCESS=getFromSvrFtp] [PARAM="
                        + system.toSting() + "] [RET=" + nRet + "]");
            }

            if (sPutFlg.equals(HiSCMConstants.PUT_FLAG)) {
            }

            // The control record is updated with the raw copy result under the same channel and
            // file-type keys used for the lookup. Its failure is only logged and does not change
            // the return value.
            if (nCtlFlg > 0) {
                int nCtlRet = HiDbCfgUtils.updateFileCtrlParamPut(ctx
                        .getDataBaseUtil(), strSysCnl, strBusCnl, strFilTyp, 
                        nRet);
                if (nCtlRet != 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("updateFileCtrlParam: [fail]");
                    }
                }
            }
            // update jrn
            String sRet = nRet == 0 ? HiSCMConstants.OPR_RST_SUCC : HiSCMConstants.OPR_RST_FAIL;
            // The journal is updated after the control record, so a journal failure still throws
            // after both the transfer and the control update have happened.
            int nJrnRet = HiOprJrn.updateToJrn(ctx, sJrnNo, sRet);
            if (nJrnRet == HiSCMConstants.SCM_RESULT_FAIL) {
                if (log.isDebugEnabled()) {
                    log.debug("getFromSvrFtp: [UPD_JRN=null]");
                }
                throw new HiException(HiSCMMessageCode.SCM_ERR_UPDJRN, sJrnNo);
            }

            return nRet;
        } else {
            if (log.isDebugEnabled()) {
                log.debug("HiOprFile: [SYS_TYPE=" + _sysType
                        + "] [SYS_CNL=" + strSysCnl
                        + "] [BUS_CNL=" + strBusCnl
                        + "][FIL_TYP=" + strFilTyp
                        + "] [fileParam=null]");
            }
            throw new HiException(HiSCMMessageCode.SCM_NO_CONFIG, _sysType, strSysCnl,
                    strBusCnl, strFilTyp);
        }
    }

    /*
     * (0 - 成功, 非0 - 失败)
     */
    public final int copyFile(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        // The mode is set before buildVfsParamLocal so that a DESTURL is produced for the copy.
        _oprMth = HiSCMConstants.OPR_MTH_COPY;
        _scheme = HiSCMConstants.SCHEMA_FILE_LOCAL;
        // prepare argument
        HashMap<String,String> fileParam = buildVfsParamLocal(args);
        // invoke vfs
        HiVfsSystem system = new HiVfsSystem(_scheme);
        system.setParam(fileParam);
        int nRet = system.copy();
        if (log.isInfoEnabled()) {
            log.info("HiOprFile: [PROCESS=copyFile] [PARAM=" + system.toSting()
                    + "] [RET=" + nRet + "]");
        }
        return nRet;
    }

    /*
     * (0 - 成功, 非0 - 失败)
     */
    // 移动本地文件
    public final int moveFile(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        // MOVE, like COPY, makes buildVfsParamLocal produce a destination URL; without OBJ_DIR or
        // OBJ_FIL the destination equals the source.
        _oprMth = HiSCMConstants.OPR_MTH_MOVE;
        _scheme = HiSCMConstants.SCHEMA_FILE_LOCAL;
        HashMap<String,String> fileParam = buildVfsParamLocal(args);
        HiVfsSystem system = new HiVfsSystem(_scheme);
        system.setParam(fileParam);
        int nRet = system.move();
        if (log.isInfoEnabled()) {
            log.info("HiOprFile: [PROCESS=copyFile] [PARAM=" + system.toSting()
                    + "] [RET=" + nRet + "]");
        }
        return nRet;
    }

    /*
     * (0 - 成功, 非0 - 失败)
     */
    public final int delFile(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        // For DEL, buildVfsParamLocal builds only SOURURL, so any OBJ_DIR or OBJ_FIL argument is
        // ignored.
        _oprMth = HiSCMConstants.OPR_MTH_DEL;
        _scheme = HiSCMConstants.SCHEMA_FILE_LOCAL;
        HashMap<String,String> fileParam = buildVfsParamLocal(args);
        HiVfsSystem system = new HiVfsSystem(_scheme);
        system.setParam(fileParam);
        int nRet = system.del();
        if (log.isInfoEnabled()) {
            log.info("HiOprFile: [PROCESS=delFile] [PARAM=" + system.toSting()
                    + "] [RET=" + nRet + "]");
        }
        return nRet;
    }

    /*
     * (0 - 成功, 非0 - 失败)
     */
    public final int findFile(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        // FIND also gets only a SOURURL; the result comes from HiVfsSystem.find.
        _oprMth = HiSCMConstants.OPR_MTH_FIND;
        _scheme = HiSCMConstants.SCHEMA_FILE_LOCAL;
        HashMap<String,String> fileParam = buildVfsParamLocal(args);
        HiVfsSystem system = new HiVfsSystem(_scheme);
        system.setParam(fileParam);
        int nRet = system.find();
        if (log.isInfoEnabled()) {
            log.info("HiOprFile: [PROCESS=findFile] [PARAM=" + system.toSting()
                    + "] [RET=" + nRet + "]");
        }
        return nRet;
    }

    /**
     * Counts the regular files in FIL_DIR whose names match the FIL_NM wildcard (default "*") and
     * compares the count with FIL_CNT. Equality returns the success code, anything else the
     * no-object code.
     */
    public final int scanFile(HiATLParam args, HiMessageContext ctx)
            throws HiException {
        Logger log = HiLog.getLogger(ctx.getCurrentMsg());
        String strSrcDir = HiArgUtils.getStringNotNull(args, "FIL_DIR");
        String strSrcFil = args.get("FIL_NM");
        if (strSrcFil == null) {
            strSrcFil = "*";
        }
        // FIL_CNT defaults to "1" and is parsed with Integer.parseInt, so a non-numeric value
        // raises NumberFormatException. For example, three matches against "1" yield
        // SCM_RESULT_NOOBJ.
        String strFilNum = args.get("FIL_CNT");
        if (strFilNum == null) {
            strFilNum = "1";
        }
        // prepare argument
        _oprMth = HiSCMConstants.OPR_MTH_FIND;
        _scheme = HiSCMConstants.SCHEMA_FILE_LOCAL;
        StringBuffer sAbsDir = new StringBuffer();
        // A relative directory is resolved against the work directory. A trailing separator is
        // added because scanFiles takes sDir as given.
        if (!HiVfsUtils.IsAbsulatePath(strSrcDir)) {
            sAbsDir.append(HiICSProperty.getWorkDir()).append(
                    SystemUtils.FILE_SEPARATOR);
        }
        sAbsDir.append(strSrcDir);
        if (!sAbsDir.toString().endsWith(SystemUtils.FILE_SEPARATOR)) {
            sAbsDir.append(SystemUtils.FILE_SEPARATOR);
        }
        // 扫描文件
        int nFilCnt = HiOprFile.scanFiles(sAbsDir.toString(), strSrcFil);
        if (log.isInfoEnabled()) {
            log.info("HiOprFile: [PROCESS=filterFile] [FILCNT=" + nFilCnt + "]");
        }
        // compare result
        return Integer.parseInt(strFilNum) == nFilCnt ? HiSCMConstants.SCM_RESULT_SUCC : HiSCMConstants.SCM_RESULT_NOOBJ;
    }

    private final HashMap<String,String> buildVfsParamFtp(HashMap<String,String> cfgParam)
            throws HiException {
        HashMap<String,String> fileParam = new HashMap<String,String>();
        StringBuffer sUrl = new StringBuffer();
        // URL for remote
        sUrl.append(cfgParam.get("SVR_URL"));
        if (!sUrl.toString().endsWith(SystemUtils.FILE_SEPARATOR)) {
            sUrl.append(SystemUtils.FILE_SEPARATOR);
        }
        sUrl.append(cfgParam.get("OBJ_DIR"));
        if (!sUrl.toString().endsWith(SystemUtils.FILE_SEPARATOR)) {
            sUrl.append(SystemUtils.FILE_SEPARATOR);
        }
        // With the "*" wildcard the remote URL stays a directory, ending in a separator.
        if (!cfgParam.get("FIL_NM").equals("*")) {
            sUrl.append(cfgParam.get("FIL_NM"));
        }
        // The mode set by the caller picks the direction: GET reads from the remote URL, every
        // other mode writes to it. SVR_URL is also overwritten with the full remote URL.
        if (_oprMth == HiSCMConstants.OPR_MTH_GET) {
            fileParam.put("SOURURL", sUrl.toString());
        } else {
            fileParam.put("DESTURL", sUrl.toString());
        }
        fileParam.put("SVR_URL", sUrl.toString());
        // URL for Local
        sUrl = new StringBuffer();
        sUrl.append("file://");
        if (!HiVfsUtils.IsAbsulatePath(cfgParam.get("LCL_DIR"))) {
            sUrl.append(HiICSProperty.getWorkDir()).append(
                    SystemUtils.FILE_SEPARATOR);
        }
        sUrl.append(cfgParam.get("LCL_DIR"));
        // LCL_DIR must be present in the merged map, from the arguments or the configuration,
        // because endsWith is called on it.
        if (!cfgParam.get("LCL_DIR").endsWith(
                SystemUtils.FILE_SEPARATOR)) {
            sUrl.append(SystemUtils.FILE_SEPARATOR);
        }
        // The "*" test is on FIL_NM, not LCL_NM, so a wildcard transfer leaves the local URL a
        // directory even when a local name was supplied.
        if (!cfgParam.get("FIL_NM").equals("*")) {
            sUrl.append(cfgParam.get("LCL_NM"));
        }
        if (_oprMth == HiSCMConstants.OPR_MTH_GET) {
            fileParam.put("DESTURL", sUrl.toString());
        } else {
            fileParam.put("SOURURL", sUrl.toString());
        }
        // AUTHORIZATION PARAM
        if (cfgParam.get("USR_NM") != null) {
            // Credentials are copied only when present, after any decryption done by the caller.
            fileParam.put("USERNAME", cfgParam.get("USR_NM"));
        }
        if (cfgParam.get("USR_PSWD") != null) {
            fileParam.put("PASSWORD", cfgParam.get("USR_PSWD"));
        }
        // EXTRA PARAM
        String sExt = cfgParam.get("PRA_EXT");
        // PRA_EXT is handed to HiVfsUtils.extraExtParam, which adds its entries to fileParam.
        if (sExt != null ) {
            HiVfsUtils.extraExtParam(sExt, fileParam);
        }
        // OPERATION METHOD
        fileParam.put("OPR_MTH", String.valueOf(_oprMth));
        // JOURNAL FIELDS
        for (String sKey : new String[] { "SYS_CNL", "BUS_CNL", "FIL_TYP", "FIL_NM", "LCL_DIR", "LCL_NM", "MON_BAT_RST" }) {
            // These keys are copied even when absent, so the journal sees null for a missing
            // field.
            fileParam.put(sKey, cfgParam.get(sKey));
        }
        return fileParam;
    }

    /**
     * Builds SOURURL from SRC_DIR and SRC_NM, and for modes other than DEL and FIND a DESTURL from
     * OBJ_DIR and OBJ_FIL. Relative directories are resolved against the work directory.
     */
    private final HashMap<String,String> buildVfsParamLocal(HiATLParam args)
            throws HiException {
        // SRC_DIR is mandatory; without SRC_NM the source URL names the directory itself.
        String strSrcDir = HiArgUtils.getStringNotNull(args, "SRC_DIR");
        String strSrcFil = args.get("SRC_NM");
        String strObjDir = args.get("OBJ_DIR");
        String strObjFil = args.get("OBJ_FIL");

        HashMap<String,String> fileParam = new HashMap<String,String>();
        StringBuffer sUrl = new StringBuffer("file://");
        // URL for source
        if (!HiVfsUtils.IsAbsulatePath(strSrcDir)) {
            sUrl.append(HiICSProperty.getWorkDir()).append(
                    SystemUtils.FILE_SEPARATOR);           
        }
        sUrl.append(strSrcDir);
        if (!strSrcDir.endsWith(SystemUtils.FILE_SEPARATOR)) {
            sUrl.append(SystemUtils.FILE_SEPARATOR);
        }
        if (strSrcFil != null) {
            sUrl.append(strSrcFil);
        }
        fileParam.put("SOURURL", sUrl.toString());
        // URL for object
        if ((_oprMth != HiSCMConstants.OPR_MTH_DEL) && (_oprMth != HiSCMConstants.OPR_MTH_FIND)) {
            sUrl = new StringBuffer("file://");
            // S_DIR as D_DIR
            if (strObjDir == null) {
                // The destination directory defaults to the source directory.
                strObjDir = strSrcDir;
            }
            if (!HiVfsUtils.IsAbsulatePath(strObjDir)) {
                sUrl.append(HiICSProperty.getWorkDir()).append(
                        SystemUtils.FILE_SEPARATOR);
            }
            sUrl.append(strObjDir);
            if (!strObjDir.endsWith(SystemUtils.FILE_SEPARATOR)) {
                sUrl.append(SystemUtils.FILE_SEPARATOR);
            }
            // S_FIL as D_FIL
            if (strObjFil == null) {
                // The destination name defaults to the source name; if both are missing, DESTURL
                // is just the directory.
                strObjFil = strSrcFil;
            }
            if (strObjFil != null) {
                sUrl.append(strObjFil);
            }
            fileParam.put("DESTURL", sUrl.toString());
        }
        return fileParam;
    }

    /**
     * Counts regular files directly inside sDir whose whole name matches the shell-style pattern
     * sFil, where * matches any run of characters and ? matches one character. sFil must not be
     * null.
     */
    public static final int scanFiles(String sDir, String sFil) {
        int nFilCnt = 0;
        String sFilter = sFil;
        // Every character other than a word character, * or ? is escaped first, so dots and other
        // regex metacharacters match literally. E.g. "data_*.dat" becomes "data_*\.dat".
        sFilter = sFilter.replaceAll("[^\\w*?]", "\\\\$0");
        // After the replacements "data_*.dat" ends as "^data_.*\.dat$", which matches
        // "data_01.dat" but not "data_01.dat.bak".
        sFilter = sFilter.replace("*", ".*");
        sFilter = sFilter.replace("?", ".");
        sFilter = "^" + sFilter + "$";
        Pattern ptn = Pattern.compile(sFilter);
        File file = new File(sDir);
        // listFiles returns null when sDir is not a readable directory; the count then stays 0.
        File[] files = file.listFiles();
        if (files != null && files.length > 0)
            for (int i = 0; i < files.length; i++) {
                Matcher fMatcher = ptn.matcher(files[i].getName());
                // Entries whose name matches but that are not regular files, such as
                // subdirectories, are not counted, and the scan does not descend into them.
                if ((fMatcher.matches()) && (files[i].isFile())) {
                    nFilCnt++;
                }
            }
        System.out.println("FILECOUNT=" + nFilCnt);
        return nFilCnt;
    }
}
