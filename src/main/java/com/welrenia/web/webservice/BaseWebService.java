/*
 * A base for web service calls. It keeps the listener that receives a result object or an error
 * signal, and a string that subclasses store after executing. getService chooses one of two
 * service names from the adult flag.
 */
package com.welrenia.web.webservice;

public abstract class BaseWebService {

    private final static String SERVICE_GENERAL = "ttv";
    private final static String SERVICE_ADULT = "ttv_sexy";

    private String mUUID = null;
    
    protected BaseWebServiceListener mListener;

    public BaseWebService(BaseWebServiceListener listener) {
        mListener = listener;
    }

    public interface BaseWebServiceListener {
        public void onComplete(Object result);
        public void onError();
    }

    public abstract String executeAPI();

    protected String getService(boolean adult) {
        return (adult) ? SERVICE_ADULT : SERVICE_GENERAL;
    }

	public String getmUUID() {
		return mUUID;
	}

	public void setmUUID(String mId) {
		this.mUUID = mId;
	}

}
