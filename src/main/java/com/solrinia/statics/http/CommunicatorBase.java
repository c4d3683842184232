/*
 * Sends one HTTP or HTTPS request with HttpURLConnection and returns an IntKeyEntry holding the
 * status code and the response text. communicate gets a connected connection from initHttps,
 * writes the UTF-8 body if there is one, then reads the response or error stream. Failures become
 * the negative STATUS_CODE_ constants instead of being thrown. For HTTPS, initHttps installs a
 * socket factory that is built once and kept in mSSLSocketFactory. Its trust manager checks the
 * validity dates of the chain's first certificate and then defers to the platform's default trust
 * manager.
 */
package com.solrinia.statics.http;

import android.content.Context;
import android.text.TextUtils;

import com.solrinia.statics.utils.LogUtils;
import com.solrinia.statics.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;

public class CommunicatorBase implements ICommunicator {

    private static final String TAG = "StaticsAgent";

    private static final String USER_AGENT = "Android Client";

    public static final String SOURCE_ANDROID = "Android source";

    private static final String CHARSET_UTF8 = "utf-8";

    /**
     * 连接超时时间
     */
    private static final int CONNECTION_TIMEOUT = 10 * 1000;

    /**
     * socket超时时间
     */
    private static final int SO_TIMEOUT = 30 * 1000;

    private static final String COOKIE = "Authorization";

    public static final String SOURCE = "Source";

    /**
     * communicate uses these negative codes when no HTTP status was obtained. getResponseCode
     * itself returns -1 for an unparseable status line, which is the same value as
     * STATUS_CODE_ERROR_UNKNOWN.
     */
    public static final int STATUS_CODE_ERROR_UNKNOWN = -1;
    public static final int STATUS_CODE_ERROR_NETWORK = -2;
    public static final int STATUS_CODE_CONNECTION_TIMEOUT = -3;
    public static final int STATUS_CODE_SO_TIMEOUT = -4;

    private static final int HTTP_REQUEST_RETRY_TIMES = 1;

    private Context mContext;

    /**
     * Built by the first HTTPS call to initHttps and reused for every later HTTPS connection from
     * this instance.
     */
    private SSLSocketFactory mSSLSocketFactory;

    public CommunicatorBase(Context context) {
        // Passes the 10 s connect default, the 30 s read default and the default user agent to the
        // protected constructor.
        this(context, CONNECTION_TIMEOUT, SO_TIMEOUT, USER_AGENT);
    }

    protected CommunicatorBase(Context context, int connectionTimeout, int soTimeout, String userAgent) {
        mContext = context;
    }

