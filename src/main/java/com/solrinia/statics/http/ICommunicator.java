/*
 * Defines one call that sends a request and returns its status with a result, plus a default
 * success list holding only 200.
 */
package com.solrinia.statics.http;

import java.util.Map;

public interface ICommunicator {

    public static final int[] STATUS_CODE_DEFAULT_SUCCESS = { 200 };

    public <T> IntKeyEntry<T> communicate(String url, String method, Map<String, String> headers, String body,
            int[] successStatusCodes);

}
