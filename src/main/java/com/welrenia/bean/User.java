/*
 * One user record shared by several lists, holding fields received from elsewhere plus three
 * fields of local list state. Only the id, name, icon, motto, disease list and the local fields
 * have setters. Token, type, sex, address, disease age and the two counts are read-only here.
 * Serializing a User also serializes userDisease, so its Disease elements must be serializable for
 * the object to be passed whole.
 */
package com.welrenia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户: a friend, a disease mate or the logged-in account. Passed as the "user_info" extra.
 */
public class User implements Serializable {

  private static final long serialVersionUID = 1L;

  private int userId;
  private String userName;
  private String userIcon;
  private String userMotto; // 个性签名
  private String token; // 融云 token
  /**
   * 0 普通用户, 1 医生, 3 医药人员
   */
  private int userType;
  /**
   * "1" 男, otherwise 女
   */
  private String sex;
  private String userAddress;
  private String diseaseAge; // 病龄, "0" when none
  /**
   * Nothing here initialises this list, so it may be null.
   */
  private List<Disease> userDisease;
  private int postCount;
  /**
   * The post and diary counts have no setters and stay 0 unless the object is filled from outside.
   */
  private int diaryCount;

  /**
   * Local list state: pinyin initial, group header, and the check mark of a select list.
   */
  private String sortLetters;
  /**
   * Together with sortLetters and selected, these default to null and false until a list sets
   * them, and they are serialized along with the rest.
   */
  private String header;
  private boolean selected;

  public int getUserId() {
    return userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserIcon() {
    return userIcon;
  }

  public void setUserIcon(String userIcon) {
    this.userIcon = userIcon;
  }

  public String getUserMotto() {
    return userMotto;
  }

  public void setUserMotto(String userMotto) {
    this.userMotto = userMotto;
  }

  public String getToken() {
    return token;
  }

  public int getUserType() {
    return userType;
  }

  public String getSex() {
    return sex;
  }

  public String getUserAddress() {
    return userAddress;
  }

  public String getDiseaseAge() {
    return diseaseAge;
  }

  public List<Disease> getUserDisease() {
    return userDisease;
  }

  public void setUserDisease(List<Disease> userDisease) {
    this.userDisease = userDisease;
  }

  public int getPostCount() {
    return postCount;
  }

  public int getDiaryCount() {
    return diaryCount;
  }

  public String getSortLetters() {
    return sortLetters;
  }

  public void setSortLetters(String sortLetters) {
    this.sortLetters = sortLetters;
  }

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

}
