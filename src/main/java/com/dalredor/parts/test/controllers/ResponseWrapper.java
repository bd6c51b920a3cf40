/*
 * Pairs a response body reader with its HTTP status code; both fields are public and set by the
 * constructor.
 */
package com.dalredor.parts.test.controllers;

import java.io.InputStreamReader;

public class ResponseWrapper {
    public InputStreamReader reader;
    public int code;

    public ResponseWrapper(InputStreamReader reader, int code) {
        this.reader = reader;
        this.code = code;
    }
}
