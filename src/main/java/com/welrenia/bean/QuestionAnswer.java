/*
 * Models one question for both the list screen and the detail screen. It holds an int ID, poster
 * details, title, body, media links, counts and the list of AskComment answers. Getters and
 * setters store and return values unchanged, and several accessors appear before the fields they
 * use, which Java allows. Counts such as questionCommentCount are set on their own and are never
 * derived from questionAnswers, so each must be filled separately. Serializing a question also
 * serializes its answers and their reply trees, which are themselves Serializable.
 */
package com.welrenia.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionAnswer implements Serializable {

  /**
   * Kept at 1L so serialized questions stay readable while the fields remain compatible; changing
   * it rejects earlier serialized data.
   */
  private static final long serialVersionUID = 1L;
  /**
   * 这个是对应的详情页面的实体类
   */
  /*
   * <question id="问题ID" time="发布时间" userName="发布者名字" iconUrl="发布者头像"
   * isResolved="是否已解决，XML中不需要">
   *
   * <content>
   * 标题
   * </content>
   * <detailContent>内容 <img >图片</img>+<audio>音频</audio></detailContent>
   * <answers>
   * <answer></answer>
   * </answers>
   * </question>
   */

  /*
   * 列表页面的大概是这样:
   * <question commentCount="回答的条数"
   * commentPageCount="23" id="问题ID" resource="" sourceType="" time=" 发布时间"
   * title="问题标题" uId="问题提出者ID" uImg="头像URL" uName="用户名" >
   */
  /**
   * 问题ID
   */
  private int questionId;

  /**
   * 问题提出者头像
   */
  private String questionUserUrl;
  /**
   * 发布者名字
   */
  private String questionUserName;
  /**
   * 是否解决
   */
  private int questionIsAccept;

  /**
   * Reads a field declared further down; Java field order does not matter here.
   */
  public int getQuestionPageViewCount() {
    return questionPageViewCount;
  }

  public void setQuestionPageViewCount(int questionPageViewCount) {
    this.questionPageViewCount = questionPageViewCount;
  }

  /**
   * Holds only the text meant to appear before the title; the title itself is read through
   * getQuestionTitle.
   */
  public String getQuestionBeginText() {
    return questionBeginText;
  }

  public void setQuestionBeginText(String questionBeginText) {
    this.questionBeginText = questionBeginText;
  }


  public String getQuestionTitle() {
    return questionTitle;
  }

  public void setQuestionTitle(String questionTitle) {
    this.questionTitle = questionTitle;
  }

  /**
   * 标题之前需要显示的内容
   */
  private String questionBeginText;

  /**
   * 标题
   */
  private String questionTitle;

  /**
   * 评论回答数量
   */
  private int questionCommentCount;

  /*
   * 问题内容detailcontent 包含文字 图片 音频 视频
   * <detailContent>
   */
  private String questionContent;

  /*
   * <answers>
   * 回答列表
   */
  private List<AskComment> questionAnswers;

  /*
   * <pageViewCount>
   * 已经浏览的数量
   */
  private int questionPageViewCount;
  /*
   * 问题发布的时间
   */
  private String questionTime;

  /**
   * A String while questionId is an int, so comparing the poster's ID with other int IDs needs a
   * parse.
   */
  private String questionUserId;  //问题提出者ID

  /**
   * A single String, separate from imgUrlList and videoUrl; none of the three is derived from the
   * others.
   */
  private String questionImgsAndAudios;

  private String videoUrl;

  /**
   * Null until set; the setter keeps the caller's list, so later edits to that list show here.
   */
  private List<String> imgUrlList;

  /**
   * A String on its own; nothing here links it to an entry in questionAnswers.
   */
  private String questionBestAnswer;

  public String getQuestionBestAnswer() {
    return questionBestAnswer;
  }

  public void setQuestionBestAnswer(String questionBestAnswer) {
    this.questionBestAnswer = questionBestAnswer;
  }

  public List<String> getImgUrlList() {
    return imgUrlList;
  }

  public void setImgUrlList(List<String> imgUrlList) {
    this.imgUrlList = imgUrlList;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public void setVideoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }

  public String getQuestionImgsAndAudios() {
    return questionImgsAndAudios;
  }

  public void setQuestionImgsAndAudios(String questionImgsAndAudios) {
    this.questionImgsAndAudios = questionImgsAndAudios;
  }

  public String getQuestionTime() {
    return questionTime;
  }

  public void setQuestionTime(String questionTime) {
    this.questionTime = questionTime;
  }

  public String getQuestionContent() {
    return questionContent;
  }

  public void setQuestionContent(String questionContent) {
    this.questionContent = questionContent;
  }

  public List<AskComment> getQuestionAnswers() {
    return questionAnswers;
  }

  /**
   * Keeps the caller's list, and every AskComment in it must be serializable for the question to
   * serialize.
   */
  public void setQuestionAnswers(List<AskComment> questionAnswers) {
    this.questionAnswers = questionAnswers;
  }

  /**
   * Set separately from questionAnswers, so it can differ from questionAnswers.size(), for example
   * when only one page of answers is loaded.
   */
  public int getQuestionCommentCount() {
    return questionCommentCount;
  }

  public void setQuestionCommentCount(int questionCommentCount) {
    this.questionCommentCount = questionCommentCount;
  }

  public int getQuestionId() {
    return questionId;
  }

  public void setQuestionId(int questionId) {
    this.questionId = questionId;
  }

  public String getQuestionUserName() {
    return questionUserName;
  }

  public void setQuestionUserName(String questionUserName) {
    this.questionUserName = questionUserName;
  }


  public String getQuestionUserUrl() {
    return questionUserUrl;
  }

  public void setQuestionUserUrl(String questionUserUrl) {
    this.questionUserUrl = questionUserUrl;
  }

  /**
   * An int flag for whether the question is resolved; no method here checks which values mean
   * resolved.
   */
  public int getQuestionIsAccept() {
    return questionIsAccept;
  }

  public void setQuestionIsAccept(int questionIsAccept) {
    this.questionIsAccept = questionIsAccept;
  }

  public String getQuestionUserId() {
    return questionUserId;
  }

  public void setQuestionUserId(String questionUserId) {
    this.questionUserId = questionUserId;
  }

}
