/*
 * A post shown as a treatment plan: its id, title, content and date, with getters only and no
 * setters.
 */
package com.welrenia.bean;

/**
 * 治疗方案: the post half of a collected HelpContent.
 */
public class TreatmentPlan {

  private int postId;
  private String postTitle;
  private String postContent;
  private String postDate;

  public int getPostId() {
    return postId;
  }

  public String getPostTitle() {
    return postTitle;
  }

  public String getPostContent() {
    return postContent;
  }

  public String getPostDate() {
    return postDate;
  }

}
