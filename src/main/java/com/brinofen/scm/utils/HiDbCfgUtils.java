/*
 * Static helpers for the SCM configuration and control tables. Each get*Cfg* lookup runs one query
 * with bound parameters and returns the first row as a string map. It returns null when no row
 * matches, so callers must check for null, and any further matching rows are ignored. The
 * control-parameter methods write SCM_CTL_PRA and commit on the passed connection. They return
 * HiSCMConstants.SCM_RESULT_SUCC when at least one row changed and SCM_RESULT_FAIL otherwise.
 * initFileCtrlParam creates or refreshes a monitor's control row, and getFileCtrlParam reads
 * active rows joined with their monitor config. The two update methods change the count, status
 * and last-touch time.
 */
package com.brinofen.scm.utils;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.scm.HiSCMConstants;
import com.brinofen.scm.HiSCMMessageCode;
import com.brinofen.util.HiDateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HiDbCfgUtils {
	private static Logger logger = Logger.getLogger(HiDbCfgUtils.class);

	/***************************************************************************
	 * 取URL配置表信息
	 * 
	 */
	public static HashMap<String, String> getUrlCfgByCNL(HiDataBaseUtil db,
			String strSysType, String strSysCnl, String strBusCnl,
			String strFilTyp) throws HiException {
		HashMap<String, String> cfgInfo = null;

		String strSql = "SELECT URL_CFG_NO,SYS_TYP,SVR_URL,USR_NM,USR_PSWD"
				+ ",PRA_EXT,SYS_CNL,BUS_CNL,FIL_TYP,OBJ_DIR,LCL_DIR,RMK"
				+ " FROM SCM_URL_CFG" + " WHERE SYS_TYP=?"
				+ " AND SYS_CNL=?" + " AND BUS_CNL=?" + " AND FIL_TYP=?";

		// Arguments bind in order to SYS_TYP, SYS_CNL, BUS_CNL and FIL_TYP; a null list and an
		// empty list are both treated as no match.
		List<?> list = db.execQueryBind(strSql, new String[] { strSysType,
				strSysCnl, strBusCnl, strFilTyp });
		if ((list == null) || (list.size() == 0)) {
			if (logger.isDebugEnabled())
				logger.debug("getUrlCfgByCNL: [RECORD=0]");
		} else
			cfgInfo = (HashMap<String, String>) list.get(0);

		return cfgInfo;
	}

	/***************************************************************************
	 * 根据SCM_GET_FIL的FIL_SEQ取相应的信息
	 */
	public static HashMap<String, String> getUrlCfgBySeq(HiDataBaseUtil db,
			String sSeqNo) throws HiException {
		HashMap<String, String> cfgInfo = null;

		// Joins a file-request row to its URL config on channel, business channel and file type,
		// only for configs with SYS_TYP '1'. OBJ_DIR comes from the request row rather than the
		// config, and OBJ_NM is returned under the name FIL_NM.
		String strSql = "SELECT a.URL_CFG_NO,a.SYS_TYP,a.SVR_URL,a.USR_NM,a.USR_PSWD"
				+ ",a.PRA_EXT,a.SYS_CNL,a.BUS_CNL,a.FIL_TYP,b.OBJ_DIR"
				+ ",a.LCL_DIR,a.RMK,b.OBJ_NM FIL_NM,b.FIL_SEQ"
				+ " FROM SCM_URL_CFG a,SCM_GET_FIL b"
				+ " WHERE a.SYS_TYP='1'"
				+ " AND a.SYS_CNL=b.SYS_CNL "
				+ " AND a.BUS_CNL=b.BUS_CNL"
				+ " AND a.FIL_TYP=b.FIL_TYP"
				+ " AND b.FIL_SEQ=?";

		List<?> list = db.execQueryBind(strSql, new String[] { sSeqNo });
		if ((list == null) || (list.size() == 0)) {
			if (logger.isDebugEnabled())
				logger.debug("getUrlCfgBySeq: [RECORD=0]");
		} else
			cfgInfo = (HashMap<String, String>) list.get(0);

		return cfgInfo;
	}

	/***************************************************************************
	 * 根据CFGNO取ACT配置表信息
	 * 
	 * @param db
	 * @param strCfgNo
	 */
	public static HashMap<String, String> getActCfgByNo(HiDataBaseUtil db,
			String strCfgNo) throws HiException {
		HashMap<String, String> cfgInfo = null;

		// Looks up by the action config number alone and returns null when it is absent.
		String strSql = "SELECT ACT_CFG_NO,ACT_NM,ACT_TYP,SYS_CNL,SRN_NM"
				+ ",SVR_CD,TXN_CD,RMK"
				+ " FROM SCM_ACT_CFG"
				+ " WHERE ACT_CFG_NO=?";

		List<?> list = db.execQueryBind(strSql, new String[] { strCfgNo });
		if ((list == null) || (list.size() == 0)) {
			if (logger.isDebugEnabled())
				logger.debug("getActCfgByNo: [RECORD=0]");
		} else
			cfgInfo = (HashMap<String, String>) list.get(0);

		return cfgInfo;
	}

	/***************************************************************************
	 * 根据ACTTYP取ACT配置表信息
	 */
	public static HashMap<String, String> getActCfgByActType(
			HiDataBaseUtil db, String sSysCnl, String sActType) throws HiException {
		HashMap<String, String> cfgInfo = null;

		// Matches on channel and action type; when several actions share them, the first row
		// returned is used, and with no ORDER BY that row depends on the database's row order.
		String strSql = "SELECT ACT_CFG_NO,ACT_NM,ACT_TYP,SYS_CNL,SRN_NM"
				+ ",SVR_CD,TXN_CD,RMK" + " FROM SCM_ACT_CFG"
				+ " WHERE SYS_CNL=?" + " AND ACT_TYP=?";

		List<?> list = db.execQueryBind(strSql, new String[] { sSysCnl, sActType });
		if ((list == null) || (list.size() == 0)) {
			if (logger.isDebugEnabled())
				logger.debug("getActCfgByActType: [RECORD=0]");
		} else
			cfgInfo = (HashMap<String, String>) list.get(0);

		return cfgInfo;
	}

	/***************************************************************************
	 * 取监视配置表JRN信息
	 * 
	 * @param db
	 */
	public static HashMap<String, String> getMonCfgJrn(HiDataBaseUtil db,
			String strSysCnl, String strBusCnl, String strFilTyp,
			String strOprMth) throws HiException {
		HashMap<String, String> cfgInfo = null;

		// MON_TYP is fixed to HiSCMConstants.MON_TYP_JRN and bound first, followed by channel,
		// business channel, file type and operation method.
		StringBuffer sqlCmd = new StringBuffer(
				"SELECT S_ACT_NO,F_ACT_NO,T_ACT_NO" + " FROM SCM_MON_CFG ");
		sqlCmd.append(" WHERE MON_TYP=? ");
		sqlCmd.append("AND SYS_CNL=? ");
		sqlCmd.append("AND BUS_CNL=? ");
		sqlCmd.append("AND FIL_TYP=? ");
		sqlCmd.append("AND OPR_MTH=?");

		List<?> list = db.execQueryBind(sqlCmd.toString(), new String[] {
				HiSCMConstants.MON_TYP_JRN, strSysCnl, strBusCnl, strFilTyp, strOprMth });
		if ((list == null) || (list.size() == 0)) {
			if (logger.isDebugEnabled())
				logger.debug("getMonCfgJrn: [RECORD=0]");
		} else
			cfgInfo = (HashMap<String, String>) list.get(0);

		return cfgInfo;
	}

	/***************************************************************************
	 * 取监视配置表符合内容
	 * 
	 * @param db
	 */
	public static HashMap<String, String> getMonCfgObj(HiDataBaseUtil db,
			String strSysCnl, String strBusCnl, String strFilTyp,
			String strMonType) throws HiException {
		HashMap<String, String> cfgInfo = null;

		// Unlike getMonCfgJrn, the monitor type is a parameter and OPR_MTH is not matched; MON_DIR
		// is returned under the name LCL_DIR.
		StringBuffer sqlCmd = new StringBuffer(
				"SELECT MON_CFG_NO,S_ACT_NO,F_ACT_NO,T_ACT_NO,");
		sqlCmd.append("MON_DIR LCL_DIR,MON_NM");
		sqlCmd.append(" FROM SCM_MON_CFG ");
		sqlCmd.append(" WHERE MON_TYP=? ");
		sqlCmd.append("AND SYS_CNL=? ");
		sqlCmd.append("AND BUS_CNL=? ");
		sqlCmd.append("AND FIL_TYP=? ");

		List<?> list = db.execQueryBind(sqlCmd.toString(), new String[] {
				strMonType, strSysCnl, strBusCnl, strFilTyp });
		if ((list == null) || (list.size() == 0)) {
			if (logger.isDebugEnabled())
				logger.debug("getMonCfgObj: [RECORD=0]");
		} else
			cfgInfo = (HashMap<String, String>) list.get(0);

		return cfgInfo;
	}

	/***************************************************************************
	 * 初始化文件控制参数
	 * 
	 * @param db
	 * @param mapInfo
	 */
	public static int initFileCtrlParam(HiDataBaseUtil db,
			HashMap<String, String> mapInfo) throws HiException {
		// 获取当前时间
		String sDate = HiDateUtils.formatDateByFormat(new Date(), "yyyyMMdd");
		// The logic date is today as yyyyMMdd, and the last-touch time is now as yyyyMMddHHmmss.
		String sTime = HiDateUtils.formatDateByFormat(new Date(),
				"yyyyMMddHHmmss");
		// Every value comes from the caller's map; a missing key gives null, which goes into the
		// bind array as is.
		String sAllCnt = mapInfo.get("FIL_ALL_CNT");
		String sNowCnt = mapInfo.get("FIL_NOW_CNT");
		String sFilDir = mapInfo.get("LCL_DIR");
		String sFilNm = mapInfo.get("LCL_NM");
		String sCtlSts = mapInfo.get("CTL_STS");
		String sCtlFlg = mapInfo.get("CTL_FLG");
		String sCfgNo = mapInfo.get("MON_CFG_NO");

		StringBuffer sqlCmd = new StringBuffer("UPDATE SCM_CTL_PRA SET ");
		sqlCmd.append("LOGIC_DT=?,");
		sqlCmd.append("FIL_ALL_CNT=?,");
		sqlCmd.append("FIL_NOW_CNT=?,");
		sqlCmd.append("FIL_DIR=?,");
		sqlCmd.append("FIL_NM=?,");
		sqlCmd.append("LST_DTTM=?,");
		sqlCmd.append("CTL_FLG=?,");
		sqlCmd.append("CTL_STS=? ");
		sqlCmd.append("WHERE MON_CFG_NO=?");

		// The update runs first and is keyed by MON_CFG_NO; a result of -1 is treated as a
		// database error and thrown with the config number.
		int nRet = db.execUpdateBind(sqlCmd.toString(), new String[] {
				sDate, sAllCnt, sNowCnt, sFilDir, sFilNm, sTime, sCtlFlg,
				sCtlSts, sCfgNo });
		if (nRet == -1)
			throw new HiException(HiSCMMessageCode.SCM_DB_EXPRECTION, sCfgNo);

		// No row updated means the monitor has no control row yet, so one is inserted with the
		// same values, and the return then reflects the insert.
		if (nRet == 0) {
			sqlCmd = new StringBuffer("INSERT INTO SCM_CTL_PRA (");
			sqlCmd.append("MON_CFG_NO,LOGIC_DT,FIL_ALL_CNT,FIL_NOW_CNT");
			sqlCmd.append(",FIL_DIR,FIL_NM,LST_DTTM,CTL_FLG,CTL_STS");
			sqlCmd.append(") VALUES");
			sqlCmd.append("(?,?,?,?,?,?,?,?,?)");

			nRet = db.execUpdateBind(sqlCmd.toString(), new String[] {
					sCfgNo, sDate, sAllCnt, sNowCnt, sFilDir, sFilNm,
					sTime, sCtlFlg, sCtlSts });
		}

		// Commits whichever statement ran; success requires the last statement to have changed at
		// least one row.
		db.commit();
		return (nRet > 0) ? HiSCMConstants.SCM_RESULT_SUCC : HiSCMConstants.SCM_RESULT_FAIL;
	}

	/***************************************************************************
	 * 获取文件监视(缓存)的控制参数
	 * 
	 * @param db
	 * @param nFlg
	 */
	public static List<?> getFileCtrlParam(HiDataBaseUtil db, int nFlg)
			throws HiException {
		StringBuffer sqlCmd = new StringBuffer("SELECT ");
		// LOGIC_DT, FIL_DIR and FIL_NM are renamed LGC_DT, LCL_DIR and LCL_NM, the same names
		// initFileCtrlParam reads from its map and HiParaseETFMsg uses for message fields.
		sqlCmd.append("a.MON_CFG_NO,a.LOGIC_DT LGC_DT,a.FIL_ALL_CNT,a.FIL_NOW_CNT,a.FIL_DIR LCL_DIR,a.FIL_NM LCL_NM,a.LST_DTTM");
		sqlCmd.append(",b.MON_TYP,b.S_ACT_NO,b.F_ACT_NO,b.T_ACT_NO ");
		sqlCmd.append(",b.SYS_CNL,b.BUS_CNL,b.FIL_TYP ");
		sqlCmd.append(" FROM SCM_CTL_PRA a ");
		sqlCmd.append(",SCM_MON_CFG b ");
		// Only control rows with CTL_STS '1' are returned.
		sqlCmd.append("WHERE a.CTL_STS='1' ");
		// nFlg is written into the SQL text as a quoted literal rather than bound, e.g. 2 gives
		// CTL_FLG='2', which is why the bind array below is empty.
		sqlCmd.append("AND a.CTL_FLG='" + nFlg + "' ");
		sqlCmd.append("AND a.MON_CFG_NO=b.MON_CFG_NO");
		System.out.println(sqlCmd.toString());
		// Returns the whole row list rather than a single map, and does not commit because it only
		// reads.
		return db.execQueryBind(sqlCmd.toString(), new String[0]);
	}

	/*************************************************************************
	 * 更新文件监视(缓存)的控制表参数
	 * 
	 * @param sCfgNo
	 * @param nCnt
	 * @param nStat
	 */
	public static int updateFileCtrlParam(HiDataBaseUtil db, String sCfgNo, int nCnt, int nStat) throws HiException {
		StringBuffer sqlCmd = new StringBuffer("UPDATE SCM_CTL_PRA SET ");

		// Overwrites the current count and status and stamps the last-touch time; the count and
		// status are bound as their decimal strings.
		sqlCmd.append("FIL_NOW_CNT=?,LST_DTTM=?,CTL_STS=? ");
		sqlCmd.append("WHERE MON_CFG_NO=?");
		
		String sTime = HiDateUtils.formatDateByFormat(new Date(),
				"yyyyMMddHHmmss");
		
		int nRet = db.execUpdateBind(sqlCmd.toString(), new String[] {
					String.valueOf(nCnt), sTime, String.valueOf(nStat), sCfgNo });
		// Commits even when no row matched; a zero count then shows only as SCM_RESULT_FAIL.
		db.commit();

		return (nRet > 0) ? HiSCMConstants.SCM_RESULT_SUCC : HiSCMConstants.SCM_RESULT_FAIL;
	}

	/**
	 * Stamps the last-touch time on the PUT monitor's control row for one channel, business
	 * channel and file type. When nPutRet is 0 it also sets the current count to the total, and
	 * any other value leaves the count unchanged.
	 */
	public static int updateFileCtrlParamPut(HiDataBaseUtil db, String strSysCnl, String strBusCnl, String strFilTyp, int nPutRet)
			throws HiException {
		StringBuffer sqlCmd = new StringBuffer("UPDATE SCM_CTL_PRA SET ");

		sqlCmd.append("LST_DTTM=?");
		if (nPutRet == 0)
			sqlCmd.append(",FIL_NOW_CNT=FIL_ALL_CNT");
		
		// The subquery selects the PUT monitor config for the given channel, business channel and
		// file type, and CTL_FLG is bound to HiSCMConstants.CTL_FLG_SND.
		sqlCmd.append(" WHERE MON_CFG_NO=(");
		sqlCmd.append("SELECT MON_CFG_NO FROM SCM_MON_CFG ");
		sqlCmd.append("WHERE MON_TYP='PUT'");
		sqlCmd.append(" AND SYS_CNL=? AND BUS_CNL=? AND FIL_TYP=?");
		sqlCmd.append(")");
		sqlCmd.append(" AND CTL_FLG=?");

		String sTime = HiDateUtils.formatDateByFormat(new Date(),
				"yyyyMMddHHmmss");
		int nRet = db.execUpdateBind(sqlCmd.toString(), new String[] {
				sTime, strSysCnl, strBusCnl, strFilTyp, String.valueOf(HiSCMConstants.CTL_FLG_SND) });
		// Commits before returning; success means at least one control row was changed.
		db.commit();

		return (nRet > 0) ? HiSCMConstants.SCM_RESULT_SUCC : HiSCMConstants.SCM_RESULT_FAIL;
	}
}
