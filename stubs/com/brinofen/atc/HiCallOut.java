/*
 * Stand-in for the transaction server's class (not part of this module): its dispatch to another
 * transaction or service is not rebuilt; a call prints its target with the current message body.
 */
package com.brinofen.atc;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessageContext;

public class HiCallOut {
    public static int CallLocal(HiATLParam args, HiMessageContext ctx) {
        System.out.println("CallLocal TxnCod=" + args.get("TxnCod") + ": " + ctx.getCurrentMsg().getETFBody());
        return 0;
    }

    public static int CallThirdService(HiATLParam args, HiMessageContext ctx) {
        System.out.println("CallThirdService Srn=" + args.get("Srn") + " ObjSvr=" + args.get("ObjSvr")
            + " HTxnCd=" + args.get("HTxnCd") + ": " + ctx.getCurrentMsg().getETFBody());
        return 0;
    }
}
