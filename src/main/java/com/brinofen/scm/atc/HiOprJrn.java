/*
 * Records file-transfer operations as rows in the SCM_OPR_JRN table and later updates their
 * outcome. insOprJrn reads the request fields, fills a column map and hands it to insertToJrn,
 * which builds a bind-parameter INSERT, commits it and returns the new journal number; that number
 * goes back to the caller as JRN_NO. The caller later passes it to updOprJrn, which uses
 * updateToJrn to set the end time and result flag for that journal number. updateMonRstFlg changes
 * only the monitoring column of one row. Both request-facing methods return 0 on every path and
 * report the outcome only through the message code added to the context.
 */
package com.brinofen.scm.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;
import com.brinofen.scm.HiSCMConstants;
import com.brinofen.scm.HiSCMMessageCode;
import com.brinofen.scm.utils.HiVfsUtils;
import com.brinofen.util.HiDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HiOprJrn{
    /**
     * 插入操作日志
     */
    public static int insOprJrn(HiATLParam args, HiMessageContext ctx) throws HiException{
    	HiETF inpDat = HiATCUtils.getInputData(args, ctx);
    	//系统渠道
    	String strSysCnl = HiArgUtils.getStringNotNull(inpDat, "SYS_CNL");
    	//业务渠道
    	String strBusCnl = HiArgUtils.getStringNotNull(inpDat, "BUS_CNL");
    	//文件类型
    	String strFilTyp = inpDat.getChildValue("FIL_TYP");
    	// FIL_TYP is optional and falls back to the data-file type constant when absent.
    	if (strFilTyp == null) {
			strFilTyp = HiSCMConstants.TYPE_DATA_FILE;
		}
    	//文件名称列表
    	String strFilNam = HiArgUtils.getStringNotNull(inpDat, "FIL_NM");
    	//服务器地址
    	String strSvrUrl = HiArgUtils.getStringNotNull(inpDat, "SVR_URL");
    	//本地路径
    	String strLclDir = HiArgUtils.getStringNotNull(inpDat, "LCL_DIR");
    	//本地文件名称
    	String strLclNam = HiArgUtils.getStringNotNull(inpDat, "LCL_NM");
    	//操作方式
    	String strOprMth = HiArgUtils.getStringNotNull(inpDat, "OPR_MTH");
    	//是否需要监控
    	String strIsMon = inpDat.getChildValue("IS_MON");
    	String strMonBatRst;
    	// A missing IS_MON and any value other than "0" (for example "1") both select
    	// MON_BAT_BEFORE; only "0" selects MON_BAT_NONEED.
    	if (strIsMon == null) {
    		strMonBatRst = HiSCMConstants.MON_BAT_BEFORE;
		}else {
			strMonBatRst = strIsMon.equals("0") ? HiSCMConstants.MON_BAT_NONEED : HiSCMConstants.MON_BAT_BEFORE;
		}
    	// All nine keys are put here, so every optional column in insertToJrn's list is included
    	// in the INSERT.
    	HashMap<String, String> param = new HashMap<String, String>();
    	param.put("SYS_CNL", strSysCnl);
    	param.put("BUS_CNL", strBusCnl);
    	param.put("FIL_TYP", strFilTyp);
    	param.put("FIL_NM", strFilNam);
    	param.put("SVR_URL", strSvrUrl);
    	param.put("LCL_DIR", strLclDir);
    	param.put("LCL_NM", strLclNam);
    	param.put("OPR_MTH", strOprMth);
    	param.put("MON_BAT_RST", strMonBatRst);
    	String sJrnNo = insertToJrn(ctx, param);
    	
    	// A null journal number means no row was inserted; the error message is added but the
    	// method still returns 0 and sets no JRN_NO.
    	if (sJrnNo == null) {
			HiATCUtils.addMsg(ctx, HiSCMMessageCode.SCM_ERR_INSJRN, new String[0]);
			return 0;
		}
       // The returned JRN_NO is the key the caller must later pass to updOprJrn to close the
       // journal row.
       HiETF outDat = HiATCUtils.getOutputData(ctx);
       outDat.setChildValue("JRN_NO", sJrnNo);
       HiATCUtils.addMsg(ctx, HiSCMMessageCode.SCM_SUCC, new String[0]);
       return 0;
    }
    
    /**
     * 更新操作日志
     */
    public static int updOprJrn(HiATLParam args, HiMessageContext ctx) throws HiException{
    	HiETF inpDat = HiATCUtils.getInputData(args, ctx);
    	String strJrnNo = HiArgUtils.getStringNotNull(inpDat, "JRN_NO");
    	String strRstFlg = HiArgUtils.getStringNotNull(inpDat, "OPR_RST_FLG");
    	int nRet = updateToJrn(ctx, strJrnNo, strRstFlg);
    	// The success message is added only when the returned code equals 0; any other code adds
    	// the update-error message.
    	if (nRet == 0) {
			HiATCUtils.addMsg(ctx, HiSCMMessageCode.SCM_SUCC, new String[0]);
		}else {
			HiATCUtils.addMsg(ctx, HiSCMMessageCode.SCM_ERR_UPDJRN, new String[0]);
		}
    	return 0;
    }
    
    /**
     * 插入操作日志
     */
    @SuppressWarnings("unchecked")
	public static String insertToJrn(HiMessageContext ctx, HashMap<String, String> param) throws HiException{
    	// The order of these names fixes the order of both the appended columns and the bind
    	// values, so the two stay aligned.
    	String[] sCol = {	"SYS_CNL", "BUS_CNL", "FIL_TYP", "FIL_NM",
    						"SVR_URL", "LCL_DIR", "LCL_NM", "OPR_MTH", 
    						"MON_BAT_RST"};
    	String strNo = HiVfsUtils.getUniqueNo(ctx.getDataBaseUtil());
    	String strInstID = (String)ctx.getPara("_INST_ID");
    	// A 14-digit timestamp; 09:05:03 ends in "090503". Begin and end times start equal and
    	// updateToJrn later overwrites the end time.
    	String strTime = HiDateUtils.format(new Date(), "yyyyMMddHHmmss");
    	List<String>  list = new ArrayList<String>();   
    	StringBuffer sql = new StringBuffer("INSERT INTO SCM_OPR_JRN (");
        StringBuffer sqlParm = new StringBuffer("VALUES (");
        //固定数据插入
        sql.append("JRN_NO,INST_ID,OPR_BEG_DTTM,OPR_END_DTTM");
        // These four placeholders must match the four values added to the list just below, in the
        // same order.
        sqlParm.append("?,?,?,?");
        list.add(strNo);
        list.add(strInstID);
        list.add(strTime);
        list.add(strTime);
        //操作结果为默认失败,更新的时候再做更改
        sql.append(",OPR_RST_FLG");
        sqlParm.append(",?");
        list.add(HiSCMConstants.OPR_RST_FAIL);
        
        //根据列名列表生成对应的数据库插入语句,无数据项忽略
        for(int i = 0; i < sCol.length; i++){
            // A key missing from the map drops its column entirely; a key present with a null
            // value is still bound as null.
            if(param.containsKey(sCol[i])){
                sql.append(",").append(sCol[i]);
                sqlParm.append(",?");
                list.add(param.get(sCol[i]));
            }
        }
        
        sql.append(") ");
        sqlParm.append(") ");
        // With all nine keys present the statement has 14 columns and 14 placeholders (4 fixed, 1
        // result flag, 9 from the map), bound in list order.
        int nRet = ctx.getDataBaseUtil().execUpdateBind(sql.append(" ").append(sqlParm).toString(), list);
        //提交数据库操作
        ctx.getDataBaseUtil().commit();
        // nRet is the affected-row count; the commit runs before this check, so zero rows gives
        // null.
        return nRet > 0 ? strNo : null; 
    }
    
    /**
     * 更新操作日志
     */
    public static int updateToJrn(HiMessageContext ctx, String strNo, String sRstRet) throws HiException{
    	String strTime = HiDateUtils.format(new Date(), "yyyyMMddHHmmss");
    	StringBuffer sql = new StringBuffer("UPDATE SCM_OPR_JRN SET ");
    	//更新操作结束时间
        sql.append("OPR_END_DTTM=?");
        //更新操作结果
        sql.append(",OPR_RST_FLG=?");
        sql.append(" WHERE JRN_NO=?");
        // Bind values follow placeholder order: end time, result flag, then the journal number for
        // the WHERE clause.
        int nRet = ctx.getDataBaseUtil().execUpdateBind(sql.toString(), 
				             new String[]{strTime, sRstRet, strNo});
        // An unknown journal number updates zero rows and yields SCM_RESULT_FAIL.
        return nRet > 0 ? HiSCMConstants.SCM_RESULT_SUCC : HiSCMConstants.SCM_RESULT_FAIL;
    }
    
    public static int updateMonRstFlg(HiMessageContext ctx, String sJrnNo) throws HiException{
    	String sSql = "UPDATE SCM_OPR_JRN SET MON_BAT_RST='2' WHERE JRN_NO=?";
    	int nRet = ctx.getDataBaseUtil().execUpdateBind(sSql, new String[]{sJrnNo});
        //提交数据库操作
        ctx.getDataBaseUtil().commit();
        // Zero matched rows gives SCM_RESULT_FAIL; the commit has already run regardless.
        return nRet > 0 ? HiSCMConstants.SCM_RESULT_SUCC : HiSCMConstants.SCM_RESULT_FAIL;
    }
}
