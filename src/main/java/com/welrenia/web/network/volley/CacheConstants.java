/*
 * Sentinel for an unset cache lifetime, and the seconds-to-milliseconds factor.
 */
package com.welrenia.web.network.volley;

public interface CacheConstants {
    long NO_TTL = -1;
    long MILLIS_PER_SECOND = 1000;
}
