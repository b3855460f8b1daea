package com.welrenia.bean;

/**
 * One choice of the visibility list: title, introduction and whether it is selected.
 */
public class AuthorityadpterData {

  private String title;
  private String introduction;
  private boolean isselected;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getIntroduction() {
    return introduction;
  }

  public void setIntroduction(String introduction) {
    this.introduction = introduction;
  }

  public boolean isIsselected() {
    return isselected;
  }

  public void setIsselected(boolean isselected) {
    this.isselected = isselected;
  }

}
