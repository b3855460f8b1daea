package com.welrenia.web.network.custom_volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 캐시만료기능을 관리하는 캐시매니저 
 */
public class HttpHeaderParserCacheControl extends HttpHeaderParser {

    /**
     * Extracts a {@link Cache.Entry} from a {@link NetworkResponse}.
     * 캐시관련 헤더값을 세팅하는 리스폰스의 헤더값을 파싱하여 세팅하는 함수
     * @param response The network response to parse headers from
     * @param ttlSec Seconds from now until the entry expires
     * @return a cache entry for the given response
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response, long ttlSec) {
        Cache.Entry entry = new Cache.Entry();

        long now = System.currentTimeMillis(); 

        // Stale time and expiry are the same instant, and response cache headers are ignored. For
        // example, ttlSec 60 gives both fields now + 60000 ms.
        entry.softTtl = now + ttlSec * VolleyTtl.MSEC_PER_SEC;
        entry.ttl     = now + ttlSec * VolleyTtl.MSEC_PER_SEC;

        String headerValue;

        headerValue = response.headers.get("Date");
        // serverDate stays 0 when the response carries no Date header.
        entry.serverDate = headerValue != null ? parseDateAsEpoch(headerValue) : 0;
        headerValue = response.headers.get("ETag");
        entry.etag = headerValue;

        entry.responseHeaders = response.headers;
        entry.data = response.data;

        return entry;
    }
}
