/*
 * Unchecked exception type whose four constructors pass message and cause straight to
 * RuntimeException, so it can be thrown without a throws clause.
 */
package com.norvevia.utils;

public class UnhandledException extends RuntimeException {

    public UnhandledException() {

    }

    public UnhandledException(String detailMessage) {
        super(detailMessage);
    }

    public UnhandledException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnhandledException(Throwable throwable) {
        super(throwable);
    }
}
