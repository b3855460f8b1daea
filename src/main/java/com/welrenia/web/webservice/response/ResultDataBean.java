/*
 * Gson fills the private fields by reflection; the class has read-only getters and no setters.
 * Gson also fills fields declared in BaseResponse2 and ignores JSON keys that match no field. The
 * whole parse fails with a JsonSyntaxException when a value's JSON type can't become its field's
 * type, such as an object where a list is declared. Each getter returns the field itself, so a
 * list changed by a caller is the bean's own list.
 */
package com.welrenia.web.webservice.response;

import com.welrenia.bean.Advertisement;
import com.welrenia.bean.BodyPart;
import com.welrenia.bean.Department;
import com.welrenia.bean.Diary;
import com.welrenia.bean.Disease;
import com.welrenia.bean.Group;
import com.welrenia.bean.HelpContent;
import com.welrenia.bean.HotBars;
import com.welrenia.bean.InfoComment;
import com.welrenia.bean.Infos;
import com.welrenia.bean.Post;
import com.welrenia.bean.PostBar;
import com.welrenia.bean.QuestionAnswer;
import com.welrenia.bean.Reply;
import com.welrenia.bean.User;
import com.welrenia.web.network.BaseResponse2;

import java.util.List;

/**
 * One server answer, parsed by Gson from the response JSON (keys = field names). Every answer
 * carries return_code (0 = success) and return_message; the other fields are filled by the
 * endpoints that return them and stay null or 0 otherwise.
 */
public class ResultDataBean extends BaseResponse2 {

    /**
     * A reply with no such key, or with null here, leaves this at 0. PicManager's upload handler
     * treats 0 as success.
     */
    private int return_code;
    private String return_message;

    // counts and paging
    private int count;
    /**
     * Every int here stays 0 when its key is absent or null, so 0 can't be told apart from a
     * missing value.
     */
    private int offset;
    private int num;
    private int collectNum;
    private int postNum;
    private int disclaimer;

    // users
    private User user;
    /**
     * A quoted numeric string such as "12" is also read into an int field; text that is not a
     * number fails the whole parse.
     */
    private int userId;
    private int userType;
    /**
     * Lists stay null, not empty, when their key is absent, so callers must null-check before
     * iterating. Elements are parsed into the class named by the list's generic type.
     */
    private List<User> friendList;
    private List<User> userList;
    private List<User> users;
    private List<User> userInfoList;
    private List<User> applyList;

    // groups and their activities
    private List<Group> groupList;
    private Group group;
    private int groupId;
    /**
     * Unlike groupId this id is text, and Gson also accepts a bare JSON number here, keeping its
     * digits as a string.
     */
    private String activityId;

    // diseases
    private List<Disease> diseaseList;
    private Disease disease;
    private List<Department> departmentList;
    private List<BodyPart> bodyParList;
    private List<HotBars> hotBars;

    // diaries
    private List<Diary> diaryList;
    private Diary diary;

    // post bars and posts
    private List<PostBar> postBarList;
    private PostBar postBar;
    private String postBarName;
    private List<Post> postList;
    private List<Post> topPostList;
    private List<Post> postInfoList;
    private List<Post> postsList;
    private Post post;
    private List<Reply> replies;
    private List<HelpContent> helpContentList;

    // news and questions
    private List<Infos> infoList;
    private Infos news;
    private List<InfoComment> comments;
    private List<Advertisement> advertisementList;
    private List<QuestionAnswer> questionList;
    private QuestionAnswer question;
    private String answerId;

    // single values
    private String oldPhone;
    /**
     * PicManager uses this as the uploaded picture's URL only when return_code is 0 and this is
     * non-null, then stores it and reports success.
     */
    private String filePath;
    private String apkUrl;
    /**
     * Gson matches the key "qRCodeUrl" exactly. Renaming this or any field changes which JSON key
     * it reads, and the getter's name need not match.
     */
    private String qRCodeUrl;

    public int getReturn_code() {
        return return_code;
    }

    /**
     * Same value as getReturn_code().
     */
    public int getReturnCode() {
        return return_code;
    }

    /**
     * Null when the reply has no message; the three message getters all read this one field, so
     * none supplies a fallback text.
     */
    public String getReturn_message() {
        return return_message;
    }

    /**
     * Same value as getReturn_message().
     */
    public String getReturnMsg() {
        return return_message;
    }

    /**
     * Same value as getReturn_message().
     */
    public String getMsg() {
        return return_message;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public int getNum() {
        return num;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public int getPostNum() {
        return postNum;
    }

    public int getDisclaimer() {
        return disclaimer;
    }

    public User getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public List<User> getFriendList() {
        return friendList;
    }

    public List<User> getUserList() {
        return userList;
    }

    public List<User> getUsers() {
        return users;
    }

    public List<User> getUserInfoList() {
        return userInfoList;
    }

    public List<User> getApplyList() {
        return applyList;
    }

    public List<Group> getGroupList() {
        return groupList;
    }

    public Group getGroup() {
        return group;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getActivityId() {
        return activityId;
    }

    public List<Disease> getDiseaseList() {
        return diseaseList;
    }

    public Disease getDisease() {
        return disease;
    }

    public List<Department> getDepartmentList() {
        return departmentList;
    }

    public List<BodyPart> getBodyParList() {
        return bodyParList;
    }

    public List<HotBars> getHotBars() {
        return hotBars;
    }

    public List<Diary> getDiaryList() {
        return diaryList;
    }

    public Diary getDiary() {
        return diary;
    }

    public List<PostBar> getPostBarList() {
        return postBarList;
    }

    public PostBar getPostBar() {
        return postBar;
    }

    public String getPostBarName() {
        return postBarName;
    }

    public List<Post> getPostList() {
        return postList;
    }

    public List<Post> getTopPostList() {
        return topPostList;
    }

    public List<Post> getPostInfoList() {
        return postInfoList;
    }

    public List<Post> getPostsList() {
        return postsList;
    }

    public Post getPost() {
        return post;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public List<HelpContent> getHelpContentList() {
        return helpContentList;
    }

    public List<Infos> getInfoList() {
        return infoList;
    }

    public Infos getNews() {
        return news;
    }

    public List<InfoComment> getComments() {
        return comments;
    }

    public List<Advertisement> getAdvertisementList() {
        return advertisementList;
    }

    public List<QuestionAnswer> getQuestionList() {
        return questionList;
    }

    public QuestionAnswer getQuestion() {
        return question;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getOldPhone() {
        return oldPhone;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getQRCodeUrl() {
        return qRCodeUrl;
    }

}
