/*
 * A JSON object request that adds caller-supplied headers on top of the base request headers and,
 * once a TTL in seconds has been set, builds its cache entry with a fixed expiry instead of
 * reading the server's cache headers. The setters return this, so calls can be chained before the
 * request is queued. Constructors that take a VolleyListener pass the same object as both the
 * success listener and the error listener.
 */
package com.welrenia.web.network.custom_volley;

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

public class JsonObjectRequestWithCache extends JsonObjectRequest {

	/**
	 * Stays null until addHeader or addHeaders is first called, so requests without their own
	 * headers build no extra map.
	 */
	private Map<String, String> mOwnHeaderMap;
	/**
	 * 캐시만료기능 변수 
	 */
	private long mTtlSecond = VolleyTtl.TTL_DEFAULT;
	private List<BasicNameValuePair> list;
	
	public JsonObjectRequestWithCache(int method, String url,
			JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	/**
	 * A VolleyListener implements both listener interfaces, so one object receives both the parsed
	 * response and the error.
	 */
	public JsonObjectRequestWithCache(int method, String url,
			JSONObject jsonRequest, VolleyListener<JSONObject> listener) {
		super(method, url, jsonRequest, listener, listener);
	}

	public JsonObjectRequestWithCache(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public JsonObjectRequestWithCache(String url, JSONObject jsonRequest,
			VolleyListener<JSONObject> listener) {
		super(url, jsonRequest, listener, listener);
	}

	/**
	 * 캐시만료시간에 대한 값을 리턴
	 */
	public long getTtlSecond() {
		return mTtlSecond;
	}

	/**
	 * ttlSecond 이만큼의 시간 이후로 캐시만로딜 값을 설정하는 함수
	 * @param ttlSecond
	 */
	public JsonObjectRequestWithCache setTtlSecond(long ttlSecond) {
		// Any value other than TTL_DEFAULT (-1) makes parseNetworkResponse use a fixed expiry. For
		// example, 60 gives ttl and softTtl 60 * 1000 = 60000 ms after the time the response is
		// parsed.
		this.mTtlSecond = ttlSecond;
		return this;
	}

	/**
	 * 헤더값을 반환하는 함수
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> retMap;

		// With no own headers, the base map is returned as it is. Otherwise a new map is filled,
		// and own headers are added last so they replace base headers with the same key.
		if (mOwnHeaderMap == null) {
			retMap = super.getHeaders();
		} else {
			retMap = new HashMap<String, String>();
			retMap.putAll(super.getHeaders());
			retMap.putAll(mOwnHeaderMap);
		}

		return retMap;
	}

	/**
	 * 리퀘스트 헤더에 입력값 정보를 입력하는 함수 
	 */
	public JsonObjectRequestWithCache addHeader(String key, String value) {

		if (mOwnHeaderMap == null) {
			mOwnHeaderMap = new HashMap<String, String>();
		}

		mOwnHeaderMap.put(key, value);
		return this;
	}

	/**
	 * 리퀘스트 헤더에 map 형식으로 입력받은 정보를 입력하는 함수
	 */
	public JsonObjectRequestWithCache addHeaders(Map<String, String> map) {

		if (mOwnHeaderMap == null) {
			mOwnHeaderMap = new HashMap<String, String>();
		}

		// For a key that is already present, the value from the map passed in replaces the stored
		// one.
		mOwnHeaderMap.putAll(map);

		return this;
	}

	/**
	 *  캐시만료기능 변수 만큼의 시간을 네트워크 리스폰스에서 추출하는 
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> ret;
		try {
			// Decodes the body with the charset that HttpHeaderParser reads from the response
			// headers.
			String jsonString = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Cache.Entry en;
			// TTL_DEFAULT means no TTL was set, so the standard server-header parsing decides
			// expiry. Any other value, including 0, is passed on as seconds from now.
			if (mTtlSecond != VolleyTtl.TTL_DEFAULT) {
				en = HttpHeaderParserCacheControl.parseCacheHeaders(response,
						mTtlSecond);
			} else {
				en = HttpHeaderParser.parseCacheHeaders(response);
			}
			ret = Response.success(new JSONObject(jsonString), en);
		} catch (UnsupportedEncodingException e) {
			// Both a bad charset and malformed JSON are delivered as a ParseError instead of a
			// result.
			ret = Response.error(new ParseError(e));
		} catch (JSONException e) {
			ret = Response.error(new ParseError(e));
		}
		return ret;
	}

	public List<BasicNameValuePair> getList() {
		return list;
	}

	public void setList(List<BasicNameValuePair> list) {
		this.list = list;
	}

	
}
