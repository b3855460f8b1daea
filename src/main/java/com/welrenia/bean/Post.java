package com.welrenia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子: a row of a post bar list and the head of the post detail page.
 */
public class Post implements Serializable {

  private static final long serialVersionUID = 1L;

  private int postId;
  private int postsBarId; // 所属贴吧
  private String postTitle;
  private String postBegin; // 内容开头, shown in lists
  private String postContent; // 全文, "#n" marks image n and "##0" the voice
  private String postDate; // 发帖时间
  private int userId;
  private String userName;
  private String userIcon;
  /**
   * 0 普通帖, other values mark an authority post; -2 is left out of the bar list.
   */
  private int isAuthority;
  private int supportCount; // 赞
  private int commentCount; // 回复
  private String voiceUrl;
  private List<String> imageUrls;

  public int getPostId() {
    return postId;
  }

  public void setPostId(int postId) {
    this.postId = postId;
  }

  public void setPostsBarId(int postsBarId) {
    this.postsBarId = postsBarId;
  }

  public String getPostTitle() {
    return postTitle;
  }

  public void setPostTitle(String postTitle) {
    this.postTitle = postTitle;
  }

  public String getPostBegin() {
    return postBegin;
  }

  public String getPostContent() {
    return postContent;
  }

  public void setPostContent(String postContent) {
    this.postContent = postContent;
  }

  public String getPostDate() {
    return postDate;
  }

  /**
   * The commit time is the post date.
   */
  public String getCommittime() {
    return postDate;
  }

  public int getUserId() {
    return userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public String getUserIcon() {
    return userIcon;
  }

  public int getIsAuthority() {
    return isAuthority;
  }

  public void setIsAuthority(int isAuthority) {
    this.isAuthority = isAuthority;
  }

  public int getSupportCount() {
    return supportCount;
  }

  public void setSupportCount(int supportCount) {
    this.supportCount = supportCount;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  public String getVoiceUrl() {
    return voiceUrl;
  }

  public void setVoiceUrl(String voiceUrl) {
    this.voiceUrl = voiceUrl;
  }

  public List<String> getImageUrls() {
    return imageUrls;
  }

  public void setImageUrls(List<String> imageUrls) {
    this.imageUrls = imageUrls;
  }

}
