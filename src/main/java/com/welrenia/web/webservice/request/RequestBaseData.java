/*
 * Holds a request path and a list of name-value parameters. Both stay null until their setters are
 * called, and the getters return them unchanged.
 */
package com.welrenia.web.webservice.request;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RequestBaseData {
	 private String mRequestPath = null;
	 private List<BasicNameValuePair> mParams = null;
    
    public String getrequestpath() {
        return mRequestPath;
    }
    
    public void setrequest_path(String mRequest_path) {
        this.mRequestPath = mRequest_path;
    }
    
    public List<BasicNameValuePair> getParams() {
		return mParams;
	}

	public void setParams(List<BasicNameValuePair> mParams) {
		this.mParams = mParams;
	}

}
