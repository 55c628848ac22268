/*
 * Checks that notifyToFilSvr takes the SCM_ACT_CFG row whose ACT_TYP equals MSG_TYP and calls its
 * service with the body. It also checks that a type with no row raises SCM00107.
 */
package com.brinofen.scm.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinofen.exception.HiException;
import com.brinofen.scm.ScmTestCase;

import org.junit.Test;

public class HiNotifyTest extends ScmTestCase {
    @Test
    public void notifyToFilSvrCallsTheServiceOfTheMessageType() throws Exception {
        insert("SCM_ACT_CFG", "ACT_CFG_NO=A1", "ACT_TYP=GET", "SYS_CNL=FILSVR", "SRN_NM=FILESRN", "SVR_CD=FS01", "TXN_CD=FT100");
        // A dotted name such as MSG_ROOT.FIL_NM becomes a nested node, as the printed body shows.
        assertEquals(0, call("HiNotify.notifyToFilSvr", "MSG_TYP=GET", "ACT_NO=ACT1", "MSG_ROOT.FIL_NM=a.txt"));
        assertTrue(printed().contains("CallThirdService Srn=FILESRN ObjSvr=FS01 HTxnCd=FT100: <ROOT><MSG_TYP>GET</MSG_TYP>"
            + "<ACT_NO>ACT1</ACT_NO><MSG_ROOT><FIL_NM>a.txt</FIL_NM></MSG_ROOT></ROOT>"));
        try {
            call("HiNotify.notifyToFilSvr", "MSG_TYP=BOS", "MSG_ROOT.FIL_NM=a.txt");
            fail();
        } catch (HiException e) {
            assertEquals("SCM00107", e.getCode());
        }
    }
}
