/*
 * Plain mutable record of one push: an int type, the acting user's name and id, the bar and post
 * ids, and a notification id. Each field has a getter and a setter, with no checks.
 */
package com.welrenia.bean;

/**
 * A push marker of the local "pushdatas" table: who did what (type) on which post of which bar.
 */
public class PushInfo {

  private int type;
  private String userName;
  private int userID;
  private int postbarID;
  private int postID;
  /**
   * Defaults to 0, like the other ints, until its setter is called; nothing here ties it to the
   * other ids.
   */
  private int notificationId;

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public int getUserID() {
    return userID;
  }

  public void setUserID(int userID) {
    this.userID = userID;
  }

  public int getPostbarID() {
    return postbarID;
  }

  public void setPostbarID(int postbarID) {
    this.postbarID = postbarID;
  }

  public int getPostID() {
    return postID;
  }

  public void setPostID(int postID) {
    this.postID = postID;
  }

  public int getNotificationId() {
    return notificationId;
  }

  public void setNotificationId(int notificationId) {
    this.notificationId = notificationId;
  }

}
