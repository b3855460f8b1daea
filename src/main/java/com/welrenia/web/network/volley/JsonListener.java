/*
 * One object that receives both Volley's success and error callbacks.
 */
package com.welrenia.web.network.volley;

import com.android.volley.Response;

public interface JsonListener<T> extends Response.ErrorListener, Response.Listener<T> {
}
