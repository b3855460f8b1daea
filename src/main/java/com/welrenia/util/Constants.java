/*
 * Holds the app's shared constants: result codes, paging and timeout values, option codes grouped
 * in nested interfaces, storage and extra keys, and server request paths. Most entries are
 * compile-time constants, which Java copies into each class that uses them, so changing one means
 * recompiling those classes. SRCFILEPATH and DEFAULTIMAGE are not; they are computed once, when
 * the class is first initialized, from the external storage directory and the server host.
 */
package com.welrenia.util;

import android.os.Environment;

import com.welrenia.web.network.ServerConfig;

/**
 * Every member is static, so code reads them as Constants.NAME without an instance.
 */
public class Constants {

    // 请求成功标识
    public static final int REQUEST_SUCCESS = 0;
    // 请求失败
    public static final int REQUEST_FAIL = -1;
    // 异步加载的step
    public static final int REQUEST_LIMIT = 20;
    // 默认超时时长
    public static final int TIMEOUT = 10000;
    // 图片质量
    public static final int IMAGEQUALITY = 30;
    //圆率图片直径缩放倍数
    public static final float JACKETSCALE = 2.26f;
    /** 文件地址 */
    public static final String SRCFILEPATH = Environment.getExternalStorageDirectory() + "/Android/data/com.welrenia.activity/";
    /**
     * These are key strings; lookups match the string value, so both sides must use the same
     * constant.
     */
    public static final String DISEASE_CONTENT = "diseaseContent";
    public static final String DISEASE_INTENT = "diseaseIntent";
    
    // get操作
    public static final int GET = 0;
    // save操作
    public static final int SAVE = 1;
    // delete操作
    public static final int DELETE = 2;
    /**
     * Values here only mean something within their own group; 1 is also used by SAVE and
     * WatchAuthority.ONLFRD.
     */
    public static final int DEPARTMENT_ID = 1;
    // 0:查看用药  1：查看计划
    public static final int HELPCONTENT_MEDICINE = 0;
    /**
     * Pairs with HELPCONTENT_MEDICINE as a two-way switch; any value other than 0 or 1 matches
     * neither.
     */
    public static final int HELPCONTENT_PLAN = 1;
    // 帖子位置标记
    public static final String POSITION = "position";
    // 身份位置
    public static final int POSITION_ID = 2;
    //个人信息位置关系
    public static final float DISEASEEXTERNITEMNUM = (float) 3.0;
    /**
     * Declared float, so arithmetic with these is done in floating point: 10 / EXTERNITEMNUM gives
     * 2.5f, not the 2 that integer division would give.
     */
    public static final float EXTERNITEMNUM = (float) 4.0;
    public static final int COLLECTION_POST = 2;
    /**
     * STATEEND has the same value, -1, as REQUEST_FAIL, so a check against one also accepts the
     * other.
     */
    public static final int STATEEND = -1;
    
    /**
     * Fields of a nested interface are implicitly public, static and final, so these are read as
     * Constants.WatchAuthority.FORALL and so on. The values 0, 1, 3 and 10 are not consecutive, so
     * they cannot serve as array indices or be stepped through with ++.
     */
    public interface WatchAuthority{
        public static final  int FORALL=0;
        public static final int ONLFRD=1;
        public static final int ONLYDOC=3;
        public static final int ONLYME=10;
        
    }
    
    /**
     * Two levels, 0 and 1, the same values as ISAUTHORITY_NO and ISAUTHORITY_YES below.
     */
    public interface Authority{
        public static final  int NORMAL=0;
        public static final  int SUPER=1;
    }
    
    /**
     * ADD and REMOVE start at 1, so an int left at its default of 0 matches neither operation.
     */
    public interface OptGroupType{
        public static final int ADD=1;
        public static final int REMOVE=2;
        
    }
    
