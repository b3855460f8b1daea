package com.welrenia.web.network.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Variant of {@link com.android.volley.toolbox.HttpHeaderParser} that builds cache entries
 * with a fixed time-to-live.
 */
public class CacheHeaderParser extends HttpHeaderParser {

    /**
     * Extracts a {@link com.android.volley.Cache.Entry} from a {@link NetworkResponse}
     *
     * @param response The network response to parse headers from
     * @param ttl time-to-live of the entry in seconds
     * @return a cache entry for the given response
     */
    public static Cache.Entry parseCacheHeadersWithTtl(
            final NetworkResponse response, final long ttl) {
        final Cache.Entry entry = new Cache.Entry();
        final long now = System.currentTimeMillis();

        entry.softTtl = ttl * CacheConstants.MILLIS_PER_SECOND + now;
        entry.ttl = now + ttl * CacheConstants.MILLIS_PER_SECOND;

        final String headerValue = response.headers.get("Date");
        entry.serverDate = headerValue != null ? parseDateAsEpoch(headerValue) : 0L;
        entry.etag = response.headers.get("ETag");
        entry.responseHeaders = response.headers;
        entry.data = response.data;

        return entry;
    }
}
