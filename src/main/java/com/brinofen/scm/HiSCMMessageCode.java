/*
 * Message codes for SCM failures, each a string of "SCM" followed by five digits. They are passed
 * as the first argument of HiException, with the lookup keys that failed (SYS_CNL, BUS_CNL and
 * FIL_TYP, or the file-server channel and MSG_TYP) as the remaining arguments.
 */
package com.brinofen.scm;

public class HiSCMMessageCode {
    
    /**
     * Every value in this class is distinct, so a code read back from a message maps to exactly
     * one constant; a new code must keep that.
     */
    public static final String SCM_SUCC                  = "SCM00000";
    
    /**
     * SCM_VFS_EXPECTION through SCM_INVALID_MSGDATA run from SCM00100 to SCM00115 in steps of one,
     * in declaration order.
     */
    public static final String SCM_VFS_EXPECTION         = "SCM00100";
    
    public static final String SCM_DB_EXPRECTION         = "SCM00101";
    
    public static final String SCM_DES_EXPRECTION        = "SCM00102";
    
    public static final String SCM_INVALID_SCHEMA        = "SCM00103";
    
    public static final String SCM_INVALID_PROCESS       = "SCM00104";
    
    public static final String SCM_NO_PARAMSET           = "SCM00105";
    
    public static final String SCM_NO_FILEOBJ            = "SCM00106";
    
    /**
     * SCM_NO_CONFIG is raised by the transfers in HiOprFile, MonitorFil, MonitorDir, MonitorPut and
     * notifyToFilSvr when no config row matches.
     */
    public static final String SCM_NO_CONFIG             = "SCM00107";
    
    public static final String SCM_FILE_INUSE            = "SCM00108";
    
    public static final String SCM_ERR_GETUNIQUENO       = "SCM00109";
    
    public static final String SCM_ERR_INSJRN            = "SCM00110";
    
    public static final String SCM_ERR_UPDJRN            = "SCM00111";
    
    public static final String SCM_NO_RULES              = "SCM00112";
    
    public static final String SCM_DATE_EXPRECTION       = "SCM00113";
    
    public static final String SCM_UNDEFINE_MSGTYPE      = "SCM00114";
    
    public static final String SCM_INVALID_MSGDATA       = "SCM00115";
    
    public static final String SCM_INVALID_DIRTYPE       = "SCM10116";
    
    public static final String SCM_FAIL_REVCYC           = "SCM00150";
    
    /**
     * SCM_FAIL_SNDCYC through SCM_TXN_SYSERR run from SCM10051 to SCM10062 in steps of one, in
     * declaration order.
     */
    public static final String SCM_FAIL_SNDCYC           = "SCM10051";
    
    public static final String SCM_FAIL_JRNMON           = "SCM10052";
    
    public static final String SCM_FAIL_FILMON           = "SCM10053";
    
    public static final String SCM_FAIL_DIRMON           = "SCM10054";
    
    public static final String SCM_FAIL_PUTMON           = "SCM10055";
    
    public static final String SCM_FAIL_GETACT           = "SCM10056";
    
    public static final String SCM_FAIL_PUTACT           = "SCM10057";
    
    public static final String SCM_FAIL_REQACT           = "SCM10058";
    
    public static final String SCM_TXN_FAIL              = "SCM10059";
    
    public static final String SCM_TXN_TMOUT             = "SCM10060";
    
    public static final String SCM_TXN_NOSND             = "SCM10061";
    
    public static final String SCM_TXN_SYSERR            = "SCM10062";
    
}
