/*
 * Runs the file operations against a file: URL server under the temporary folder. It covers
 * fetching a folder or a single file, fetching by sequence number, putting a file, refusing bad
 * configurations, local copy, move, find and delete, and counting matching files. Every transfer
 * also leaves a row in SCM_OPR_JRN.
 */
package com.brinofen.scm.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinofen.exception.HiException;
import com.brinofen.scm.ScmTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class HiOprFileTest extends ScmTestCase {
    /**
     * Matches LCL_DIR=lcl of the U1 configuration, which is resolved under the work folder.
     */
    private File lcl;

    @Before
    public void servers() throws Exception {
        file("srv/in/a.txt", "A");
        file("srv/in/b.txt", "B");
        lcl = new File(tmp.getRoot(), "lcl");
        insert("SCM_URL_CFG", "URL_CFG_NO=U1", "SYS_TYP=1", "SVR_URL=" + new File(tmp.getRoot(), "srv").toURI(),
            "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0", "OBJ_DIR=in", "LCL_DIR=lcl");
    }

    private List<HashMap<String, String>> journal() throws Exception {
        // Start time then JRN_NO, so that jrn.get(i) is the row of the i-th transfer call.
        return rows("SELECT * FROM SCM_OPR_JRN ORDER BY OPR_BEG_DTTM, JRN_NO");
    }

    private void assertRaises(String code, String function, String... pairs) throws Exception {
        // fail throws an AssertionError, which the HiException catch does not take, so a call that
        // succeeds fails the test.
        try {
            call(function, pairs);
            fail(function);
        } catch (HiException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void getFromSvrFtpFetchesTheFolderOrOneFileAndJournalsIt() throws Exception {
        // Without FIL_NM the whole OBJ_DIR folder is fetched into the configured LCL_DIR.
        assertEquals(0, call("HiOprFile.getFromSvrFtp", "SYS_CNL=BANK", "BUS_CNL=PAY"));
        assertTrue(new File(lcl, "a.txt").isFile() && new File(lcl, "b.txt").isFile());
        // LCL_DIR and LCL_NM override the configuration, so a.txt lands as lcl2/c.txt. IS_MON=0
        // shows up as MON_BAT_RST 2 in its journal row.
        assertEquals(0, call("HiOprFile.getFromSvrFtp", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_NM=a.txt",
            "LCL_DIR=lcl2", "LCL_NM=c.txt", "IS_MON=0"));
        assertEquals("A", new String(Files.readAllBytes(new File(tmp.getRoot(), "lcl2/c.txt").toPath())));
        // A missing server file returns -2 instead of throwing, and it still journals an F row.
        assertEquals(-2, call("HiOprFile.getFromSvrFtp", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_NM=none.txt"));
        List<HashMap<String, String>> jrn = journal();
        assertEquals(3, jrn.size());
        HashMap<String, String> row = jrn.get(1);
        assertEquals(list("BANK", "PAY", "0", "a.txt", "lcl2", "c.txt", "0", "S", "2", "SCM01"),
            list(row.get("SYS_CNL"), row.get("BUS_CNL"), row.get("FIL_TYP"), row.get("FIL_NM"), row.get("LCL_DIR"),
                row.get("LCL_NM"), row.get("OPR_MTH"), row.get("OPR_RST_FLG"), row.get("MON_BAT_RST"), row.get("INST_ID")));
        assertTrue(row.get("SVR_URL").endsWith("srv/in/a.txt"));
        // The folder fetch journals FIL_NM "*" with MON_BAT_RST 0.
        assertEquals(list("*", "S", "0"), list(jrn.get(0).get("FIL_NM"), jrn.get(0).get("OPR_RST_FLG"), jrn.get(0).get("MON_BAT_RST")));
        assertEquals("F", jrn.get(2).get("OPR_RST_FLG"));
    }

    @Test
    public void getFromFilSvrBySeqSavesUnderTheServerName() throws Exception {
        // The sequence row names the server folder and file. FIL_SEQ 8 has no row, so the call
        // below raises SCM00107.
        insert("SCM_GET_FIL", "FIL_SEQ=7", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0", "OBJ_DIR=in", "OBJ_NM=b.txt");
        assertEquals(0, call("HiOprFile.getFromFilSvrBySeq", "FIL_SEQ=7"));
        assertTrue(new File(lcl, "b.txt").isFile());
        HashMap<String, String> row = journal().get(0);
        assertEquals(list("b.txt", "b.txt", "S"), list(row.get("FIL_NM"), row.get("LCL_NM"), row.get("OPR_RST_FLG")));
        assertRaises("SCM00107", "HiOprFile.getFromFilSvrBySeq", "FIL_SEQ=8");
    }

    @Test
    public void putToSvrFtpSendsAndMarksThePutControlRow() throws Exception {
        file("lcl/up.txt", "UP");
        insert("SCM_MON_CFG", "MON_CFG_NO=M1", "MON_TYP=PUT", "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_TYP=0");
        // With CTL_FLG=1 passed to the put, FIL_NOW_CNT of this row rises from 0 to 1.
        insert("SCM_CTL_PRA", "MON_CFG_NO=M1", "FIL_ALL_CNT=1", "FIL_NOW_CNT=0", "CTL_FLG=1", "CTL_STS=1");
        assertEquals(0, call("HiOprFile.putToSvrFtp", "SYS_CNL=BANK", "BUS_CNL=PAY", "LCL_NM=up.txt", "CTL_FLG=1"));
        assertEquals("UP", new String(Files.readAllBytes(new File(tmp.getRoot(), "srv/in/up.txt").toPath())));
        assertEquals("1", rows("SELECT FIL_NOW_CNT FROM SCM_CTL_PRA").get(0).get("FIL_NOW_CNT"));
        HashMap<String, String> row = journal().get(0);
        // OPR_MTH 1 marks a put, while the fetches above journal 0.
        assertEquals(list("1", "up.txt", "S"), list(row.get("OPR_MTH"), row.get("FIL_NM"), row.get("OPR_RST_FLG")));
    }

    @Test
    public void configErrorsAreRefused() throws Exception {
        // No URL configuration matches BUS_CNL NONE, so both calls raise SCM00107.
        assertRaises("SCM00107", "HiOprFile.getFromSvrFtp", "SYS_CNL=BANK", "BUS_CNL=NONE");
        assertRaises("SCM00107", "HiOprFile.putToSvrFtp", "SYS_CNL=BANK", "BUS_CNL=NONE", "LCL_NM=x");
        insert("SCM_URL_CFG", "URL_CFG_NO=U2", "SYS_TYP=1", "SVR_URL=gopher://localhost/", "SYS_CNL=BANK",
            "BUS_CNL=GO", "FIL_TYP=0", "OBJ_DIR=in", "LCL_DIR=lcl");
        // Both the unsupported gopher scheme and a bare path with no scheme raise SCM00103.
        assertRaises("SCM00103", "HiOprFile.getFromSvrFtp", "SYS_CNL=BANK", "BUS_CNL=GO");
        insert("SCM_URL_CFG", "URL_CFG_NO=U4", "SYS_TYP=1", "SVR_URL=/srv", "SYS_CNL=BANK", "BUS_CNL=PATH",
            "FIL_TYP=0", "OBJ_DIR=in", "LCL_DIR=lcl");
        assertRaises("SCM00103", "HiOprFile.getFromSvrFtp", "SYS_CNL=BANK", "BUS_CNL=PATH");
        // The stored password is decrypted unless ENTRPTY is 999.
        insert("SCM_URL_CFG", "URL_CFG_NO=U3", "SYS_TYP=1", "SVR_URL=" + new File(tmp.getRoot(), "srv").toURI(),
            "USR_PSWD=not-hex", "SYS_CNL=BANK", "BUS_CNL=PW", "FIL_TYP=0", "OBJ_DIR=in", "LCL_DIR=lcl");
        // "not-hex" cannot be decrypted, so the call raises SCM00102. With ENTRPTY=999 the same
        // row is used as it stands and the fetch succeeds.
        assertRaises("SCM00102", "HiOprFile.getFromSvrFtp", "SYS_CNL=BANK", "BUS_CNL=PW");
        assertEquals(0, call("HiOprFile.getFromSvrFtp", "SYS_CNL=BANK", "BUS_CNL=PW", "ENTRPTY=999"));
    }

    @Test
    public void localFileFunctions() throws Exception {
        file("work/x.txt", "X");
        // Paths are relative to the work folder, and with no OBJ_DIR the copy y.txt stays in work,
        // where moveFile then finds it.
        assertEquals(0, call("HiOprFile.copyFile", "SRC_DIR=work", "SRC_NM=x.txt", "OBJ_FIL=y.txt"));
        assertEquals(0, call("HiOprFile.moveFile", "SRC_DIR=work", "SRC_NM=y.txt", "OBJ_DIR=done"));
        assertTrue(new File(tmp.getRoot(), "done/y.txt").isFile());
        assertFalse(new File(tmp.getRoot(), "work/y.txt").exists());
        assertEquals(0, call("HiOprFile.findFile", "SRC_DIR=work", "SRC_NM=x.txt"));
        assertEquals(0, call("HiOprFile.delFile", "SRC_DIR=work", "SRC_NM=x.txt"));
        // After the delete, both find and copy report the missing source as -2 instead of
        // throwing.
        assertEquals(-2, call("HiOprFile.findFile", "SRC_DIR=work", "SRC_NM=x.txt"));
        assertEquals(-2, call("HiOprFile.copyFile", "SRC_DIR=work", "SRC_NM=x.txt", "OBJ_FIL=z.txt"));
        // A folder goes with all that it holds.
        file("work/sub/deep/z.txt", "Z");
        assertEquals(0, call("HiOprFile.delFile", "SRC_DIR=work"));
        assertFalse(new File(tmp.getRoot(), "work").exists());
    }

    @Test
    public void scanFileComparesTheCountOfMatchingFiles() throws Exception {
        file("scan/r1.dat", "1");
        file("scan/r2.dat", "2");
        file("scan/r1.txt", "3");
        // r?.dat matches r1.dat and r2.dat but not r1.txt, so the count of 2 equals FIL_CNT and
        // the call returns 0.
        assertEquals(0, call("HiOprFile.scanFile", "FIL_DIR=scan", "FIL_NM=r?.dat", "FIL_CNT=2"));
        // "*" matches all three files, which differs from FIL_CNT 2 and gives -2.
        assertEquals(-2, call("HiOprFile.scanFile", "FIL_DIR=scan", "FIL_NM=*", "FIL_CNT=2"));
        // "./scan" names the same folder, and the count of 3 matches.
        assertEquals(0, call("HiOprFile.scanFile", "FIL_DIR=./scan", "FIL_NM=*", "FIL_CNT=3"));
    }
}
