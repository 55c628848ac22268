/* Stand-in for the transaction server's interface (not part of this module): called when the server starts. */
package com.brinofen.framework.event;

import com.brinofen.exception.HiException;

public interface IServerInitListener {
    void serverInit(ServerEvent event) throws HiException;
}
