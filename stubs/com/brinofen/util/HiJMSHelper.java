/* Stand-in for the transaction server's class (not part of this module): the message broker is not rebuilt; sending prints the queue and the message. */
package com.brinofen.util;

import com.brinofen.message.HiMessage;

public class HiJMSHelper {
    private String queueName;

    public void initialize(String factoryName, String queueName) {
        this.queueName = queueName;
    }

    public void sendMessage(HiMessage msg) {
        System.out.println("JMS send [" + queueName + "]: " + msg.getETFBody());
    }
}
