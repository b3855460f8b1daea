package com.welrenia.bean;

/**
 * The account and password saved after registering.
 */
public class RegisterClass {

  private String userName;
  private String passWord;

  public String getUserName() {
    return userName;
  }

  public String getPassWord() {
    return passWord;
  }

}
