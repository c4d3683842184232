/*
 * Describes a chainable request builder. Calls that set URL path segments, query arguments, a JSON
 * or raw body, headers, method and host each return the builder. The request then runs either
 * asynchronously, reporting to a RequestListener, or synchronously, returning an IntKeyEntry of
 * status and result. Overloads without a success list leave the set of success codes to the
 * implementer.
 */
package com.solrinia.statics.http;

import java.lang.reflect.Type;
import java.util.Comparator;

public interface IRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public static final String UTF_8 = "utf-8";

    /**
     * 添加url中/后的字段
     * @param args
     * @return
     */
    public IRequest addUrlArgument(String args);

    /**
     * 添加非json格式的key-value,参数
     * @param key
     * @param value
     * @return
     */
    public <T> IRequest addArgument(String key, T value);

    /**
     * json格式的key-value。
     * @param key
     * @param value
     * @param <T>
     * @return
     */
    public <T> IRequest addJSONParam(String key, T value);

    /**
     * Unlike the other builder methods, this one returns the concrete RequestBase rather than
     * IRequest.
     */
    public <T> RequestBase addJSONArrayParam(T value);

    public IRequest setHostURL(String hostURL);

    public IRequest setBody(String body);

    public IRequest setContentType(String contentType);

    public void abortRequest();

    public IRequest addHeader(String name, String value);

    public IRequest setMethod(HttpMethod method);

    public IRequest setComparator(Comparator<IRequest> comparator);

    public <T> void execute(Type typeOfT, Object tag, RequestListener<T> listener);

    public <T> IntKeyEntry<T> executeSync(Type typeOfT);

    public void reset();

    public IRequest setWithSession(boolean withSession);

    public <T> void execute(int[] successStatusCodes, Type typeOfT, Object tag, RequestListener<T> listener);

    public <T> IntKeyEntry<T> executeSync(int[] successStatusCodes, Type typeOfT);

}
