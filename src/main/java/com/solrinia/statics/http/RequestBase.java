/*
 * Builds one HTTP request and runs it through the shared ICommunicator. addUrlArgument and
 * addArgument grow mUrl from the host URL, and the body comes from JSON params, a JSON array or
 * setBody. getRequestUrl and getJSONParamsStr cache their first result. Changes made after a
 * request was executed, compared or printed are therefore not seen until reset or setHostURL
 * clears the caches. execute runs executeSync on the default thread pool and hands the result to
 * the listener through CommunicatorManager.executeInMainThread.
 */
package com.solrinia.statics.http;

import android.net.Uri;
import android.text.TextUtils;

import com.solrinia.statics.helper.ThreadPoolManager;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBase implements IRequest {

    private StringBuilder mUrl;

    private HttpMethod mMethod;

    private Map<String, String> mHeaderMap;

    /**
     * Caches whether mUrl already has a '?', so addArgument uses '?' for the first query argument
     * and '&' after that.
     */
    private boolean mIsContainQuestion;

    private JSONObject mJSONParams;

    private JSONArray mJSONArrayParam;

    /**
     * True once mJSONParamsStr has been computed, even when the result was null, so a null result
     * is cached too.
     */
    private boolean mHasJSONParamsToStr;

    private String mJSONParamsStr;

    private String mRequestUrl;

    private String mBody;

    private String mContentType;

    private boolean mWithSession;

    private String mHostUrl;

    private Comparator<IRequest> mComparator;

    public RequestBase(String hostURL) {
        this(HttpMethod.GET, hostURL);
    }

    /**
     * setHostURL runs reset, which builds mUrl from hostURL; a null hostURL makes the
     * StringBuilder constructor throw NullPointerException.
     */
    public RequestBase(HttpMethod method, String hostURL) {
        mMethod = method;
        setHostURL(hostURL);
        mWithSession = true;
    }

    @Override
    public RequestBase addUrlArgument(String args) {
        // Appends to the end of the URL, so call it before addArgument. Host "/api" with
        // addArgument("a", 1) and then addUrlArgument("x") gives "/api?a=1/x".
        mUrl.append('/').append(args);
        return this;
    }

    /**
     * url 没有字段，则需要“？”
     * 有字段 ，则需要&拼接
     * key-value以=关联
     * 
     * @param key
     * @param value
     * @param <T>
     * @return
     */
    @Override
    public <T> RequestBase addArgument(String key, T value) {
        // Values are percent-encoded; keys are appended as given.
        if (!isContainQuestion()) {
            mUrl.append('?');
            mIsContainQuestion = true;
        } else {
            mUrl.append('&');
        }
        // String.valueOf turns a null value into the text "null". Example: on "/p?x=1", key k with
        // value "a b" gives "/p?x=1&k=a%20b".
        mUrl.append(key).append('=').append(Uri.encode(String.valueOf(value)));
        return this;
    }

    /**
     * Json格式的key-value
     * @param key
     * @param value
     * @param <T>
     * @return
     */
    @Override
    public <T> RequestBase addJSONParam(String key, T value) {
        if (mJSONParams == null) {
            mJSONParams = new JSONObject();
        }
        try {
            // A null value removes the key. A null key or a NaN or infinite number throws; that
            // error is only printed and the pair is left out.
            mJSONParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getJSONParamsStr() {
        if (mHasJSONParamsToStr) {
            return mJSONParamsStr;
        }
        // The JSON object wins when both it and the array are set. addJSONParam("a", 1) plus
        // addJSONArrayParam(2) gives the body {"a":1}.
        mJSONParamsStr = (mJSONParams != null) ? mJSONParams.toString() : (mJSONArrayParam != null) ? mJSONArrayParam
                .toString() : null;
        mHasJSONParamsToStr = true;
        return mJSONParamsStr;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    protected String getRequestUrl() {
        if (mRequestUrl != null) {
            return mRequestUrl;
        }
        // Computed once. Later addArgument or addUrlArgument calls change mUrl but not this cached
        // string until reset.
        mRequestUrl = (mUrl != null) ? mUrl.toString() : null;
        return mRequestUrl;
    }

    @Override
    public <T> RequestBase addJSONArrayParam(T value) {
        if (mJSONArrayParam == null) {
            mJSONArrayParam = new JSONArray();
        }
        mJSONArrayParam.put(value);
        return this;
    }

    @Override
    public RequestBase setHostURL(String hostURL) {
        mHostUrl = hostURL;
        // reset discards every argument, header, body and content type added so far, so set the
        // host first.
        reset();
        return this;
    }

    @Override
    public RequestBase setContentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    @Override
    public RequestBase setBody(String body) {
        mBody = body;
        return this;
    }

    @Override
    public RequestBase setComparator(Comparator<IRequest> comparator) {
        mComparator = comparator;
        return this;
    }

    @Override
    public <T> void execute(final Type typeOfT, final Object tag, final RequestListener<T> listener) {
        execute(ICommunicator.STATUS_CODE_DEFAULT_SUCCESS, typeOfT, tag, listener);
    }
    
    @Override
    public <T> void execute(final int[] successStatusCodes, final Type typeOfT, final Object tag, final RequestListener<T> listener) {
        
        // The listener is called only after the request finishes on the pool thread. A null
        // listener still sends the request but drops the result.
        ThreadPoolManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {

                final IntKeyEntry<T> entry = executeSync(successStatusCodes, typeOfT);

                CommunicatorManager.getInstance().executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(null != listener){
                            listener.onResponse(entry.getKey(), entry.getValue(), tag);
                        }
                    }
                });
            }
        });
    
    }
    
    @Override
    public <T> IntKeyEntry<T> executeSync(Type typeOfT) {
        return executeSync(ICommunicator.STATUS_CODE_DEFAULT_SUCCESS, typeOfT);
    }

    @Override
    public <T> IntKeyEntry<T> executeSync(int[] successStatusCodes, Type typeOfT) {
        IntKeyEntry<?> entry = executeFinal(successStatusCodes);
        // No parsing is needed for String results, since communicate already yields the response
        // text.
        if (typeOfT == null || typeOfT == String.class) {
            return (IntKeyEntry<T>) entry;
        }
        String value = (String) entry.getValue();
        if (!TextUtils.isEmpty(value)) {
            T result = parseFromJson(value, typeOfT);
            // parseFromJson returns null in this class. In that case the raw entry is returned,
            // and its value is still a String.
            if(result == null) {
                return (IntKeyEntry<T>) entry;
            } else {
                return new IntKeyEntry<T>(entry.getKey(), result);
            }
        } else {
            // An empty or null body keeps the status but gives a null value.
            return new IntKeyEntry<T>(entry.getKey(), null);
        }
    }

    protected IntKeyEntry<?> executeFinal(int[] successStatusCodes) {
        String targetBody;
        String contentType;
        String jsonParams = getJSONParamsStr();
        // Order of choice is the JSON text as application/json, else mBody as text/plain. An
        // explicit setContentType overrides either type.
        if (jsonParams != null) {
            targetBody = jsonParams;
            contentType = "application/json";
        } else {
            targetBody = mBody;
            contentType = "text/plain";
        }
        if (!TextUtils.isEmpty(mContentType)) {
            contentType = mContentType;
        }
        if (mHeaderMap == null) {
            mHeaderMap = new HashMap<String, String>();
        }
        // Written last, so it overwrites any Content-Type set earlier through addHeader. The same
        // map is reused and changed on each execution.
        mHeaderMap.put("Content-Type", TextUtils.isEmpty(mContentType) ? contentType : mContentType);
        return getCommunicator().communicate(getRequestUrl(), mMethod.name(), mHeaderMap, targetBody, successStatusCodes);
    }

    protected ICommunicator getCommunicator() {
        // Requires CommunicatorManager.init to have run first; otherwise getInstance is null and
        // this throws NullPointerException.
        return CommunicatorManager.getInstance().getDefaultCommunicator();
    }

    protected <T> T parseFromJson(String json, Type typeOfT) {
        // executeSync treats this null as a failed parse.
        return null;
    }

    @Override
    public void abortRequest() {
    }

    @Override
    public synchronized RequestBase addHeader(String name, String value) {
        if (mHeaderMap == null) {
            mHeaderMap = new HashMap<String, String>();
        }
        mHeaderMap.put(name, value);
        return this;
    }

    @Override
    public synchronized RequestBase setMethod(HttpMethod method) {
        mMethod = method;
        return this;
    }

    @Override
    public synchronized RequestBase setWithSession(boolean withSession) {
        mWithSession = withSession;
        return this;
    }

    @Override
    public synchronized void reset() {
        // Rebuilds the URL from the host and clears the caches, so the next getRequestUrl and
        // getJSONParamsStr recompute. The header map is emptied rather than dropped, and the
        // method and comparator are kept.
        mUrl = new StringBuilder(mHostUrl);
        mIsContainQuestion = false;
        if (mHeaderMap != null) {
            mHeaderMap.clear();
        }
        mJSONParams = null;
        mJSONArrayParam = null;
        mBody = null;
        mContentType = null;
        mHasJSONParamsToStr = false;
        mJSONParamsStr = null;
        mRequestUrl = null;
        mWithSession = true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RequestBase)) {
            return false;
        }
        RequestBase request = (RequestBase) o;

        // A set comparator alone decides equality, ignoring URL, method and body.
        if(mComparator != null) {
            return (mComparator.compare(this, request) == 0);
        }

        // Calling getRequestUrl and getJSONParamsStr here fills the caches of both requests,
        // fixing their URL and JSON text until reset.
        return (!TextUtils.equals(getRequestUrl(), request.getRequestUrl())) ? false :
                (mMethod != request.mMethod) ? false :
                        TextUtils.equals(getJSONParamsStr(), request.getJSONParamsStr()) &&
                                TextUtils.equals(mContentType, request.mContentType) &&
                                TextUtils.equals(mBody, request.mBody);

    }

    private boolean isContainQuestion() {
        if (mIsContainQuestion) {
            return true;
        }
        // Uses > 0, so a '?' at index 0 does not count. Once true, the answer stays cached until
        // reset.
        mIsContainQuestion = mUrl.indexOf("?") > 0;
        return mIsContainQuestion;
    }

    public String toString() {
        return getRequestUrl();
    }

}
