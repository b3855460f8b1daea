/*
 * Wraps a ResultRequest so callers get ServiceCallback events: a parsed ResultDataBean goes to
 * onSuccess, and a failed request goes to onError. execute() sends the request through
 * NetworkRequestManager and stores the returned id as the response data, which getTag and
 * getRequest both return.
 */
package com.welrenia.web.webservice;

import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.request.ResultRequest;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求返回的结果处理
 */
public class ResultService extends BaseService {

	private final String tag = ResultService.class.getSimpleName();

	ResultRequest request;

	public ResultService(ServiceCallback callback, String url,
			NetworkRequest.HttpMethod method, List<BasicNameValuePair> params) {
		super(callback);
		request = new ResultRequest(
				new NetworkRequest.ResponseCallback<ResultDataBean>() {

					@Override
					public void onResponse(String uuid, ResultDataBean response) {
						ResultService.this.callback.onSuccess(response);
					}

					@Override
					public void onCancelled(String uuid, boolean canceledByUser) {
						// Cancellations made through cancelRequest produce no callback; only
						// failures, where the flag is false, reach onError.
						if (!canceledByUser)
							ResultService.this.callback.onError();
					}

				}, url, method, params);
	}


	@Override
	public String execute() {
		// requireInstance throws a RuntimeException unless getInstance(Context) has run first.
		String uuid = NetworkRequestManager.requireInstance()
				.sendRequest(request);
		setResponseData(uuid);
		return getResponseData();
	}

	/**
	 * The id the request is pending under (what execute() returned), which
	 * NetworkRequestManager.cancelRequest takes. Null before execute().
	 */
	public String getTag() {
		return getResponseData();
	}

	/**
	 * Same as getTag().
	 */
	public String getRequest() {
		return getResponseData();
	}
}
