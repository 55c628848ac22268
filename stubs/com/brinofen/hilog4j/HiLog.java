/* Stand-in for the transaction server's class (not part of this module): the logger of a message's transaction. */
package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

public class HiLog {
    private static final Logger logger = Logger.getLogger(HiLog.class);

    public static Logger getLogger(HiMessage msg) {
        return logger;
    }
}
