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
        return childs;
    }

    public void init() throws HiException
    {
        // 13 is Calendar.SECOND, so the current time is cut to a whole second.
        Date currentDate = DateUtils.truncate(new Date(), 13);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // The last date is set one second before the trigger time, for example 10:00:05 gives
        // 10:00:04.
        calendar.add(13, -1);
        for (int i = 0; i < childs.size(); i ++) {
            HiSchItem schItem = (HiSchItem)childs.get(i);
            schItem.init();
            schItem.setTriTime(currentDate);
            schItem.setLastDate(calendar.getTime());
            log.info("init: " + schItem.getCronExpressionExt().toString());
        }
    }
}
