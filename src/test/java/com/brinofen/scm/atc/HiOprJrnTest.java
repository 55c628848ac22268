/*
 * Checks that insOprJrn adds a journal row and returns its JRN_NO in the body, and that updOprJrn
 * changes the result flag. Both functions report success and failure through message codes instead
 * of exceptions.
 */
package com.brinofen.scm.atc;

import static org.junit.Assert.assertEquals;

import com.brinofen.scm.ScmTestCase;

import java.util.HashMap;

import org.junit.Test;

public class HiOprJrnTest extends ScmTestCase {
    /**
     * The row omits FIL_TYP, OPR_RST_FLG and MON_BAT_RST, and the stored row shows 0, F and 0 for
     * them.
     */
    private static final String[] ROW = { "SYS_CNL=BANK", "BUS_CNL=PAY", "FIL_NM=a.txt", "SVR_URL=ftp://h/in/a.txt",
        "LCL_DIR=lcl", "LCL_NM=a.txt", "OPR_MTH=0" };

    @Test
    public void insertThenUpdateAJournalRow() throws Exception {
        assertEquals(0, call("HiOprJrn.insOprJrn", ROW));
        // Read from the context that call left behind, where insOprJrn writes the new number.
        String jrnNo = ctx.getCurrentMsg().getETFBody().getChildValue("JRN_NO");
        // SCM00000 is the only code added on success.
        assertEquals(list("SCM00000"), ctx.getMsgCodes());
        HashMap<String, String> row = rows("SELECT * FROM SCM_OPR_JRN WHERE JRN_NO=?", jrnNo).get(0);
        assertEquals(list("F", "0", "0"), list(row.get("OPR_RST_FLG"), row.get("MON_BAT_RST"), row.get("FIL_TYP")));

        call("HiOprJrn.updOprJrn", "JRN_NO=" + jrnNo, "OPR_RST_FLG=S");
        assertEquals(list("SCM00000"), ctx.getMsgCodes());
        assertEquals("S", rows("SELECT OPR_RST_FLG FROM SCM_OPR_JRN WHERE JRN_NO=?", jrnNo).get(0).get("OPR_RST_FLG"));
    }

    @Test
    public void failuresAreAnsweredWithTheirCodes() throws Exception {
        // No row has JRN_NO 404, so the answer is the code SCM00111, not an exception, and the
        // return value is not checked.
        call("HiOprJrn.updOprJrn", "JRN_NO=404", "OPR_RST_FLG=S");
        assertEquals(list("SCM00111"), ctx.getMsgCodes());
        String[] tooLong = ROW.clone();
        // Forty characters overflow SYS_CNL, which gives SCM00110 and leaves the table empty.
        tooLong[0] = "SYS_CNL=" + new String(new char[40]).replace('\0', 'x');
        call("HiOprJrn.insOprJrn", tooLong);
        assertEquals(list("SCM00110"), ctx.getMsgCodes());
        assertEquals(0, rows("SELECT * FROM SCM_OPR_JRN").size());
    }
}
