/*
 * Holds one comment as strings, and its replies nest in subComments, a list of the same type, so a
 * tree of any depth can be built. Every field is a plain getter/setter pair with no checks.
 * Comment extends this class without adding fields, so both share this layout. Serializing an
 * instance also serializes every nested reply in subComments.
 */
package com.welrenia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯评论. A top comment holds its replies in subComments; a reply points at its comment through
 * parentId ("0" for a top comment).
 */
public class InfoComment implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Ids are held as strings rather than numbers, so a top comment's parentId holds "0" as text.
   */
  private String commentId;
  private String newsId;
  private String parentId;
  private String userId;
  private String username;
  private String headPic;
  private String content;
  private String commentTime; // "yyyy-MM-dd'T'HH:mm:ss"
  /**
   * Nothing here initialises this list, so it may be null as well as empty, and a reader must
   * handle both.
   */
  private List<InfoComment> subComments;
  /**
   * Local: the "回复X:" head put before the text of a reply.
   */
  private String mReplyhead;

  public String getCommentId() {
    return commentId;
  }

  public void setCommentId(String commentId) {
    this.commentId = commentId;
  }

  public String getNewsId() {
    return newsId;
  }

  public void setNewsId(String newsId) {
    this.newsId = newsId;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getHeadPic() {
    return headPic;
  }

  public void setHeadPic(String headPic) {
    this.headPic = headPic;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getCommentTime() {
    return commentTime;
  }

  public void setCommentTime(String commentTime) {
    this.commentTime = commentTime;
  }

  public List<InfoComment> getSubComments() {
    return subComments;
  }

  public void setSubComments(List<InfoComment> subComments) {
    this.subComments = subComments;
  }

  public String getmReplyhead() {
    return mReplyhead;
  }

  public void setmReplyhead(String mReplyhead) {
    this.mReplyhead = mReplyhead;
  }

}
