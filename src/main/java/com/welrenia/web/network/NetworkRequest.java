package com.welrenia.web.network;

import com.welrenia.util.LogUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class NetworkRequest<T extends BaseResponse2> {

    /**
     * Http method
     */
    public enum HttpMethod {
        GET(0), POST(1), DELETE(3);

        HttpMethod(final int code) {
            this.code = code;
        }

        private final int code;

        public int getCode() {
            return code;
        }
    }

    /**
     * Interface for success callback, parse network responses to entities
     * defined in beans.
     */
    public static interface ResponseCallback<T> extends NetworkRequestManager.CancelCallback {
        /**
         * The parameter is the object which is parsed from the response String.
         */
        public void onResponse(final String uuid, final T response);
    }

    private final ResponseCallback<T> callback;

    public NetworkRequest(final Class<T> clz, final ResponseCallback<T> callback) {
        if (callback == null && clz == null) {
            LogUtil.errorFormatted(logTag, "callback is null");
            throw new RuntimeException();
        }

        this.callback = callback;
    }

    public final ResponseCallback<T> getCallback() {
        return callback;
    }

    public boolean shouldCache() {
        return true;
    }

    /**
     * Body content: null if this request has no content
     */
    public JSONObject getJsonBody() {
        return null;
    }

    /**
     * Http stuff: method, url, params
     */
    abstract public HttpMethod getMethod();

    abstract public String getUrl();

    abstract public List<BasicNameValuePair> getParams();

    private static final Class<?> logTag = NetworkRequest.class;

    public abstract T parseResponse(final JSONObject json);
}
