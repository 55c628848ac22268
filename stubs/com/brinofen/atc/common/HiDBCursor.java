/* Stand-in for the transaction server's class (not part of this module): the rows of a query through the context's connection. */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.HashMap;
import java.util.Iterator;

public class HiDBCursor {
    private final Iterator<HashMap<String, String>> rows;

    public HiDBCursor(HiMessage msg, String sql, HiMessageContext ctx) throws HiException {
        rows = ctx.getDataBaseUtil().execQueryBind(sql, new String[0]).iterator();
    }

    /** The next row, or null at the end. */
    public HashMap<String, String> next() {
        return rows.hasNext() ? rows.next() : null;
    }

    public void close() {
    }
}
