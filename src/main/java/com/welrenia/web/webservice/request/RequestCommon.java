/*
 * A single general request class configured through its constructor with a URL, a method and a
 * parameter list. The overrides give these values back to NetworkRequest. decode turns the
 * response JSON into a ResultDataBean.
 */
package com.welrenia.web.webservice.request;

import com.google.gson.Gson;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 요기서는 수많은 리퀘스트클래스가 필요할거라고 예상되어 외부에서 클래스를 계속 만들어야하는 문제를 해결하기위하여
 * 베이스 리퀘스트 클래스로 구성
 */
public class RequestCommon extends NetworkRequest<ResultDataBean>{
	
	RequestMethod mRequestMethod;
	String mUrl;
	List<BasicNameValuePair> mList;
	public RequestCommon(NetworkRequestCallback<ResultDataBean> listener,String strUrl, RequestMethod requestMethod, List<BasicNameValuePair> list) {
		super(ResultDataBean.class, listener);
		mList = list;
		mRequestMethod = requestMethod;
		mUrl = strUrl;
	}

	@Override
	public RequestMethod getMethod() {
		return mRequestMethod;
	}

	@Override
	public String getUrlPath() {
		return mUrl;
	}

	@Override
	public List<BasicNameValuePair> getParameters() {
		return mList;
	}

	@Override
	public ResultDataBean decode(JSONObject json) {	
		Gson gson =  new Gson();
		// Gson works on text, so the JSONObject is first turned into its string form and then
		// mapped onto the fields of ResultDataBean.
		final ResultDataBean  result = gson.fromJson(json.toString(), ResultDataBean.class);
		return result;
	}

}
