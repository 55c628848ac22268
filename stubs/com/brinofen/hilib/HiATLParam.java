/* Stand-in for the transaction server's class (not part of this module): the named arguments of a function call. */
package com.brinofen.hilib;

import java.util.LinkedHashMap;

public class HiATLParam extends LinkedHashMap<String, String> {

    /** The argument as an integer; an absent name is 0. */
    public int getInt(String name) {
        String value = get(name);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
