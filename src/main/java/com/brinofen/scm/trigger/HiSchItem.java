/*
 * Holds one scheduled item, filled through its setters, and turns its schedule fields into a
 * Quartz cron expression in init, which has to run before process or getCronExpressionExt are
 * used. process tests a given time against that expression. When the time matches, a transaction
 * item fills the context's current message body and sends it through the JMS helper, and any other
 * item runs its named function. Whatever the outcome, process then stores the next allowed time
 * after the given one in triTime. A volatile flag is true only while process runs, and other
 * threads read it through IsTriggered.
 */
package com.brinofen.scm.trigger;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;
import com.brinofen.scm.HiSCMMessageCode;
import com.brinofen.util.HiJMSHelper;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.quartz.CronExpression;

/**
 * One scheduled trigger item. Its schedule is built from SECOND MINUTE HOUR MON_DAY MONTH WEEK_DAY
 * MON_WEEK as a Quartz cron expression; an empty field means every value. A transaction item
 * (TX_FLG "1") sends a message, any other item runs FUNC_PTH/FUNC_NM.
 */
public class HiSchItem {
    private String id;
    private String istxn;
    private String objsvr;
    private String txncod;
    private String msgtype;
    private String txndatatype;
    private String txndat;
    private String funcpath;
    private String funcname;
    private String sndflag;
    private String trace;
    private String monitor;
    private int tmout;
    private String logId;
    private String second;
    private String minute;
    private String hour;
    private String monthday;
    private String weekday;
    private String monthweek;
    private String month;
    private String regionName;
    private Date triTime;
    private Date lastDate;
    /**
     * Volatile so that a thread calling IsTriggered sees the value that process last wrote, not a
     * cached one.
     */
    private volatile boolean triggered = false;
    /**
     * Null until init succeeds; process and getCronExpressionExt read it as it is.
     */
    private CronExpression cronExpression;

    /**
     * Example with every field blank: the expression is "* * * * * ?", which fires each second.
     * With WEEK_DAY 2 and MON_WEEK 3 it becomes "* * * ? * 2#3". Calling init again rebuilds the
     * expression from the current field values.
     */
    public void init() throws HiException {
        // Quartz needs '?' in one of day-of-month and day-of-week; MON_WEEK n with WEEK_DAY d is
        // the n-th d of the month.
        String dayOfWeek = "?";
        // Without WEEK_DAY, MON_WEEK is ignored and day-of-week stays '?'.
        if (StringUtils.isNotBlank(weekday)) {
            dayOfWeek = weekday.trim();
            if (StringUtils.isNotBlank(monthweek))
                dayOfWeek = dayOfWeek + "#" + monthweek.trim();
        }
        // A blank MON_DAY becomes "*" here and is swapped for '?' just below when a weekday is
        // set. If both MON_DAY and WEEK_DAY are set, neither field is '?', Quartz rejects the
        // expression and init throws.
        String dayOfMonth = field(monthday);
        if (StringUtils.isBlank(monthday) && !dayOfWeek.equals("?"))
            dayOfMonth = "?";
        // Six fields in Quartz order: second, minute, hour, day-of-month, month, day-of-week. No
        // year field is given, so any year matches.
        String expr = field(second) + " " + field(minute) + " " + field(hour) + " " + dayOfMonth + " "
                + field(month) + " " + dayOfWeek;
        try {
            // The field is only assigned when parsing succeeds, so a failed init leaves any
            // earlier expression in place.
            cronExpression = new CronExpression(expr);
        } catch (ParseException e) {
            // The message carries the item id and the built expression, so a bad row can be found
            // by its TASK_ID. The ParseException is kept as the cause.
            throw new HiException(HiSCMMessageCode.SCM_DATE_EXPRECTION, "item " + id + " [" + expr + "]: " + e.getMessage(), e);
        }
    }

    /**
     * Null, empty or whitespace-only input maps to the wildcard "*"; anything else is passed on
     * trimmed.
     */
    private static String field(String value) {
        return StringUtils.isBlank(value) ? "*" : value.trim();
    }

    /**
     * Runs the item when its schedule is satisfied by t; either way the trigger time then moves to
     * the next time after t that the schedule allows.
     */
    public void process(HiMessageContext ctx, HiJMSHelper jmsHelper, Date t) throws HiException {
        // Set before the schedule check, so IsTriggered is true during the send or function call
        // as well.
        triggered = true;
        try {
            // A time that does not match still falls through to the finally block, so the item's
            // trigger time moves on either way.
            if (cronExpression.isSatisfiedBy(t)) {
                if ("1".equals(istxn)) {
                    // The context's current message body is changed in place, so these five
                    // children stay in it after the send.
                    HiETF body = ctx.getCurrentMsg().getETFBody();
                    body.setChildValue("SRV_CD", objsvr);
                    body.setChildValue("TXN_CD", txncod);
                    body.setChildValue("MSG_TYP", msgtype);
                    body.setChildValue("TX_DAT_TYP", txndatatype);
                    body.setChildValue("TX_DAT", txndat);
                    // The whole current message is sent, not just the fields set above.
                    jmsHelper.sendMessage(ctx.getCurrentMsg());
                } else {
                    // Every TX_FLG other than exactly "1", null included, takes this branch.
                    HiSchItemUtilites.execFunction(funcpath, funcname);
                }
            }
        } finally {
            // This sits in finally, so it runs even when the send or the function throws. That way
            // the trigger time still advances and the flag is cleared before the exception leaves.
            triTime = cronExpression.getNextValidTimeAfter(t);
            triggered = false;
        }
    }

    /**
     * True only between the start and end of a process call.
     */
    public boolean IsTriggered() {
        return triggered;
    }

    /**
     * Null before the first successful init.
     */
    public CronExpression getCronExpressionExt() {
        return cronExpression;
    }

    /**
     * Null until process or setTriTime assigns it.
     */
    public Date getTriTime() {
        return triTime;
    }

    public void setTriTime(Date triTime) {
        this.triTime = triTime;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIstxn(String istxn) {
        this.istxn = istxn;
    }

    public void setObjsvr(String objsvr) {
        this.objsvr = objsvr;
    }

    public void setTxncod(String txncod) {
        this.txncod = txncod;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setTxndatatype(String txndatatype) {
        this.txndatatype = txndatatype;
    }

    public void setTxndat(String txndat) {
        this.txndat = txndat;
    }

    public void setFuncpath(String funcpath) {
        this.funcpath = funcpath;
    }

    public void setFuncname(String funcname) {
        this.funcname = funcname;
    }

    public void setSndflag(String sndflag) {
        this.sndflag = sndflag;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public void setTmout(int tmout) {
        this.tmout = tmout;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMonthday(String monthday) {
        this.monthday = monthday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public void setMonthweek(String monthweek) {
        this.monthweek = monthweek;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
