/*
 * Drives HiServerStart.trigger over items from the SCM_SCH_TRIGGER table and from an XML file.
 * Only items due now and, for the file, in the named region are sent to the JMS queue. The test
 * also checks the cron strings that HiSchItem builds, and that an invalid field stops the trigger
 * with SCM00113.
 */
package com.brinofen.scm.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinofen.exception.HiException;
import com.brinofen.framework.HiServerStart;
import com.brinofen.scm.ScmTestCase;

import java.util.Calendar;

import org.junit.Test;

public class HiTriggerHandlerTest extends ScmTestCase {
    /** A month that is not now, so an item limited to it is never due in the test. */
    private static String otherMonth() {
        // Calendar.MONTH is 0-based. In March it is 2, and (2+1)%12+1 gives 4, which is April. In
        // December it is 11, which wraps to 1, January. The result never equals the current
        // 1-based month.
        return String.valueOf((Calendar.getInstance().get(Calendar.MONTH) + 1) % 12 + 1);
    }

    @Test
    public void tableItemsSendOnlyWhenDue() throws Exception {
        // Every schedule field is blank, so the item matches each second and is due whenever it is
        // checked.
        insert("SCM_SCH_TRIGGER", "TASK_ID=DUE", "TX_FLG=1", "SRV_CD=SVR1", "TXN_CD=TXDUE", "MSG_TYP=GET", "TM_OUT=30");
        insert("SCM_SCH_TRIGGER", "TASK_ID=LATER", "TX_FLG=1", "TXN_CD=TXLATER", "MONTH=" + otherMonth());
        // Due items are printed as JMS sends to the named queue.
        HiServerStart.trigger("tblName=SCM_SCH_TRIGGER", "queueName=Q1");
        assertTrue(printed().contains("JMS send [Q1]: <ROOT><SRV_CD>SVR1</SRV_CD><TXN_CD>TXDUE</TXN_CD><MSG_TYP>GET</MSG_TYP>"));
        assertFalse(printed().contains("TXLATER"));
    }

    @Test
    public void fileItemsSendOnlyWhenDueAndInTheRegion() throws Exception {
        // Items are given as attributes of schitem, and regionName tags each one with a region.
        file("trigger.xml", "<timetrigger>"
            + "<schitem id='A' istxn='1' txncod='TXA' regionName='R1'/>"
            + "<schitem id='B' istxn='1' txncod='TXB' regionName='R2'/>"
            + "<schitem id='C' istxn='1' txncod='TXC' month='" + otherMonth() + "'/>"
            + "</timetrigger>");
        // A is in R1 and due; B is in another region; C is in R1's run but limited to another
        // month.
        HiServerStart.trigger("fileName=trigger.xml", "regionName=R1", "queueName=Q2");
        assertTrue(printed().contains("<TXN_CD>TXA</TXN_CD>"));
        assertFalse(printed().contains("TXB"));
        assertFalse(printed().contains("TXC"));
    }

    @Test
    public void scheduleFollowsQuartzRules() throws Exception {
        HiSchItem item = new HiSchItem();
        item.init();
        // Blank day-of-week makes it '?', and the other fields become "*".
        assertEquals("* * * * * ?", item.getCronExpressionExt().toString());
        item.setWeekday("2");
        item.setMonthweek("3");
        item.init();
        assertEquals("* * * ? * 2#3", item.getCronExpressionExt().toString());
        // A second of 75 is out of range, so Quartz refuses the expression and the error names
        // item BAD.
        insert("SCM_SCH_TRIGGER", "TASK_ID=BAD", "TX_FLG=1", "SECOND=75");
        try {
            HiServerStart.trigger("tblName=SCM_SCH_TRIGGER");
            fail();
        } catch (HiException e) {
            assertEquals("SCM00113", e.getCode());
            assertTrue(e.getMessage().contains("BAD"));
        }
    }
}
