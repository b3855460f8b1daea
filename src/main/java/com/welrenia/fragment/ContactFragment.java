/*
 * Shows the current user's contacts: initViews binds the top bar and three navigation views, then
 * loads the user's friends from the local database into contacts. loadContacts reads friend ids
 * through ContactTableHelper, fetches their profile rows through UserInfoDao and hands them to
 * buildUserList, which turns each row into a User with a sort letter. getInstance keeps one shared
 * fragment, and onDetach drops its view and activity references while contacts is kept. initViews
 * reads rootView, so it has to run after onCreateView.
 */
package com.welrenia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrenia.activity.DiseaseFriendActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.R;
import com.welrenia.adapter.UserSortAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.User;
import com.welrenia.db.ContactTableHelper;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.FriendModel;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.CharacterParser;
import com.welrenia.util.LogUtil;
import com.welrenia.view.MainButton;
import com.welrenia.view.TopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created on the first getInstance call and never cleared here, so every call returns the same
     * fragment.
     */
    private static ContactFragment instance;

    private View rootView;
    private final String TAG = ContactFragment.class.getSimpleName();
    private TopBar topBar;
    private MainButton conversationButton;
    private MainButton groupButton;
    private TextView chatroomText;

    private UserSortAdapter<User> contactAdapter;
    private List<User> contacts;

    private boolean firstLoad = true;
    /**
     * Set in onAttach and cleared in onDetach; the find-friends click handler uses it as the
     * Intent context.
     */
    private Activity activity = null;

    public static ContactFragment getInstance(){
        if(instance==null){
            instance = new ContactFragment();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: container only supplies layout parameters, and the fragment
        // manager adds the view itself.
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        return rootView;
    }

    //从数据库中装在联系人
    private void loadContacts() {
        List<Integer> userIds = new ArrayList<Integer>();
        List<FriendModel> friends = ContactTableHelper.getInstance(getActivity()).queryByUserId(PKMApplication.getCurrentUserId());
        userIds.clear();
        // Friend ids are collected in the order the contact table returns them.
        for (int i = 0; i < friends.size(); i++) {
            userIds.add(friends.get(i).getMfriendid());
        }
        List<UserInfoModel> userInfoModelList = UserInfoDao.getInstance(getActivity()).queryByUserIds(userIds);
        // When the DAO returns null, contacts keeps its earlier value, which initViews has just
        // set to an empty list.
        if(userInfoModelList!=null){
            contacts = buildUserList(userInfoModelList);
        }
    }

    // 把UserInfoModel列表转换为User列表，并设置排序字母
    @SuppressLint("DefaultLocale")
    public List<User> buildUserList(List<UserInfoModel> allUsesList) {
        // Each row is copied field by field into a new User, so the result has the same length and
        // order as the input, and an empty input gives an empty list.
        List<User> userList = new ArrayList<User>();
        for (int i = 0; i < allUsesList.size(); i++) {
            User user = new User();

            UserInfoModel userInfoModel = allUsesList.get(i);
            user.setUserId(userInfoModel.getMuserid());
            user.setUserName(userInfoModel.getmUserName());
            user.setUserIcon(userInfoModel.getmUserIcon());;
            user.setUserMotto(userInfoModel.getmMotto());;

            // 汉字转换成拼音
            String pinyin = CharacterParser.getInstance().toPinyin(userInfoModel.getmUserName());
            // An empty pinyin files under "#". The letter is
            // upper-cased before the test, so "a" and "A" both file under "A".
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // Worked cases: pinyin "li" gives "L", while pinyin starting with a digit such as
                // "3d" gives "3", which fails the [A-Z] test and is filed under "#".
                user.setSortLetters(sortString.toUpperCase());
            } else {
                user.setSortLetters("#");
            }

            userList.add(user);
        }

        return userList;
    }


    @SuppressLint("ShowToast")
    public void markFirstLoadDone() {
        // firstLoad only moves from true to false, once; nothing here sets it back.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // View and activity references are dropped so the static instance does not keep them after
        // detach; contacts and firstLoad stay for the next attach.
        activity = null;
        rootView = null;
        topBar = null;
        conversationButton = null;
        groupButton = null;
        chatroomText = null;
        contactAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each view asks MainActivity to show another page (1, 3 or 4); the cast requires the host
        // activity to be MainActivity.
        switch (v.getId()) {
            case R.id.main_conversation_tv:
                LogUtil.debug(TAG, "main_conversation_tv");
                ((MainActivity) getActivity()).selectPage(1);
                break;
            case R.id.main_group_tv:
                LogUtil.debug(TAG, "main_group_tv");
                ((MainActivity) getActivity()).selectPage(3);
                break;
            case R.id.main_chatroom_tv:
                LogUtil.debug(TAG, "main_chatroom_tv");
                ((MainActivity) getActivity()).selectPage(4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) rootView.findViewById(R.id.contact_topbar);
        topBar.setVisibility(View.VISIBLE);

        conversationButton = (MainButton) rootView.findViewById(R.id.main_conversation_tv);
        groupButton = (MainButton) rootView.findViewById(R.id.main_group_tv);
        chatroomText = (TextView) rootView.findViewById(R.id.main_chatroom_tv);

        conversationButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        chatroomText.setOnClickListener(this);

        topBar.getLeftTextView().setText("找朋友");
        topBar.getLeftTextView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens DiseaseFriendActivity with findbyname_flag set to true.
                Intent intent = new Intent(activity, DiseaseFriendActivity.class);
                intent.putExtra("findbyname_flag",true);
                ContactFragment.this.startActivity(intent);
            }
        });
        topBar.getTitleTextView().setText("同病相连");

        // contacts is reset before loading, so a rebuilt view does not keep the previous list.
        contacts = new ArrayList<User>();
        loadContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause are paired by TAG for page analytics.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
