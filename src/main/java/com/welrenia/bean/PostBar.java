/*
 * One post bar with its name, description, icon and three counts. Only the id and the name can be
 * set after it is built; the other fields have getters only.
 */
package com.welrenia.bean;

/**
 * 贴吧: one disease bar with its counts.
 */
public class PostBar {

  private int postBarId;
  private String postBarName;
  private String postBarDescribe;
  private String postImageUrl; // 贴吧图标
  /**
   * Read by both getUserCount and getUserNum, so the two always return the same number.
   */
  private int userCount; // 成员数
  private int postNum; // 帖子数
  private int groupCount; // 群组数

  public int getPostBarId() {
    return postBarId;
  }

  public void setPostBarId(int postBarId) {
    this.postBarId = postBarId;
  }

  public String getPostBarName() {
    return postBarName;
  }

  public void setPostBarName(String postBarName) {
    this.postBarName = postBarName;
  }

  public String getPostBarDescribe() {
    return postBarDescribe;
  }

  public String getPostImageUrl() {
    return postImageUrl;
  }

  public int getUserCount() {
    return userCount;
  }

  /**
   * The member number is the user count.
   */
  public int getUserNum() {
    return userCount;
  }

  public int getPostNum() {
    return postNum;
  }

  public int getGroupCount() {
    return groupCount;
  }

}
