/*
 * Turns a scanned code into a friendship. The constructor stores the scan result and context and
 * at once posts an add-friend request through ResultService. When the server answers with return
 * code 0, the pair is saved to the local friend table. A second request then fetches the new
 * friend's profile, which goes into the local user table and, when a RongContext instance exists,
 * into its user-info cache. Both callbacks dismiss the shared loading indicator on success and on
 * error, and the profile request starts only after the add has succeeded.
 */
package com.welrenia.util;

import android.content.Context;
import android.net.Uri;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.ScanResult;
import com.welrenia.bean.User;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.FriendModel;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FriendScanHandler {

    private ScanResult scanResult;

    private ResultService userInfoRequest;

    private Context context;

    private static final String logTag = FriendScanHandler.class.getSimpleName();


    /**
     * Leaves scanResult and context unset; addFriend and both callbacks read them, so they need
     * values before addFriend runs.
     */
    public FriendScanHandler() {
    }


    public FriendScanHandler(ScanResult result, Context context) {
        this.scanResult = result;
        this.context = context;

        // The request starts during construction, so creating the handler is enough to trigger the
        // add.
        addFriend();
    }

    public void addFriend() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The scanned payload is used directly as the friend's user id.
        final String friendId = scanResult.getScanUrl();
        // Only scan type "1" fills in the two user ids; for any other type the request is still
        // sent, with an empty parameter list.
        if (scanResult.getScanType().equals("1")) {
            String userId = String.valueOf(PKMApplication.getCurrentUserId());
            params.add(new BasicNameValuePair("userId1", userId));
            params.add(new BasicNameValuePair("userId2", friendId));
        }

        ResultService request = new ResultService(new ServiceCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseActivity.dismissLoading();

                ResultDataBean resultDataBean = (ResultDataBean) result;
                if (resultDataBean.getReturn_code() == 0) {
                    PKMApplication.showToast("添加好友成功", context);
                    FriendModel friendModel = new FriendModel();
                    friendModel.setMuserid(PKMApplication.getCurrentUserId());
                    // friendId must parse as an int here; a non-numeric payload throws
                    // NumberFormatException inside the success callback, after the toast has
                    // already been shown.
                    friendModel.setMfriendid(Integer.parseInt(friendId));
                    FriendListDao.getInstance(context).insert(friendModel);
                    // The friends list shows friends from the local user table.
                    fetchUserInfo(friendId);


                } else {
                    // Any non-zero return code lands here with the same message, covering both an
                    // existing friend and a code that is not a friend code; nothing is written
                    // locally.
                    PKMApplication.showToast("该好友已存在或非好友二维码，不能添加！", context);


                }


            }

            @Override
            public void onError() {
                BaseActivity.dismissLoading();
            }
        }, "/link/link_addFriend", HttpMethod.POST, params);
        request.execute();
    }

    // 从服务器抓取外部数据
    private void fetchUserInfo(String userId) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        userInfoRequest = new ResultService(new ServiceCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseActivity.dismissLoading();
                ResultDataBean resultDataBean = (ResultDataBean) result;
                // A response whose user is null is ignored, even when the return code is 0.
                User mUser = resultDataBean.getUser();
                // 当resultcode为0说明获取用户信息成功
                if (resultDataBean.getReturn_code() == 0 && mUser != null) {
                    LogUtil.debug(logTag, "已添加到数据库");
                    UserInfoModel userInfoModel = new UserInfoModel();
                    userInfoModel.setmMotto(mUser.getUserMotto());
                    userInfoModel.setmToken(mUser.getToken());
                    userInfoModel.setmUserIcon(mUser.getUserIcon());
                    userInfoModel.setMuserid(mUser.getUserId());
                    userInfoModel.setmUserName(mUser.getUserName());
                    userInfoModel.setmUserType(mUser.getUserType());
                    UserInfoDao.getInstance(context).insert(userInfoModel);

                    // The chat cache is only updated when the RongContext singleton already
                    // exists; otherwise only the local table changes.
                    if (RongContext.getInstance() != null) {
                        String userid = String.valueOf(mUser.getUserId());
                        UserInfo userInfo = null;
                        // A null icon gives a UserInfo with no portrait Uri instead of passing
                        // null to Uri.parse.
                        if (mUser.getUserIcon() != null) {
                            userInfo = new UserInfo(userid, mUser.getUserName(),
                                    Uri.parse(mUser.getUserIcon()));
                        } else {
                            userInfo = new UserInfo(userid, mUser.getUserName(), null);
                        }
                        // The cache key is the decimal string of the numeric user id, e.g. 42
                        // becomes "42".
                        RongContext.getInstance().getUserInfoCache().put(userid, userInfo);
                        RongContext.init(context);

                    }

                }
            }

            @Override
            public void onError() {
                BaseActivity.dismissLoading();
            }

        }, "user/user_getUserInfo", HttpMethod.POST, params);
        userInfoRequest.execute();
    }

}
