package com.dalredor.parts.test.controllers;

/**
 * Failure callback of the catalog downloads.
 */
public interface ApiErrorResponseListener {
    void onErrorResponse(String reason);

    void onCancelled();
}