    @SuppressWarnings("resource")
    @Override
    public <T> IntKeyEntry<T>  communicate(String url, String method, Map<String, String> headers, String body,
            int[] successStatusCodes) {
        // Starts as STATUS_CODE_ERROR_UNKNOWN so a result is always returned, never an exception.
        IntKeyEntry<T>  resultEntry = new IntKeyEntry<T>(STATUS_CODE_ERROR_UNKNOWN, null);
        HttpURLConnection http = null;
        try {
            // A null or empty body means no output stream is opened and doOutput stays false.
            boolean dooutput = !TextUtils.isEmpty(body);
            http = initHttps(url, method, headers, dooutput);
            if (dooutput) {
                OutputStream out = http.getOutputStream();
                out.write(body.getBytes(CHARSET_UTF8));
                out.flush();
                out.close();
            }

            // Sends the request if it has not been sent yet. Blocks until the status line arrives
            // or the 30 s read timeout fires.
            int httpCode = http.getResponseCode();
            LogUtils.d(TAG, "httpCode : " + httpCode);
            // getInputStream throws IOException for error status codes, so their body is read from
            // getErrorStream, which is null when the server sent none.
            InputStream is = httpCode < HttpURLConnection.HTTP_BAD_REQUEST ? http.getInputStream() : http.getErrorStream();
            if (is == null) {
                // Reached for a status of 400 or more when the server sent no body. The status is
                // kept and the value stays null.
                resultEntry.setValuePair(httpCode, null);
            } else if (containsInt(successStatusCodes, httpCode)) {
                // Example: with successStatusCodes {200, 201}, a 201 reply takes this branch and a
                // 404 takes the next one. Both branches store the body text as the value.
                long contentLength = http.getContentLength();
                resultEntry.setValuePair(httpCode, parseInputStream(is, true, contentLength));
            } else {
                resultEntry.setValuePair(httpCode, parseInputStream(is, false, -1));
            }
            if (is != null) {
                // Closed here only on the normal path. If parsing threw, disconnect in finally
                // releases the stream.
                is.close();
            }

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // This catch must stay before the IOException catch, because ConnectTimeoutException
            // is an InterruptedIOException. initHttps raises it when the connect times out.
            resultEntry.setValuePair(STATUS_CODE_CONNECTION_TIMEOUT, null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            resultEntry.setValuePair(STATUS_CODE_ERROR_NETWORK, null);
        } catch (IOException e) {
            // Every other IOException, not only read timeouts, is reported as STATUS_CODE_SO_TIMEOUT.
            e.printStackTrace();
            // This includes a MalformedURLException for a bad url, and an SSLHandshakeException
            // when the trust manager rejects the server certificate.
            resultEntry.setValuePair(STATUS_CODE_SO_TIMEOUT, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Ends here for a null successStatusCodes array in containsInt and for the checked
            // security exceptions thrown while building the TLS context.
            resultEntry.setValuePair(STATUS_CODE_ERROR_UNKNOWN, null);
        } finally {
            // Also releases the streams and the socket when writing or reading threw.
            if (http != null) {
                http.disconnect();
            }
        }
        LogUtils.d(TAG, "statusCode: %d, result: %s", resultEntry.getKey(), resultEntry.getValue());
        return resultEntry;
    }

    private HttpURLConnection initHttps(String url, String method, Map<String, String> headers, boolean dooutput)
            throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException,
            KeyStoreException {
        URL _url = new URL(url);
        HttpURLConnection http = (HttpURLConnection) _url.openConnection();
        if (http instanceof HttpsURLConnection) {
            // Only an https URL reaches this point; plain http connections never build the
            // factory.
            if (mSSLSocketFactory == null) {
                TrustManager[] tm = { new CustomX509TrustManager() };
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered.
                sslContext.init(null, tm, new SecureRandom());
                // 从上述SSLContext对象中得到SSLSocketFactory对象
                mSSLSocketFactory = sslContext.getSocketFactory();
            }
            ((HttpsURLConnection) http).setSSLSocketFactory(mSSLSocketFactory);
        }
        // Timeouts, method, headers and doOutput are all set before connect, since
        // HttpURLConnection refuses request changes once it is connected.
        http.setConnectTimeout(CONNECTION_TIMEOUT);
        http.setReadTimeout(SO_TIMEOUT);
        // An unsupported method name throws ProtocolException here, and communicate maps that to
        // STATUS_CODE_SO_TIMEOUT.
        http.setRequestMethod(method);

        // A null or empty map adds no headers. setRequestProperty replaces any earlier value for
        // the same name.
        if (null != headers && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                http.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        http.setDoOutput(dooutput);
        http.setDoInput(true);
        try {
            http.connect();
        } catch (SocketTimeoutException e) {
            // HttpURLConnection reports a connect timeout as a SocketTimeoutException.
            throw new ConnectTimeoutException(e.getMessage());
        }
        return http;
    }

    /**
     * Accepts a server chain only when its leaf certificate is within its validity dates and the
     * platform's default X509 trust manager also accepts the chain.
     */
    private static class CustomX509TrustManager implements X509TrustManager {
        // the platform's trust manager that verifies the server chain
        private final X509TrustManager mDefaultTrustManager;

        CustomX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            // The first X509TrustManager found is used. If there is none, the field stays null.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) manager;
                    break;
                }
            }
            mDefaultTrustManager = defaultTrustManager;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Any failure becomes one CertificateException, which aborts the handshake. This
            // covers an expired leaf, an empty or null chain, and a null default manager.
            try {
                chain[0].checkValidity();
                mDefaultTrustManager.checkServerTrusted(chain, authType);
            } catch (Exception e) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }
    }

    /**
     * At runtime the value is always the whole stream as a String. The cast to T is unchecked, so
     * the caller's T must accept a String.
     */
    @SuppressWarnings("unchecked")
    private static <T> T parseInputStream(InputStream inputStream, boolean success, long contentLength)
            throws IOException {
        String value = StreamUtils.parse2string(inputStream);
        return (T) value;
    }

    /**
     * Linear scan; a null array throws NullPointerException and an empty array matches nothing.
     * Example: {200, 201} with 201 returns true, and with 404 returns false.
     */
    public static boolean containsInt(int[] resources, int target) {
        for (int res : resources) {
            if (res == target) {
                return true;
            }
        }
        return false;
    }

}
