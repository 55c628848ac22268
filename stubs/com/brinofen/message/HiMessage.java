/* Stand-in for the transaction server's class (not part of this module): a message with its body. */
package com.brinofen.message;

public class HiMessage {
    private HiETF body = HiETFFactory.createETF();

    public HiETF getETFBody() {
        return body;
    }

    public void setBody(HiETF body) {
        this.body = body;
    }

    /** A new message with an empty body. */
    public HiMessage cloneNoBodyAndRqID() {
        return new HiMessage();
    }
}
