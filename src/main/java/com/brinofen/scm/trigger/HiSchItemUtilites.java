/*
 * Builds a HiSchTrigger holding schedule items, either from a configuration file parsed with a
 * rules file or from one database row per item. It can also run an external command on its own
 * thread without waiting for it to finish.
 */
package com.brinofen.scm.trigger;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.parse.HiCfgFile;
import com.brinofen.scm.HiSCMMessageCode;
import com.brinofen.util.HiResource;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiSchItemUtilites {
    public static HiSchTrigger loadTimeTrigger(String strFileName) throws HiException {
        URL fileUrl = HiResource.getResource(strFileName);
        // The rules file is looked up relative to this class's package, and its absence is
        // reported as a HiException before any parsing.
        URL ruleUrl = HiSchItemUtilites.class.getResource("SCHITEM_RULES.XML");
        if (ruleUrl == null)
            throw new HiException(HiSCMMessageCode.SCM_NO_RULES, "Rule File:SCHITEM_RULES.XML");
        return (HiSchTrigger) HiCfgFile.getDefaultCfgFile(fileUrl, ruleUrl, "Data", "timetrigger").getRootInstance();
    }
    
    /**
     * Reads every row of the given table, with no WHERE clause or bind values, and turns each row
     * into one HiSchItem added to a new trigger.
     */
    public static HiSchTrigger loadTimeTriggerFormDB(String sTblNam) throws HiException {
		HiSchTrigger timeTrigger = new HiSchTrigger(); 
		// A separate connection is used, and it is closed however the load ends.
		HiDataBaseUtil dbUtil = new HiDataBaseUtil();
		try {
	        StringBuffer sql = new StringBuffer("select TASK_ID,TX_FLG,SRV_CD,TXN_CD,MSG_TYP,TX_DAT_TYP,");
	        sql.append("TX_DAT,FUNC_PTH,FUNC_NM,SND_FLG,TRC_FLG,MON_FLG,TM_OUT,LOG_ID,");
	        sql.append("SECOND,MINUTE,HOUR,MON_DAY,WEEK_DAY,MON_WEEK,MONTH ");
	        sql.append("from ");
	        sql.append(sTblNam);
	        System.out.println("sql :" + sql.toString());
	        List results = dbUtil.execQueryBind(sql.toString(), new String[0]);
	        Iterator iter = results.iterator();
	        while (iter.hasNext()) {
	            Map result = (Map) iter.next();
	            HiSchItem schItem = new HiSchItem();
	            schItem.setId((String) result.get("TASK_ID"));
	            schItem.setIstxn((String) result.get("TX_FLG"));
	            // Columns tested with containsKey are set only when present in the row map; the
	            // others are passed to their setters even if they are null.
	            if(result.containsKey("SRV_CD"))
	            	schItem.setObjsvr((String) result.get("SRV_CD"));
	            if(result.containsKey("TXN_CD"))
		            schItem.setTxncod((String) result.get("TXN_CD"));
	            if(result.containsKey("MSG_TYP"))
	            	schItem.setMsgtype((String) result.get("MSG_TYP"));
	            schItem.setTxndatatype((String) result.get("TX_DAT_TYP"));
	            schItem.setTxndat((String) result.get("TX_DAT"));
	            if(result.containsKey("FUNC_PTH"))
	            	schItem.setFuncpath((String) result.get("FUNC_PTH"));
	            if(result.containsKey("FUNC_NM"))
	            	schItem.setFuncname((String) result.get("FUNC_NM"));
	            schItem.setSndflag((String) result.get("SND_FLG"));
	            schItem.setTrace((String) result.get("TRC_FLG"));
	            schItem.setMonitor((String) result.get("MON_FLG"));
	            if(result.containsKey("TM_OUT"))
	            	schItem.setTmout(Integer.parseInt((String) result.get("TM_OUT")));
	            if(result.containsKey("LOG_ID"))
	            	schItem.setLogId((String) result.get("LOG_ID"));
	            schItem.setSecond((String) result.get("SECOND"));
	            schItem.setMinute((String) result.get("MINUTE"));
	            schItem.setHour((String) result.get("HOUR"));
	            schItem.setMonthday((String) result.get("MON_DAY"));
	            schItem.setWeekday((String) result.get("WEEK_DAY"));
	            schItem.setMonthweek((String) result.get("MON_WEEK"));
	            schItem.setMonth((String) result.get("MONTH"));
	            timeTrigger.addChilds(schItem);
	        }
	        return timeTrigger;
		}catch (HiException e) {
			// Database errors are rethrown under the SCM database-error code, keeping the original
			// as the cause.
			throw new HiException(HiSCMMessageCode.SCM_DB_EXPRECTION, e.getMessage(), e);
		} finally {
			dbUtil.close();
		}
	}
    
    /**
     * Joins the path and name with the platform separator, so "bin" and "run.sh" give "bin/run.sh"
     * on Unix; an empty or null path gives the name alone. Returns as soon as the thread starts.
     */
    public static void execFunction(String strFuncationPath, String strFuncationName){
    	String strCommand = "";
    	if (StringUtils.isNotEmpty(strFuncationPath))
    		strCommand = strFuncationPath + File.separator;
    	strCommand = strCommand + strFuncationName;
    	
    	FuncThread fun = new FuncThread(strCommand);
    	fun.start();
    }
    
    public static class FuncThread extends Thread{
    	String strCommand;
    	public void run(){
        	try {
				// Runtime.exec(String) splits the command on whitespace into program and
				// arguments; any failure is printed and not passed back to the starter.
				Process process = Runtime.getRuntime().exec(strCommand);
				process.waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

		public FuncThread(String strCommand) {
			this.strCommand = strCommand;
		}
    }
}
