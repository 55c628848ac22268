/*
 * Runs scheduled items when their trigger time arrives. serverInit sets the logger, initializes
 * the JMS helper, loads the trigger definition from a file or a database table, and calls its
 * init. Each later call to process walks the loaded items, runs those that are due, and stamps the
 * current second on them. Because logger, triggerObj and jmsHelper are set only in serverInit, it
 * must run before process or isTrigger. The setters must run before serverInit for their values to
 * take effect.
 */
package com.brinofen.scm.trigger;

import com.brinofen.exception.HiException;
import com.brinofen.framework.event.IServerDestroyListener;
import com.brinofen.framework.event.IServerInitListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.scm.HiSCMMessageCode;
import com.brinofen.util.HiJMSHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class HiTriggerHandler implements IHandler, IServerInitListener, IServerDestroyListener {

    /**
     * When non-null and not empty, serverInit loads the schedule from this file instead of the
     * table named by tblName.
     */
    private String fileName = null;
    private String tblName;
    private String factoryName;
    private String queueName;
    private String regionName;
    /**
     * Loaded in serverInit; process reads its item list on every call.
     */
    private HiSchTrigger triggerObj = null;
    /**
     * Shared by every item run; serverInit initializes it from factoryName and queueName.
     */
    private HiJMSHelper jmsHelper = new HiJMSHelper();
    /**
     * Taken from the server event in serverInit and null until then.
     */
    public Logger logger;

    public HiTriggerHandler() {
        tblName = null;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public void process(HiMessageContext ctx) throws HiException {
        ArrayList<HiSchItem> schItems = triggerObj.getSchItems();
        // Truncating to whole seconds gives every item in one pass the same stamp, e.g.
        // 10:00:05.734 becomes 10:00:05.000; this is the value stored as last and trigger time.
        Date currentDate = DateUtils.truncate(new Date(), Calendar.SECOND);

        for (int i = 0; i < schItems.size(); i++) {
            HiSchItem item = schItems.get(i);
            try {
                if (isTrigger(item, currentDate)) {
                    // An item not yet marked triggered has its last and trigger time set to now
                    // before item.process is called.
                    if (!item.IsTriggered()) {
                        item.setLastDate(currentDate);
                        item.setTriTime(currentDate);
                        if (logger.isInfoEnabled()) {
                            logger.info("Set nowTime: " + currentDate);
                            logger.info("Set TriTime: " + item.getTriTime());
                        }
                        // The message from cloneNoBodyAndRqID replaces the context's current
                        // message before item.process receives the context.
                        HiMessage msg = ctx.getCurrentMsg().cloneNoBodyAndRqID();
                        ctx.setCurrentMsg(msg);
                        item.process(ctx, jmsHelper, currentDate);
                    }
                    else {
                        // For an item already marked triggered only the trigger time moves to now,
                        // and the return ends the whole pass, so items later in the list are not
                        // checked on this call.
                        item.setTriTime(currentDate);
                        if (logger.isInfoEnabled())
                            logger.info("Already Trigger: " + item.getLastDate());
                        return;
                    }
                }
            }
            catch (Exception e) {
                logger.error(e, e);
                throw new HiException(HiSCMMessageCode.SCM_DATE_EXPRECTION, e.getMessage(), e);
            }
        }
    }

    /**
     * 根据当前时间和定时信息来判断是否执行
     * 
     * @param currentDate
     */
    public boolean isTrigger(HiSchItem item, Date currentDate) throws HiException {
        // The region filter applies only when both the item and the handler have a region; if
        // either is null, the item is judged on time alone. This line logs at info on every call
        // without a level check.
        logger.info(item.getRegionName() + ":" + this.regionName);
        if (item.getRegionName() != null && this.regionName != null) {

            if (!StringUtils.equals(item.getRegionName(), this.regionName)) {
                return false;
            }
        }
        // Due when the trigger time is at or before now: a trigger time of 10:00:05 gives true
        // with now at 10:00:05 and false with now at 10:00:04.
        if (item.getTriTime().getTime() <= currentDate.getTime()) {
            return true;
        }
        else {
            return false;
        }
    }

    public void serverInit(ServerEvent event) throws HiException {
        logger = event.getLog();
        // factoryName and queueName must already be set, because the helper is initialized from
        // them here.
        jmsHelper.initialize(factoryName, queueName);
        // An empty file name counts as none and falls back to the table source.
        if (fileName != null && !fileName.equalsIgnoreCase("")) {
            triggerObj = HiSchItemUtilites.loadTimeTrigger(fileName);
        }
        else {
            triggerObj = HiSchItemUtilites.loadTimeTriggerFormDB(tblName);
        }
        // Runs on whichever source was loaded, before any process call reads its items.
        triggerObj.init();
    }

    public void serverDestroy(ServerEvent event) throws HiException {
    }

    /**
     * @return the factoryName
     */
    public String getFactoryName() {
        return factoryName;
    }

    /**
     * @param factoryName
     *            the factoryName to set
     */
    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    /**
     * @return the queueName
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     * @param queueName
     *            the queueName to set
     */
    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    /**
     * @return the regionName
     */
    public String getRegionName() {
        return regionName;
    }

    /**
     * @param regionName
     *            the regionName to set
     */
    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

}
