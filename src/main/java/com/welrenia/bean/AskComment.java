/*
 * Models one answer or comment in a question thread as a Serializable set of String fields, each
 * with a getter and setter that store and return values unchanged, null included. Replies nest
 * through subAnswers, a list of further AskComment objects, so one instance can hold a whole reply
 * tree that is carried along when the root is serialized or printed. Nothing here ties parentId,
 * askId or subAnswers to one another, so the code that fills them must keep them consistent.
 */
package com.welrenia.bean;

import java.io.Serializable;
import java.util.List;

public class AskComment implements Serializable {

  /**
   * Kept at 1L so serialized data stays readable while the fields remain compatible; changing it
   * makes earlier serialized instances fail with InvalidClassException.
   */
  private static final long serialVersionUID = 1L;
  /**
   * 此评论头像地址
   */
  private String answerHeaderPic;
  /*
   * <answerId id="回答的id" icon="回答者的头像" time="回答时间" username="回答者用户名">
   * <askId>问答的id</askId>
   * <askTo>提问给的对象</askTo>
   * <content beginText="">回答内容</content>
   *
   * <comments>评论
   *  <comment>
   *    <parent>评论的人</parent>
   *    <commentUserId>评论人的ID</commentUserId>
   *    <replyfloor>评论楼层</replyfloor>
   *    <content beginText="">回复的内容</content>
   *  </comment>
   * </comments>
   */
  private String answerId;  //回答的ID

  private String answerTime;  // 回答时间

  private String answerUsername; //回答者用户名

  private String askId;  // 问题的ID

  private String askTo;  // 提问给的用户名

  private String content;  //回答内容

  private String parent;  // "所回复的楼对应评论"

  /**
   * Stored as text, so floors compare as strings unless parsed: "10" sorts before "9".
   */
  private String replyfloor;  // 当前楼号
  /**
   * 回复时的头像
   */
  private String mReplyhead;

  /**
   * Accessor names carry the field's m prefix as written, so callers must use getmReplyhead and
   * setmReplyhead exactly.
   */
  public String getmReplyhead() {
    return mReplyhead;
  }

  public void setmReplyhead(String mReplyhead) {
    this.mReplyhead = mReplyhead;
  }

  public String getReplyfloor() {
    return replyfloor;
  }

  public void setReplyfloor(String replyfloor) {
    this.replyfloor = replyfloor;
  }

  private String parentId;  // 父评论ID

  /**
   * Null until setSubAnswers runs; the setter keeps the caller's list itself, so later edits to
   * that list show here, and serialization needs the list and every child to be serializable.
   */
  private List<AskComment> subAnswers; //回答的子回答项

  private String userId;  //子回答对应用户的id

  public String getAnswerHeaderPic() {
    return answerHeaderPic;
  }

  public void setAnswerHeaderPic(String answerHeaderPic) {
    this.answerHeaderPic = answerHeaderPic;
  }

  public String getAnswerId() {
    return answerId;
  }

  public void setAnswerId(String answerId) {
    this.answerId = answerId;
  }

  public String getAnswerTime() {
    return answerTime;
  }

  public void setAnswerTime(String answerTime) {
    this.answerTime = answerTime;
  }

  public String getAnswerUsername() {
    return answerUsername;
  }

  public void setAnswerUsername(String answerUsername) {
    this.answerUsername = answerUsername;
  }

  public String getAskId() {
    return askId;
  }

  public void setAskId(String askId) {
    this.askId = askId;
  }

  public String getAskTo() {
    return askTo;
  }

  public void setAskTo(String askTo) {
    this.askTo = askTo;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getParent() {
    return parent;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public List<AskComment> getSubAnswers() {
    return subAnswers;
  }

  public void setSubAnswers(List<AskComment> subAnswers) {
    this.subAnswers = subAnswers;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  @Override
  public String toString() {
    // Unset fields print as null, and subAnswers goes through the list's own toString, which for
    // standard lists prints each child AskComment in turn, so output grows with the reply tree.
    return "AskComment [answerHeaderPic=" + answerHeaderPic + ", answerId="
        + answerId + ", answerTime=" + answerTime + ", answerUsername="
        + answerUsername + ", askId=" + askId + ", askTo=" + askTo
        + ", content=" + content + ", parent=" + parent
        + ", replyfloor=" + replyfloor + ", mReplyhead=" + mReplyhead
        + ", parentId=" + parentId + ", subAnswers=" + subAnswers + ", userId=" + userId + "]";
  }



}
