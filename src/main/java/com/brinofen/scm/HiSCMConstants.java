/*
 * Shared integer and string codes for the SCM file-transfer monitor: result codes, schema kinds,
 * operation methods and results, monitor status and type tags, action types, control direction
 * flags and the file-server channel name. The atc classes compare journal and config fields
 * against these values and write them back into config rows and notification maps, so a changed
 * value must still match what is stored in the database.
 */
package com.brinofen.scm;

public class HiSCMConstants {
    
    public static final int    SCM_RESULT_FAIL      = -1;
    
    public static final int    SCM_RESULT_SUCC      = 0;
    
    public static final int    SCM_RESULT_NOOBJ     = -2;
    
    public static final int    SCHEMA_FILE_INVALID  = 0;
    
    public static final int    SCHEMA_FILE_LOCAL    = 1;
    
    public static final int    SCHEMA_FILE_FTP      = 2;
    
    public static final int    SCHEMA_FILE_SFTP     = 3;
    
    public static final int    SCHEMA_FILE_HTTP     = 4;
    
    public static final int    DISABLE_AUTH_ENTRPTY = 999;
    
    /**
     * TYPE_DATA_FILE is the FIL_TYP default when the argument is absent. It has
     * the same text "0" as TYPE_FIL_SERVER, which is written to REQ_TYP instead.
     */
    public static final String TYPE_DATA_FILE       = "0";
    
    public static final String TYPE_FIL_SERVER      = "0";
    
    public static final String TYPE_APP_SERVER      = "1";
    
    public static final int    OPR_MTH_GET          = 0;
    
    public static final int    OPR_MTH_PUT          = 1;
    
    public static final int    OPR_MTH_COPY         = 2;
    
    public static final int    OPR_MTH_MOVE         = 3;
    
    public static final int    OPR_MTH_DEL          = 4;
    
    public static final int    OPR_MTH_FIND         = 5;
    
    /**
     * OPR_RST_SUCC, OPR_RST_FAIL and OPR_RST_TIMEOUT are matched against a journal row's
     * OPR_RST_FLG in MonitorJrn to pick the S_ACT_NO, F_ACT_NO or T_ACT_NO action.
     */
    public static final String OPR_RST_SUCC         = "S";
    
    public static final String OPR_RST_FAIL         = "F";
    
    public static final String OPR_RST_TIMEOUT      = "T";
    
    /**
     * MON_BAT_BEFORE is appended unquoted into MonitorJrn's SQL, giving WHERE MON_BAT_RST=0, so it
     * must stay a bare number.
     */
    public static final String MON_BAT_BEFORE       = "0";
    
    public static final String MON_BAT_ALREADY      = "1";
    
    public static final String MON_BAT_NONEED       = "2";
    
    public static final String PUT_NO_FLAG          = "0";
    
    public static final String PUT_FLAG             = "1";
    
    public static final String MON_TYP_JRN          = "JRN";
    
    public static final String MON_TYP_FIL          = "FIL";
    
    public static final String MON_TYP_DIR          = "DIR";
    
    public static final String MON_TYP_PUT          = "PUT";
    
    public static final String ACT_TYP_JRN          = "JRN";
    
    public static final String ACT_TYP_GET          = "GET";
    
    public static final String ACT_TYP_BOS          = "BOS";
    
    /**
     * CTL_FLG_REV selects the rows for cycleRevFiles and CTL_FLG_SND those for cycleSndFiles; the
     * Monitor methods store CTL_FLG_SND as the text "1".
     */
    public static final int    CTL_FLG_REV          = 0;
    
    public static final int    CTL_FLG_SND          = 1;
    
    public static final String SYS_CNL_FILSVR       = "FILSVR";
}
