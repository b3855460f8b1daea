/*
 * Loads the server's service page in a WebView and keeps the device's latitude and longitude in
 * fields. getLocation picks a location provider, stores its last known fix and registers a
 * listener that keeps the fields updated, returning them as "latitude=longitude". It runs in
 * onCreate and again when the JsInterface registered on the page calls its retry callback.
 * onDestroy removes that listener and clears the singleton if it is this instance, and analytics
 * page tracking starts in onResume and ends in onPause.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.util.JsInterface;
import com.welrenia.util.LogUtil;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.ServerConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: ServicesFragment.java
 * @Description: 服务区的fragment，以网页加载服务页面
 */

public class ServicesFragment extends BaseFragment {
    private static ServicesFragment instance;
    private static final String TAG = ServicesFragment.class.getSimpleName();
    private Activity activity;
    private WebView webView; // 网页
    private TopBar topBar; // 头部控件
    /**
     * Both hold the last known coordinates and become 0 whenever no fix is available.
     */
    private double latitude; // 纬度
    private double longitude; // 经度
    private double accuracy;
    private double altitude;
    /**
     * At most one listener is kept registered: getLocation removes the previous one before adding
     * a new one.
     */
    private LocationListener locationListener; // 位置监听器

    /**
     * 获取单例对象
     */
    public static ServicesFragment getInstance() {
        // Lazily created; onDestroy clears it so that the next call builds a fresh fragment.
        if (instance == null) {
            instance = new ServicesFragment();
        }
        return instance;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists and relies on the activity stored in onAttach.
        getLocation();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates so the manager no longer calls into this fragment after it is destroyed.
        if (locationListener != null) {
            ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
        // Clears the shared reference only when it still points to this fragment.
        if (instance == this) {
            instance = null;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_service, null);
        return view;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView = (WebView) getView().findViewById(R.id.wv_service_webview);
        topBar = (TopBar) getView().findViewById(R.id.servicefragment_topbar);
        // 隐藏头部的内容
        topBar.setVisibility(View.GONE);
        // JavaScript is enabled before the load so that the page's scripts run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        // 加载地址
        webView.loadUrl(ServerConfig.httpBaseUrl + "service/service_servicePage");
        Log.d(TAG, "网络地址是：" + ServerConfig.httpBaseUrl + "service/service_servicePage");
        // 定义js的api的名称
        webView.addJavascriptInterface(new JsInterface(activity, new LocationRetryCallback()), "JSInterface2");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the web view is hidden and the top bar is shown with a title, so
                // the screen is not left blank.
                view.setVisibility(View.INVISIBLE);
                topBar.setVisibility(View.VISIBLE);
                topBar.getTitleTextView().setText("服务区");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    class LocationRetryCallback implements JsInterface.JsCallback {
        /**
         * Refreshes the location fields and registers a new update listener.
         */
        @Override
        public void onRetry() {
            // 重新获取用户状态及当前所在地的经纬度
            getStatus();
            getLocation();
        }
    }

    /**
     * 获取当前所在地的经纬度，以"纬度=经度"的形式返回
     */
    @JavascriptInterface
    public String getLocation() {
        LocationManager locationManager; // 定位管理器
        String contextString = Context.LOCATION_SERVICE;
        locationManager = (LocationManager) activity.getSystemService(contextString);
        Criteria criteria = new Criteria();
        // Asks for fine accuracy at low power with cost allowed; passing true to getBestProvider
        // allows only enabled providers and yields null when none fits.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(criteria, true); // 获取最合适的定位提供者
        // With no provider the stored values are returned unchanged, e.g. "0.0=0.0" if no fix was
        // ever recorded.
        if (provider == null) {
            return String.valueOf(latitude)+"="+String.valueOf(longitude);
        }
        Location local = locationManager.getLastKnownLocation(provider);
        // A null last-known fix resets both fields to 0.
        updateLocation(local);
        if (local != null) {
            LogUtil.debug(TAG, "经纬度="+local.getAltitude()+"="+local.getLongitude());
        }
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener () {
            @Override
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
            }
            @Override
            public void onProviderEnabled(String arg0) {
            }
            @Override
            public void onProviderDisabled(String arg0) {
            }
            @Override
            public void onLocationChanged(Location location) {
                updateLocation(location);
            }
        };
        // Updates are requested at most every 1000 ms with no distance threshold. The returned
        // string reflects the last known fix, not future updates, e.g. latitude 30.5 and longitude
        // 114.3 give "30.5=114.3".
        locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
        return String.valueOf(latitude)+"="+String.valueOf(longitude);
    }
    
    @JavascriptInterface
    public int getStatus(){
        // Returns the current user id held by the application.
        return PKMApplication.getCurrentUserId();
    }

    /**
     * 更新经纬度
     */
    private void updateLocation(Location local) {
        // A null location resets the fields to 0 instead of keeping the older values.
        if (local != null) {
            latitude = local.getLatitude();
            longitude = local.getLongitude();
        } else {
            latitude = 0;
            longitude = 0;
        }
    }

    @Override
    protected void initViews() {

    }

}
