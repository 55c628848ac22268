/* Stand-in for the transaction server's class (not part of this module): the request and answer bodies and the message codes of a function. */
package com.brinofen.atc.common;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

public class HiATCUtils {
    public static HiETF getInputData(HiATLParam args, HiMessageContext ctx) {
        return ctx.getCurrentMsg().getETFBody();
    }

    public static HiETF getOutputData(HiMessageContext ctx) {
        return ctx.getCurrentMsg().getETFBody();
    }

    public static void addMsg(HiMessageContext ctx, String code, String[] args) {
        ctx.getMsgCodes().add(code);
    }
}
