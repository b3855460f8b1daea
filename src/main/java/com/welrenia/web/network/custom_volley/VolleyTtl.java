/*
 * Holds the "no TTL set" marker and the millisecond-per-second factor.
 */
package com.welrenia.web.network.custom_volley;

public interface VolleyTtl {
	public static final long TTL_DEFAULT = -1;
	//milliseconds per second
	public static final long MSEC_PER_SEC = 1000;
}
