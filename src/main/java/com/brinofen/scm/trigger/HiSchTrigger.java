/*
 * Holds a list of schedule items for a time trigger and prepares them for scheduling. Items are
 * added first through addChilds; init then initializes each one and stamps it with the current
 * second as trigger time and the preceding second as last date.
 */
package com.brinofen.scm.trigger;

import com.brinofen.exception.HiException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class HiSchTrigger
{
	public static final Logger log = Logger.getLogger(HiTriggerHandler.class);
    private ArrayList<HiSchItem> childs = new ArrayList<HiSchItem>();

    public HiSchTrigger()
    {
    }

    public void addChilds(HiSchItem item)
    {
        childs.add(item);
    }

    public ArrayList<HiSchItem> getSchItems()
    {
        // Returns the internal list itself, so changes made by callers change this trigger's
        // items.
        return childs;
    }

    public void init() throws HiException
    {
        // Truncation drops milliseconds: 10:15:30.750 becomes a trigger time of 10:15:30 and a
        // last date of 10:15:29.
        Date currentDate = DateUtils.truncate(new Date(), Calendar.SECOND);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.SECOND, -1);
        for (int i = 0; i < childs.size(); i ++) {
            HiSchItem schItem = childs.get(i);
            schItem.init();
            schItem.setTriTime(currentDate);
            schItem.setLastDate(calendar.getTime());
            log.info("init: " + schItem.getCronExpressionExt().toString());
        }
    }
}
