package com.welrenia.web.network.custom_volley;

import com.android.volley.Response;

/**
 * Receives both the response and the error of a request.
 *
 * @param <T> the response type
 */
public interface VolleyListener<T> extends Response.Listener<T>, Response.ErrorListener{

}
