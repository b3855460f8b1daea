/*
 * Sends JSON HTTP requests through one shared Volley queue and tracks each in-flight request under
 * a random UUID so it can be cancelled. Callers first create the singleton with
 * getInstance(Context), which builds the disk-cached queue and an image loader on top of it;
 * getInstance() and requireInstance() throw until then. sendRequest turns a NetworkRequest into a
 * JsonRequest, queues it, records it in pendingRequests and returns the UUID. Volley's listeners
 * then remove the entry and pass either the parsed object or a failure (onCancelled with false) to
 * the request's callback. cancelRequest removes the entry itself and reports onCancelled with
 * true.
 */
package com.welrenia.web.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.volley.JsonRequest;
import com.welrenia.web.network.volley.VolleyFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class NetworkRequestManager {
    /**
     * Disk cache limit handed to VolleyFactory: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024; // 10M

    private static final Class<?> TAG = NetworkRequestManager.class;

    // SIngleton implementation
    // ===========================================================
    private static NetworkRequestManager instance;

    public static synchronized NetworkRequestManager getInstance(final Context context) {
        // Only the first call builds the manager; the context passed in any later call is ignored.
        if (instance == null) {
            instance = new NetworkRequestManager(context);
        }

        return instance;
    }


    /**
     * The instance made by getInstance(Context); fails like requireInstance() before that.
     */
    public static NetworkRequestManager getInstance() {
        return requireInstance();
    }

    public static NetworkRequestManager requireInstance() {
        if (instance == null) {
            LogUtil.errorFormatted(TAG, "NetworkRequestManager is not initialized.");
            throw new RuntimeException();
        }
        return instance;
    }

    // ===========================================================
    private Map<String, String> headers;
    /**
     * Applied to every request: a 10,000 ms initial timeout and at most one retry.
     */
    private static final DefaultRetryPolicy DEFAULT_RETRY_POLICY =
            new DefaultRetryPolicy(10000, 1, 1.0F);

    /**
     * Posts cancel notifications onto the main thread, so onCancelled(uuid, true) runs there
     * rather than on the caller's thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context appContext;
    private RequestQueue requestQueue;
private ImageLoader imageLoader;

/**
 * The loader is built in the constructor over the same request queue, so image fetches share its
 * disk cache and network.
 */
public ImageLoader getImageLoader() {
	if (imageLoader == null) {
        LogUtil.errorFormatted(TAG, "NetworkRequestManager is not initialized.");
        throw new RuntimeException();
	}
    return imageLoader;
}

/**
     * Group pending requests by their uuids. Guarded by {@code this};
     */
    private final Map<String, Pair<Request<?>, CancelCallback>> pendingRequests =
            new ConcurrentHashMap<String, Pair<Request<?>, CancelCallback>>();

    private NetworkRequestManager(final Context context) {
        appContext = context;

        requestQueue = VolleyFactory.newRequestQueue(appContext, DISK_CACHE_SIZE);
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
    }

    // ===========================================================
    interface CancelCallback {
        public void onCancelled(final String uuid, final boolean canceledByUser);
    }

    /**
     * Cancels the pending request with the given {@code uuid}.
     */
    public synchronized boolean cancelRequest(final String uuid) {
        boolean canceled = false;
        // Null or empty ids, unknown ids and ids whose request already finished all return false.
        // Because the entry is removed here, a second cancel of the same id also returns false.
        if (!TextUtils.isEmpty(uuid)) {
            final Pair<Request<?>, CancelCallback> pending = pendingRequests.remove(uuid);
            if (pending != null) {
                // Volley does not deliver a response for a cancelled request, so the callback
                // hears only the cancellation posted below.
                pending.first.cancel();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.second.onCancelled(uuid, true);
                    }
                });
                canceled = true;
            }
        }
        return canceled;
    }

    /**
     * Called by both Volley listeners before the callback runs, so a finished request can no
     * longer be cancelled.
     */
    private synchronized void removePending(final String uuid) {
        pendingRequests.remove(uuid);
    }

    private static String buildUrl(final String baseUrl, final List<BasicNameValuePair> params) {
        final StringBuilder sb = new StringBuilder(baseUrl);
        // Appends params as a form-encoded UTF-8 query string; e.g. base ".../list" with page=2
        // and q="a b" yields ".../list?page=2&q=a+b". An empty base, or null or empty params,
        // leaves the base unchanged.
        if (!TextUtils.isEmpty(baseUrl) && params != null && !params.isEmpty()) {
            sb.append("?").append(URLEncodedUtils.format(params, "UTF-8"));
        }
        return sb.toString();
    }


    public <T extends BaseResponse2> String sendRequest(final NetworkRequest<T> request) {
        // The random UUID is both the pendingRequests key and the id callers later pass to
        // cancelRequest.
        final String uuid = UUID.randomUUID().toString();
        final int method = request.getMethod().getCode();
        final String url = buildUrl(ServerConfig.httpBaseUrl + request.getUrl(), request.getParams());
        final JSONObject body = request.getJsonBody();
        LogUtil.infoFormatted(TAG, "method:%s url:%s uuid:%s", request.getMethod(), url, uuid);

        final JsonRequest jsonRequest = new JsonRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        LogUtil.debugFormatted(TAG, "onResponse uuid:%s response:%s", uuid, response);

                        removePending(uuid);

                        T event = null;
                        // A null body is reported as a failure, onCancelled(uuid, false), the same
                        // as an error; otherwise the parsed object goes to onResponse.
                        if (response != null) {
                            event = request.parseResponse(response);
                            request.getCallback().onResponse(uuid, event);
                        } else {
                            request.getCallback().onCancelled(uuid, false);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        removePending(uuid);

                        // Network, HTTP and parse errors all reach the callback as onCancelled
                        // with canceledByUser false, which is how callers tell them apart from
                        // cancelRequest.
                        request.getCallback().onCancelled(uuid, false);
                    }
                });

        jsonRequest.setRetryPolicy(DEFAULT_RETRY_POLICY);
        // The request decides whether Volley may store and serve this response from the disk
        // cache; NetworkRequest defaults to true.
        jsonRequest.setShouldCache(request.shouldCache());

        requestQueue.add(jsonRequest);
        pendingRequests.put(uuid, new Pair<Request<?>, CancelCallback>(jsonRequest, request.getCallback()));

        return uuid;
    }
}
