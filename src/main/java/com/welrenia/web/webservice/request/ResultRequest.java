/*
 * NetworkRequest that carries a caller-supplied path, method and params and maps the JSON response
 * onto a ResultDataBean with Gson. NetworkRequestManager reads those three values to build the URL
 * and calls parseResponse with the response body.
 */
package com.welrenia.web.webservice.request;

import com.google.gson.Gson;
import com.welrenia.web.network.BaseResponse2;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 网络请求,响应解析为ResultDataBean
 */
public class ResultRequest extends NetworkRequest {

    List<BasicNameValuePair> params;
    HttpMethod method;
    String url;

    @Override
    public BaseResponse2 parseResponse(JSONObject json) {
        return parseResult(json);
    }

    public ResultRequest(ResponseCallback<ResultDataBean> callback,
                         String url, HttpMethod method,
                         List<BasicNameValuePair> params) {
        super(ResultDataBean.class, callback);
        this.params = params;
        this.method = method;
        this.url = url;
    }

    @Override
    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public List<BasicNameValuePair> getParams() {
        return params;
    }

    /**
     * Gson fills the bean fields whose names match JSON keys, reading the object's string form; a
     * new Gson is created on each call.
     */
    public ResultDataBean parseResult(JSONObject json) {
        final Gson gson = new Gson();
        ResultDataBean resultBean = gson.fromJson(json.toString(),
                ResultDataBean.class);

        return resultBean;
    }


}
