/*
 * Callback interface that receives one asynchronous result of type T.
 */
package com.transsion.athena.data;

public interface DataCallback<T> {
    void onResult(T result);
}
