package com.elrera.bbbsp.okHttpUtils;

/**
 * A failed request: the server's message for a nonzero code, or a network or data error.
 */
public class HttpCustomException extends Exception {

    public HttpCustomException(String message) {
        super(message);
    }
}