    /**
     * BARGROUP and GROUP carry the same numbers, 1 and 2, as POSTBARGROUPTYPE and NORMALGROUPTYPE
     * at the end of the class.
     */
    public interface GetGroupType{
        //群组功能
        public static final int BARGROUP=1;
        public static final int GROUP=2;
        public static final int POSTBAR=3;
    }
    /**
     * UserType skips 2: NORMAL is 0, COMPANY 1, DOCTOR 3, so a value of 2 maps to no user type
     * here.
     */
    public interface UserType{
        public static final int NORMAL=0;
        public static final int  COMPANY=1;
        public static final int DOCTOR=3;
    }
    //定义数字串宏
    public static final String SECONDSIGN = "''";
    /**
    ** UI控制参数
    * **/
    public static final int POSTBARGROUPMAXPERSON = 30;//帖子默认的圈子最大人数
    /**
     * ISAUTHORITY_NO and ISAUTHORITY_YES are flag values, while AUTHORITY and AUTHORITYFORRES are
     * key strings under which such a flag can be stored or passed.
     */
    public static final int ISAUTHORITY_NO = 0 ;
    public static final int ISAUTHORITY_YES = 1 ;
    public static final String AUTHORITY = "authority";
    public static final String AUTHORITYFORRES = "authorityforres";
    /***************以下为用户业务请求参数***************/
    //id认证
    public static final String IDCERTIFICATION = "身份认证";
    //药企认证
    public static final String PRODUCTCERTIFICATION = "药企认证";
    //医生认证
    public static final String DOCTORCERTIFICATION = "医生认证";
    // 特殊申请
    public static final String SPECIALAPPLY = "特殊申请";
    // 证书认证
    public static final String CERTIFICATE_STRING = "证书认证";
    // 默认的头像地址
    public static final String DEFAULTIMAGE = "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
    //sharedperferences信息
    public static final String USERINFO_KEY = "user_info";//用户信息标示
    /**
     * These are lookup keys: renaming a field is harmless, but changing a string value means
     * anything stored or passed under the old value is no longer found.
     */
    public static final String GROUPINFO_KEY = "group_info";//分组信息标示
    public static final String FRIENDSID_KEY = "user_friendsid";//好友信息标示
    public static final String CREATEGROUP_KEY = "creategroup_flag";//创建分组标示
    public static final String COMMNETLIST_KEY = "commnetlist_flag";
    public static final String REPLAYCOUNT_KEY = "replaycount_flag";
    public static final String ZANCOUNT_KEY = "zancout_flag";
    public static final String POSTINFO_KEY = "postinfo_flag";//帖子信息标示
    public static final String POSTBARID_KEY = "postBarId";
    public static final String ISPOSTOWNERFLAG = "isowner_flag";
    public static final String USERSCOUNT_KEY = "user_count";//用户量信息标示
    public static final String FINDFRIENDBYNAMEFLAG_KEY ="findbyname_flag";//添加好友
    public static final String USERID_KEY = "userId";
    public static final String USERNAME_KEY = "user_name";
    public static final String USERPASSWORD_KEY = "user_password";
    /**
     * USERSID_KEY ("users_id") and USERID_KEY ("userId") are different keys, so a value written
     * under one cannot be read through the other.
     */
    public static final String USERSID_KEY = "users_id";//用户id标示
    public static final String GROUPID_KEY = "group_id";//分组id标示
    public static final String POSTID_KEY = "post_id";//帖子id标示
    public static final String ISADDFRIENDIM_KEY = "is_addfriendim";//是否添加朋友
    public static final String ISFROMCONVERUI_KEY = "isfromcvui";
    public static final String ISCREATEPOST = "is_createpost";//是否创建帖子
    public static final String DIARLYID = "diary_id";//日记编号
    public static final String SELECTEDDATE_KEY = "selected_date";//所选日期
    public static final String GROUPNAME_KEY = "is_groupname";//分组名称
    public static final String COMMENT = "comment_data";//评论内容
    public static final String REPLYDATA = "reply_data";
    public static final String REPLYPOSITION = "reply_position";
    public static final String ISOWNER = "is_owner";//自己或他人的日记
    //服务器请求地址
    //注册
    public static final String REGISTER_REQUESTURL = "/user/user_regist";
    //登录
    public static final String LOGIN_REQUESTURL = "/user/user_login";
    //获取验证码
    public static final String GETVERIFICATIONCODE ="/common/common_getAutoCode";
    /**
     * Request paths here are relative and carry no scheme or host; DEFAULTIMAGE is the only entry
     * in this class built as a full http address.
     */
    public static final String ACTIVITYCLOSE_REQUESTURL = "/group/group_closedActivity";
    public static final String ACTIVITYEDIT_REQUESTURL = "/group/group_editActivity";
    public static final String ADDDIARY_REQUESTURL = "/diary/diary_addDiary";
    public static final String ADDDISEASE_REQUESTURL = "/user/user_addDisease";
    public static final String ADDFRIEND_REQUESTURL = "/link/link_addFriend";
    public static final String ADDPERSONTOACTIVITY_REQUESTURL = "/link/link_addActivityMember";
    /**
     * One path serves both adding and removing, so the path alone does not say which operation is
     * meant.
     */
    public static final String ADDREMOVEFRIENDTOGROUP_REQUESTURL = "/link/link_addRemoveUserToGroup";
    public static final String BOOKMARKREMOVE_REQUESTURL = "/fav/favorite_deleteFavorite";
    public static final String BOOKMARK_REQUESTURL = "/post/post_addFavoritePost";
    public static final String BREAKUPGROUP_REQUESTURL = "/group/group_closedGroup";
    public static final String CHANGEAVATAR_REQUESTURL = "/user/user_uploadHeadPic";//更改头像
    public static final String CREATEACTIVITY_REQUESTURL = "/link/link_createActivity";
    public static final String CREATEGROUP_REQUESTURL = "/link/link_createGroup";
    public static final String CREATEPOST_REQUESTURL = "/post/post_addPost";//创建新帖子
    public static final String DELETEDIARY_REQUESTURL = "/diary/diary_deleteDiaryById";
    public static final String DELETEFRIEND_REQUESTURL = "/link/link_delFriend";
    public static final String DELETERDISEASE_REQUESTURL = "/user/user_delDisease";
    public static final String DISCLAIMER_REQUESTURL = "/user/user_updateDisclaimer";
    public static final String FEEDBACK_REQUESTURL = "/system/system_addAdvice";//意见反馈
    public static final String FINDFRIENDS_REQUESTURL = "/link/link_findUser";
    public static final String GAINSYSTEMVERSION_REQUESTURL = "/system/system_getVersionInfo";
    public static final String GETCOMMENTS_REQUESTURL = "/post/post_getComments";
    public static final String GETDIARYDETAIL_REQUESTURL = "/diary/diary_getDiaryById";
    public static final String GETDISEASELIST_REQUESTURL = "/help/help_getDiseaseList";
    public static final String GETFRIENDLIST_REQUESTURL = "/link/link_getFriend";
    public static final String GETFRIENDS_REQUESTURL = "/user/user_getFriends";
    public static final String GETGROUPLIST_REQUESTURL = "/link/link_getGroupList";//获取群组列表
    public static final String GETPEOPLEINGROUP_REQUESTURL = "/post/post_getGroupMembers";
    public static final String GETUSERINFO_REQUESTURL = "/user/user_getUserDetail";
    public static final String GET_ALL_DIARY_REQUESTURL = "/diary/diary_getDiaryList";
    public static final String GET_DIARY_BYDATE_REQUESTURL = "/diary/diary_getDiaryListByDate";
    public static final String HELPBOOKMARK_REQUESTURL = "/fav/favorite_getHelpCollection";
    public static final String ISDISCLAIMER_REQUESTURL = "/user/user_isAcceptDisclaimer";
    public static final String ISUSERANDPHONE = "/common/common_isUserHasPhone";
    /**
     * JOININ, JOININNUM and LEAVEACTIVE are display text, not paths, even though they sit among
     * the request URLs.
     */
    public static final String JOININ = "参与";
    public static final String JOININNUM = "参与成员";
    public static final String LEAVEACTIVE = "退出活动";
    public static final String LEAVEACTIVE_REQUESTURL = "group/group_leaveActivity";
    public static final String LEAVEGROUP_REQUESTURL = "/group/group_leaveGroup";
    public static final String MODIFYDIARYAUTHORITY_REQUESTURL = "/diary/diary_updateDiaryPermission";
    public static final String MODIFYPASSWORD_REQUESTURL = "/user/user_updatePassword";
    public static final String MODIFYPHONENUMBER_REQUESTURL = "user/user_updateMobilePhone";
    /**
     * MODIFYUSERPERFECT_REQUESTURL and SETUSERINFO_REQUESTURL hold the same path, so either name
     * reaches the same endpoint.
     */
    public static final String MODIFYUSERPERFECT_REQUESTURL = "/user/user_updateUserInfo";//修改用户信息
    public static final String POSTBARLIST_REQUESTURL = "/post/post_getPostBarList";
    public static final String POSTBOOKMARK_REQUESTURL = "/fav/favorite_getFavoritePosts";
    public static final String POSTDETAILINFO_REQUESTURL = "/post/post_getPostInfo";//获取帖子生成信息
    public static final String POSTLIST_REQUESTURL = "/post/post_getPostList";//获取帖子列表
    /**
     * POSTSEARCHAUTHORITY_REQUESTURL and POSTSEARCHLIST_REQUESTURL are identical paths; any
     * difference between the two searches has to come from the request parameters.
     */
    public static final String POSTSEARCHAUTHORITY_REQUESTURL = "/post/post_searchPostList";
    public static final String POSTSEARCHLIST_REQUESTURL = "/post/post_searchPostList";
    public static final String SEARCHDEPARTMENT_REQUESTURL = "/disease/disease_getDepartmentList";
    public static final String SEARCHDISEASEBYPOSITION_REQUESTURL = "/disease/disease_getDiseaseByPartId";
    public static final String SEARCHDISEASEDEPARTMENT_REQUESTURL = "/disease/disease_getDiseaseByDepartId";
    public static final String SEARCHDISEASE_REQUESTURL = "/disease/disease_getDiseaseList";
    public static final String SEARCHGROUPINFO_REQUESTURL = "/link/link_getGroupInfo";
    public static final String SEARCHPOSITION_REQUESTURL = "/disease/disease_getBodyPartList";
    public static final String SETUSERINFO_REQUESTURL = "/user/user_updateUserInfo";
    public static final String SPECIALAPPLY_REQUESTURL = "/system/system_confirmIdentify";
    public static final String UPLOADFILE_REQUESTURL = "/file/file_uploadFile";//上传文件
    public static final String USERPOSTLIST_REQUESTURL = "/post/post_getUserPosts";
    public static final String ZAN_REQUESTURL = "/post/post_praisePost";
    /**************************以上都是用户业务的客户端地址**********************************/
    public static final String ACTIVE_STRING = "吧主努力工作中,暂无活动!";
    /**
     * Sits after the end marker of the URL block but is a request path of the same form.
     */
    public static final String REPLY_REQUESTURL = "/post/post_addReply";
    
    /**
     * The UTF-8 charset is supported on every Java platform, so lookups by this name do not fail.
     */
    public static final String UTF8 = "UTF-8";
    /**
     * Fragment positions: TOPFRAGMENTPOS 0, CONTACTFRAGMENTPOS 1, MEFRAGMENTPOS 2,
     * DIARYFRAGMENTPOS 4; no constant here takes 3.
     */
    public static final int CONTACTFRAGMENTPOS = 1;
    public static final int TOPFRAGMENTPOS = 0;
    public static final int MEFRAGMENTPOS = 2;
    public static final int DIARYFRAGMENTPOS = 4 ; 
    /**************************************分组类型*****************************************/
    public static final int NORMALGROUPTYPE = 2;
    public static final int POSTBARGROUPTYPE = 1;
}
