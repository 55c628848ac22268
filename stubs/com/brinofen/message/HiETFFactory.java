/* Stand-in for the transaction server's class (not part of this module): makes empty message bodies. */
package com.brinofen.message;

public class HiETFFactory {
    public static HiETF createETF() {
        return new HiETF("ROOT", null);
    }
}
