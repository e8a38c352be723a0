/*
 * Generic Gson envelope whose data field holds the response payload.
 */
package com.bralerix.plugin.kika.model.app;

public class ResultData<T> {
    public T data;
}
