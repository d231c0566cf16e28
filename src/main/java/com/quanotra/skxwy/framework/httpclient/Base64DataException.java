package com.quanotra.skxwy.framework.httpclient;

import java.io.IOException;

/**
 * Signals that an {@code IOException} has occurred.
 */
public class Base64DataException extends IOException {

    /**
     * Construct a new {@code Base64DataException} with the current stack trace and the
     * specified detail message.
     *
     * @param message
     *            the detail message for this exception.
     */
    public Base64DataException(String message) {
        // As an IOException, it is caught by any handler for IOException.
        super(message);
    }
}
