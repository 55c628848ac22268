/*
 * Exercises the receive and send cycles against a SCM_CTL_PRA control row. While the count of
 * files is short of FIL_ALL_CNT, a cycle sends a CallLocal SCMNTC01 notice with the failure
 * account. Once the count is complete, the receive cycle notices the success account and clears
 * CTL_STS.
 */
package com.brinofen.scm.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinofen.scm.ScmTestCase;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

public class HiFileCyclesTest extends ScmTestCase {
    private HashMap<String, String> ctl() throws Exception {
        return rows("SELECT * FROM SCM_CTL_PRA").get(0);
    }

    @Test
    public void receiveCycleNoticesUntilAllFilesAreThere() throws Exception {
        // Only r1.dat exists at first, so the first cycle counts 1 of the 2 files that FIL_ALL_CNT
        // asks for.
        File dir = file("rev/r1.dat", "1").getParentFile();
        insert("SCM_MON_CFG", "MON_CFG_NO=R1", "MON_TYP=FIL", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0",
            "S_ACT_NO=ACT_S", "F_ACT_NO=ACT_F");
        insert("SCM_CTL_PRA", "MON_CFG_NO=R1", "LOGIC_DT=20261217", "FIL_ALL_CNT=2", "FIL_NOW_CNT=0",
            "FIL_DIR=" + dir.getPath(), "FIL_NM=*.dat", "CTL_FLG=0", "CTL_STS=1");
        assertEquals(0, call("HiFileCycles.cycleRevFiles"));
        assertTrue(printed().contains("CallLocal TxnCod=SCMNTC01: <ROOT><MSG_TYP>GET</MSG_TYP><ACT_NO>ACT_F</ACT_NO>"
            + "<MSG_ROOT><SYS_CNL>BANK</SYS_CNL><BUS_CNL>PAY</BUS_CNL><FIL_TYP>0</FIL_TYP><LGC_DT>20261217</LGC_DT>"
            + "<FIL_NM>*.dat</FIL_NM><REQ_TYP>0</REQ_TYP></MSG_ROOT></ROOT>"));
        // The count is stored as 1 and CTL_STS stays 1 because the set is still incomplete.
        assertEquals(list("1", "1"), list(ctl().get("FIL_NOW_CNT"), ctl().get("CTL_STS")));
        file("rev/r2.dat", "2");
        call("HiFileCycles.cycleRevFiles");
        assertTrue(printed().contains("<ACT_NO>ACT_S</ACT_NO>"));
        // With r2.dat present the count reaches 2, equal to FIL_ALL_CNT, so ACT_S is noticed and
        // CTL_STS drops to 0.
        assertEquals(list("2", "0"), list(ctl().get("FIL_NOW_CNT"), ctl().get("CTL_STS")));
    }

    @Test
    public void sendCycleNoticesUntilThePutIsDone() throws Exception {
        file("srv/in/.keep", "");
        file("lcl/p.txt", "P");
        insert("SCM_URL_CFG", "URL_CFG_NO=U1", "SYS_TYP=1", "SVR_URL=" + new File(tmp.getRoot(), "srv").toURI(),
            "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0", "OBJ_DIR=in", "LCL_DIR=lcl");
        insert("SCM_MON_CFG", "MON_CFG_NO=P1", "MON_TYP=PUT", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0",
            "S_ACT_NO=ACT_S", "F_ACT_NO=ACT_F");
        // MonitorPut creates the PUT control row that the send cycle then reads.
        call("HiFileMonitor.MonitorPut", "SYS_CNL=BANK", "BUS_CNL=PAY", "LCL_NM=p.txt");
        assertEquals(0, call("HiFileCycles.cycleSndFiles"));
        assertTrue(printed().contains("<MSG_TYP>GET</MSG_TYP><ACT_NO>ACT_F</ACT_NO><MSG_ROOT><SYS_CNL>BANK</SYS_CNL>"));
        assertTrue(printed().contains("<FIL_NM>p.txt</FIL_NM>"));
        // CTL_FLG=1 makes the put update the control row the cycle watches.
        call("HiOprFile.putToSvrFtp", "SYS_CNL=BANK", "BUS_CNL=PAY", "LCL_NM=p.txt", "CTL_FLG=1");
        // Splitting on "CallLocal" gives one piece more than the number of notices, so equal
        // counts before and after mean the second cycle sent none.
        int notices = printed().split("CallLocal").length;
        call("HiFileCycles.cycleSndFiles");
        assertEquals(notices, printed().split("CallLocal").length);
        assertFalse(printed().contains("ACT_S"));
        assertEquals("0", ctl().get("CTL_STS"));
    }
}
