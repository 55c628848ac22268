/*
 * Checks that the file, folder and put monitors each create or update one SCM_CTL_PRA row per
 * monitor configuration, and refuse an unknown channel with SCM00107. It also checks that
 * MonitorJrn sends one notice for each qualifying journal row and marks the rows, so a rerun sends
 * nothing new.
 */
package com.brinofen.scm.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinofen.exception.HiException;
import com.brinofen.scm.ScmTestCase;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class HiFileMonitorTest extends ScmTestCase {
    /**
     * Returns the five columns in a fixed order. A NULL column comes back as null because rows
     * leave such columns out of the map.
     */
    private List<String> ctl(String cfgNo) throws Exception {
        HashMap<String, String> row = rows("SELECT * FROM SCM_CTL_PRA WHERE MON_CFG_NO=?", cfgNo).get(0);
        return list(row.get("FIL_DIR"), row.get("FIL_NM"), row.get("FIL_ALL_CNT"), row.get("CTL_FLG"), row.get("CTL_STS"));
    }

    @Test
    public void monitorsRegisterAndUpdateTheirControlRow() throws Exception {
        insert("SCM_MON_CFG", "MON_CFG_NO=M1", "MON_TYP=FIL", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0", "MON_DIR=/data/in");
        insert("SCM_MON_CFG", "MON_CFG_NO=M2", "MON_TYP=DIR", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0");
        insert("SCM_MON_CFG", "MON_CFG_NO=M3", "MON_TYP=PUT", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0");
        // No LCL_DIR is passed, so the row's FIL_DIR comes from MON_DIR of the configuration.
        assertEquals(0, call("HiFileMonitor.MonitorFil", "SYS_CNL=BANK", "BUS_CNL=PAY", "LCL_NM=a.txt"));
        assertEquals(0, call("HiFileMonitor.MonitorDir", "SYS_CNL=BANK", "BUS_CNL=PAY", "LCL_DIR=/data/d", "FIL_CNT=3"));
        assertEquals(0, call("HiFileMonitor.MonitorPut", "SYS_CNL=BANK", "BUS_CNL=PAY", "LCL_DIR=/data/out", "LCL_NM=p.txt"));
        assertEquals(list("/data/in", "a.txt", "1", "1", "0"), ctl("M1"));
        // The folder row has no file name, and the total count comes from FIL_CNT.
        assertEquals(list("/data/d", null, "3", "1", "0"), ctl("M2"));
        // Only the PUT row starts with CTL_STS 1.
        assertEquals(list("/data/out", "p.txt", "1", "1", "1"), ctl("M3"));
        // A second call for M1 overwrites its row with the new folder and name, and the table
        // still holds three rows.
        assertEquals(0, call("HiFileMonitor.MonitorFil", "SYS_CNL=BANK", "BUS_CNL=PAY", "LCL_DIR=/data/in2", "LCL_NM=b.txt"));
        assertEquals(list("/data/in2", "b.txt", "1", "1", "0"), ctl("M1"));
        assertEquals(3, rows("SELECT * FROM SCM_CTL_PRA").size());
        for (String monitor : list("MonitorFil", "MonitorDir", "MonitorPut")) {
            try {
                // No configuration has BUS_CNL NONE. FIL_CNT is passed so that MonitorDir fails on
                // the missing configuration, not on a missing argument.
                call("HiFileMonitor." + monitor, "SYS_CNL=BANK", "BUS_CNL=NONE", "LCL_NM=a.txt", "FIL_CNT=1");
                fail(monitor);
            } catch (HiException e) {
                assertEquals("SCM00107", e.getCode());
            }
        }
    }

    @Test
    public void monitorJrnNoticesEachUnmonitoredRowOnceAndMarksIt() throws Exception {
        insert("SCM_MON_CFG", "MON_CFG_NO=J1", "MON_TYP=JRN", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=7",
            "OPR_MTH=0", "S_ACT_NO=ACT_S", "F_ACT_NO=ACT_F");
        // Rows 1 and 2 match the configuration's OPR_MTH 0 and are not yet marked. Row 3 has
        // OPR_MTH 1, and row 4 already carries MON_BAT_RST 2.
        journal("1", "S", "0", "0");
        journal("2", "F", "0", "0");
        journal("3", "S", "1", "0");
        journal("4", "S", "0", "2");
        assertEquals(0, call("HiFileMonitor.MonitorJrn"));
        assertTrue(printed().contains("CallLocal TxnCod=SCMNTC01: <ROOT><MSG_TYP>JRN</MSG_TYP><ACT_NO>ACT_S</ACT_NO>"
            + "<MSG_ROOT><JRN_NO>1</JRN_NO><INST_ID></INST_ID><SYS_CNL>BANK</SYS_CNL><BUS_CNL>PAY</BUS_CNL>"));
        assertTrue(printed().contains("<ACT_NO>ACT_F</ACT_NO><MSG_ROOT><JRN_NO>2</JRN_NO>"));
        assertFalse(printed().contains("<JRN_NO>3</JRN_NO>"));
        assertFalse(printed().contains("<JRN_NO>4</JRN_NO>"));
        // All four rows end at 2, including row 3, which was not noticed.
        assertEquals(4, rows("SELECT * FROM SCM_OPR_JRN WHERE MON_BAT_RST='2'").size());
        int notices = printed().split("CallLocal").length;
        call("HiFileMonitor.MonitorJrn");
        assertEquals(notices, printed().split("CallLocal").length);
    }

    /**
     * Builds a journal row whose channel and FIL_TYP 7 match the J1 configuration.
     */
    private void journal(String jrnNo, String rstFlg, String oprMth, String monBatRst) throws Exception {
        insert("SCM_OPR_JRN", "JRN_NO=" + jrnNo, "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=7", "FIL_NM=a.txt",
            "SVR_URL=ftp://h/in/a.txt", "LCL_DIR=lcl", "OPR_MTH=" + oprMth, "OPR_BEG_DTTM=20260101000000",
            "OPR_END_DTTM=20260101000001", "OPR_RST_FLG=" + rstFlg, "MON_BAT_RST=" + monBatRst);
    }
}
