/*
 * Abstract base for services that run one piece of work in execute(), keep a string result in
 * responseData and report back through a ServiceCallback, whose onSuccess or onError the
 * subclasses call.
 */
package com.welrenia.web.webservice;

/**
 * 基础网络访问服务处理类,定义了执行业务的返回code和data,回调接口等.
 * 
 */
public abstract class BaseService {
	
	private static final String SEXY_PREFIX = "ttv_sexy";

	private static final String PREFIX = "ttv";

	private String responseData = null;	
	
	protected ServiceCallback  callback;
	
	public BaseService(ServiceCallback callback){
		this.callback = callback;
	}
	
	/**
	 * Picks one of the two prefix constants by the flag.
	 */
	protected String getPrefix(boolean isSecurity) {
		if (isSecurity) {
			return SEXY_PREFIX;
		}
		return PREFIX;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	
	/**
	 * 执行抽象业务接口
	 */
	public abstract String execute();
	
	public interface ServiceCallback {

		public void onError();

		public void onSuccess(Object response);

	}

}
