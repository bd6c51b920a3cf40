package com.dalredor.parts.test.controllers;

import org.json.JSONTokener;

/**
 * Status code and body of one synchronous request; json reads the body text.
 */
public class ApiResponse {
    public int code;
    public JSONTokener json;
}
