/* Stand-in for the transaction server's class (not part of this module): reads a required argument or body field. */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

public class HiArgUtils {
    public static String getStringNotNull(HiATLParam args, String name) throws HiException {
        if (args.get(name) == null)
            throw new HiException("SCM00105", name);
        return args.get(name);
    }

    /** The field of the current message body. */
    public static String getStringNotNull(HiMessageContext ctx, String name) throws HiException {
        return getStringNotNull(ctx.getCurrentMsg().getETFBody(), name);
    }

    /** A node added without a value is present too. */
    public static String getStringNotNull(HiETF etf, String name) throws HiException {
        if (!etf.isExist(name))
            throw new HiException("SCM00105", name);
        return etf.getChildValue(name);
    }
}
