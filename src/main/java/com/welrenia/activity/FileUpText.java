/*
 * Screen with two text buttons that send a fixed file from device storage to the server in two
 * ways. The first posts the file itself as a multipart upload with the loopj AsyncHttpClient and
 * only logs the outcome. The second reads the file's whole content as UTF-8 text and sends it as
 * the postBarId field through ResultService, the request class the other screens use. initData
 * also reads the names at the root of the app's assets into fileNames.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class FileUpText extends BaseActivity {

    private String TAG = FileUpText.class.getSimpleName();// 标识符
    /**
     * Set in initData from the activity's assets.
     */
    AssetManager assetManager = null;
    /**
     * Names at the root of the assets; stays null if listing throws.
     */
    String[] fileNames=null;
 
    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        PKMApplication application = (PKMApplication) getApplication();
        application.addActivity(this);
        super.onStart();
        
    }

    @Override
    public void initData() {
        addContentLayout(R.layout.activity_fileuptext);

        TextView fileuptext1 = (TextView) findContentView(R.id.fileuptext1);
        TextView fileuptext2 = (TextView) findContentView(R.id.fileuptext2);
        fileuptext1.setOnClickListener(this);
        fileuptext2.setOnClickListener(this);
        assetManager = this.getAssets();
        try {
            // An empty path lists the top level of the assets folder.
            fileNames = assetManager.list("");
        } catch (IOException e) {
          e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fileuptext1:
                // The upload URL is built from ServerConfig.defaultBaseUrl over plain http.
                String url = "http://" + ServerConfig.defaultBaseUrl + "/file/file_uploadFile";
                String path = "/storage/emulated/0/Camera/gps_stats.txt";
                uploadFile(url, path);
                break;
            case R.id.fileuptext2:
                String url2 = "http://" + ServerConfig.defaultBaseUrl + "/post/post_getPostList";
                String path2 = "/storage/emulated/0/Camera/gps_stats.txt";
                fetchPostListFromFile(url2, path2);
                break;
            default:
                break;
        }
    }

    public void uploadFile(String url, String path) {
        Log.d(TAG, path);
        AsyncHttpClient client = new AsyncHttpClient();
        // Multipart form with the file under "file" and a fixed name under "fileName".
        RequestParams params = new RequestParams();
        File myFile = null;
        try {
            myFile = new File(path);
            myFile.exists();
            params.put("file", myFile);
            params.put("fileName", "gps_stats.txt");
            // The request runs asynchronously; the handler callbacks only log the start, the
            // success with the JSON body, and the failure.
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // 开始上传
                    super.onStart();
                    Log.d(TAG, "开始上传");
                }

                @Override
                @Deprecated
                public void onSuccess(String result) {
                    // 上传成功返回json数据
                    super.onSuccess(result);
                    Log.d(TAG, "上传成功");
                    Log.d(TAG, result);
                }

                @Override
                @Deprecated
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    Log.d(TAG, "上传失败");
                }
            });
        } catch (Exception e) {
            // Any exception while building the request, such as FileNotFoundException from put
            // when the path has no file, is printed and the post is not made.
            e.printStackTrace();
        }
        client.cancelRequests(this, true);
    }

    // 测试上传数据用
    public void fetchPostListFromFile(String url, String filePath) {
        File file = new File(filePath);
        // local file exists. parse it
        if (file.exists()) {
            String str = null;
            try {
                FileInputStream fin = new FileInputStream(file);
                // The buffer is sized from available(), filled by one read and decoded as UTF-8.
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                str = EncodingUtils.getString(buffer, "UTF-8");
                fin.close();
            } catch (FileNotFoundException e) {
                // If reading throws, str stays null and the request below still goes out with that
                // value.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
             final List<BasicNameValuePair> names = new ArrayList<BasicNameValuePair>();
             // The file's text becomes the postBarId field of the post-list call.
             names.add(new BasicNameValuePair("postBarId",str));
            ResultService rs = new ResultService(new ServiceCallback() {

                @Override
                public void onSuccess(Object object) {
                    // On a reply, hiding the progress bar is the only visible effect.
                    hideProgressBar();
                    ResultDataBean postBeanrResult=(ResultDataBean)object;
                    postBeanrResult.getReturn_code();
                }
                @Override
                public void onError() {
                    PKMApplication.showToast("网络连接异常！", getApplicationContext());
                }
            }, "/post/post_getPostList", HttpMethod.POST, names);
            rs.execute();
            // The request is added to BaseActivity's pending-request list once execute has started
            // it.
            getPendingRequests().add(rs);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page timing is paired with onResume under TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onLeaveScreen() {
    }
}
