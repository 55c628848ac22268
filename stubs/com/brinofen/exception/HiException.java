/* Stand-in for the transaction server's class (not part of this module): an error with a message code and its arguments. */
package com.brinofen.exception;

public class HiException extends Exception {
    private final String code;

    public HiException(String code, String... args) {
        super(code + (args.length > 0 ? " " + String.join(",", args) : ""));
        this.code = code;
    }

    public HiException(String code, String text, Throwable cause) {
        super(code + " " + text, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
