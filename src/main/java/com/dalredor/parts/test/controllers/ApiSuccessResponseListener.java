package com.dalredor.parts.test.controllers;

/**
 * Success callback of the catalog downloads: the result, and progress counts along the way.
 */
public interface ApiSuccessResponseListener<T> {
    void onSuccessResponse(T data);

    void onSuccessResponseData(int current);
}
