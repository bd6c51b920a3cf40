/*
 * Callback that receives progress as an int percentage.
 */
package com.dalredor.parts.test.data;

public interface ICatalogProcessingListener {
    public void processingUpdate(int percent);
}
