/*
 * Volley JSON-object request that adds per-request headers and an optional fixed cache lifetime on
 * top of JsonObjectRequest. parseNetworkResponse decodes the body into a JSONObject. It builds the
 * cache entry from the HTTP headers, or from CacheHeaderParser with the given lifetime when
 * setCacheTtl was called with another value.
 */
package com.welrenia.web.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends JsonObjectRequest {
    /**
     * NO_TTL (-1) keeps Volley's header-driven caching; any other value is a lifetime in seconds.
     */
    private long cacheTtl = CacheConstants.NO_TTL;
    private Map<String, String> extraHeaders;

	public JsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	
    /**
     * The single JsonListener serves as both the success and the error listener.
     */
    public JsonRequest(int method, String url, JSONObject jsonRequest,
            JsonListener<JSONObject> listener) {
		super(method, url, jsonRequest, listener, listener);
	}

	/**
	 * With no method given, JsonObjectRequest uses POST when the body is non-null and GET when it
	 * is null.
	 */
	public JsonRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}
	

	public JsonRequest(String url, JSONObject jsonRequest,
			JsonListener<JSONObject> listener) {
		super(url, jsonRequest, listener, listener);
	}


    /**
     * Returns the cache time-to-live in seconds.
     */
    public long getCacheTtl() {
        return cacheTtl;
    }

    /**
     * Returns this so calls can be chained. For example, 60 makes the cache entry expire 60,000 ms
     * after the response is parsed.
     */
    public JsonRequest setCacheTtl(final long ttl) {
        cacheTtl = ttl;
        return this;
    }

    /**
     * Adds the extra headers to the default ones.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (extraHeaders == null) {
            return super.getHeaders();
        } else {
            final Map<String, String> headers = new HashMap<String, String>();
            // Extra headers are put last, so on a name clash they override the default value; each
            // call builds a new map.
            headers.putAll(super.getHeaders());
            headers.putAll(extraHeaders);
            return headers;
        }
    }

    /**
     * The header map is created lazily, so getHeaders adds nothing until a header is set.
     */
    public JsonRequest addHeader(final String name, final String value) {
        if (extraHeaders == null) {
            extraHeaders = new HashMap<String, String>();
        }
        extraHeaders.put(name, value);
        return this;
    }

    public JsonRequest addHeaders(final Map<String, String> headers) {
        if (extraHeaders == null) {
            extraHeaders = new HashMap<String, String>();
        }
        extraHeaders.putAll(headers);
        return this;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
        try {
            // The bytes are decoded with the charset named in the response's Content-Type header.
            final String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            final Cache.Entry entry =
                    cacheTtl != CacheConstants.NO_TTL ?
                            CacheHeaderParser.parseCacheHeadersWithTtl(response, cacheTtl)
                            : HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(new JSONObject(json), entry);
        } catch (final UnsupportedEncodingException e) {
            // An unsupported charset, or a body that is not a JSON object, becomes a ParseError,
            // which goes to the error listener.
            return Response.error(new ParseError(e));
        } catch (final JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Query parameters kept with the request and returned unchanged by getQueryParams.
     */
    private List<BasicNameValuePair> params;

    public List<BasicNameValuePair> getQueryParams() {
        return params;
    }

    public void setQueryParams(List<BasicNameValuePair> params) {
        this.params = params;
    }
}
