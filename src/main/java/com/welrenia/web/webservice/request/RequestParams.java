/*
 * Mutable holder pairing a URL with its query parameters; both stay null until set.
 */
package com.welrenia.web.webservice.request;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

    private String url;
    /**
     * The same name-value pair type that NetworkRequest.getParams returns and buildUrl encodes.
     */
    private List<BasicNameValuePair> params;

    public RequestParams() {
        this.url = null;
        this.params = null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<BasicNameValuePair> getParams() {
        return params;
    }

    public void setParams(List<BasicNameValuePair> params) {
        this.params = params;
    }
}
