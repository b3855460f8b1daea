/*
 * Runs a REST call through a RequestCommon built from a URL, method and parameters. Its callback
 * passes decoded data to the listener's onComplete, and failures to onError. executeAPI hands the
 * request to the shared NetworkRequestManager, then stores and returns the string that call gives
 * back.
 */
package com.welrenia.web.webservice;

import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.request.RequestCommon;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 기본적인 Restful webservice 를 구성하기위한 베이스 클래스
 *
 */
public class WebserviceGeneral extends BaseWebService{

	RequestCommon mRequestGeneral;
	
	public WebserviceGeneral(BaseWebServiceListener listener, String strUrl,NetworkRequest.RequestMethod requestMethod, List<BasicNameValuePair> list) {
		super(listener);
		mRequestGeneral = new RequestCommon(new NetworkRequest.NetworkRequestCallback<ResultDataBean>() {
			
			@Override
			public void onCancelOrError(String request_id, boolean canceled) {
				// A cancelled request calls neither listener method, so the listener hears
				// nothing.
				if(!canceled) {
					mListener.onError();
				}
			}
			
			@Override
			public void onReceive(String request_id, ResultDataBean data) {
				mListener.onComplete(data);
			}
		}, strUrl,requestMethod, list);		
	}

	@Override
	public String executeAPI() {
		final NetworkRequestManager manager = NetworkRequestManager.getInstance();		
		setmUUID(manager.execute(mRequestGeneral));
		return getmUUID();
	}

}
