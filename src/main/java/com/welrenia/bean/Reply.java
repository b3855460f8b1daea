/*
 * One floor of a post: its author, text and date, plus commentCount and commentList, the only two
 * fields with setters. The two are stored separately, and nothing here keeps commentCount equal to
 * commentList's size.
 */
package com.welrenia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 回帖: one floor of a post, with the comments made on it.
 */
public class Reply implements Serializable {

  private static final long serialVersionUID = 1L;

  private int replyId;
  private int postId;
  private int userId;
  private String userName;
  private String userIcon;
  private String content;
  private String replyDate;
  private int commentCount;
  /**
   * Holds Comment, the InfoComment subclass, so each entry carries the same fields as a news
   * comment.
   */
  private List<Comment> commentList;

  public int getReplyId() {
    return replyId;
  }

  public int getPostId() {
    return postId;
  }

  public int getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public String getUserIcon() {
    return userIcon;
  }

  public String getContent() {
    return content;
  }

  public String getReplyDate() {
    return replyDate;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  public List<Comment> getCommentList() {
    return commentList;
  }

  public void setCommentList(List<Comment> commentList) {
    this.commentList = commentList;
  }

}
