/* Stand-in for the transaction server's interface (not part of this module): a handler of messages. */
package com.brinofen.pubinterface;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

public interface IHandler {
    void process(HiMessageContext ctx) throws HiException;
}
