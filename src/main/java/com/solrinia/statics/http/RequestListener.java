/*
 * Receives a request's status code, its typed result and the tag the caller passed to execute.
 */
package com.solrinia.statics.http;

public interface RequestListener<T> {

    public void onResponse(int statusCode, T result, Object tag);
}
