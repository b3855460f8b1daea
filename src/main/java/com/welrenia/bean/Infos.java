package com.welrenia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯: a row of the home feed and the article of the detail page.
 */
public class Infos implements Serializable {

  private static final long serialVersionUID = 1L;

  private String infoId;
  /**
   * 1 to 4: the row layout of the home feed
   */
  private int infoLayoutType;
  /**
   * 2 推广, other values 科普
   */
  private int infoType;
  private String infoTitle;
  private String infoBeginText; // 内容开头, may hold html tags
  private String content; // 全文, "[IMG]" and "[video]" mark media
  private int infoCommentCount;
  private int infoPageViewCount;
  private List<String> infoImageUrls;
  private List<String> infoAudioUrls;

  public String getInfoId() {
    return infoId;
  }

  public int getInfoLayoutType() {
    return infoLayoutType;
  }

  public int getInfoType() {
    return infoType;
  }

  public String getInfoTitle() {
    return infoTitle;
  }

  public String getInfoBeginText() {
    return infoBeginText;
  }

  public String getContent() {
    return content;
  }

  public int getInfoCommentCount() {
    return infoCommentCount;
  }

  public int getInfoPageViewCount() {
    return infoPageViewCount;
  }

  public List<String> getInfoImageUrls() {
    return infoImageUrls;
  }

  public List<String> getInfoAudioUrls() {
    return infoAudioUrls;
  }

}
