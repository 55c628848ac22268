/* Stand-in for the transaction server's class (not part of this module): the event of a server start or stop. */
package com.brinofen.framework.event;

import com.brinofen.hilog4j.Logger;

public class ServerEvent {
    private final Logger log;

    public ServerEvent(Logger log) {
        this.log = log;
    }

    public Logger getLog() {
        return log;
    }
}
