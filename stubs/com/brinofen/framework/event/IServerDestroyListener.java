/* Stand-in for the transaction server's interface (not part of this module): called when the server stops. */
package com.brinofen.framework.event;

import com.brinofen.exception.HiException;

public interface IServerDestroyListener {
    void serverDestroy(ServerEvent event) throws HiException;
}
