/*
 * Callback type that takes a finished request's ApiResponse in its single method.
 */
package com.dalredor.parts.test.controllers;

public interface ResponseHandler {
    void handleResponse(ApiResponse apiResponse);
}
