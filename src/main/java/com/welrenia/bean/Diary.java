package com.welrenia.bean;

import java.util.List;

/**
 * 日记 or 病历 (the diary type is chosen by the request).
 */
public class Diary {

  private int diaryId;
  private String diaryDate; // "yyyy-MM-dd'T'HH:mm:ss"
  private String diaryBegin; // 内容开头, shown in lists
  private String diaryContent; // 全文, "#n" marks image n and "##0" the voice
  private int diaryPermissdion; // 查看权限
  private List<String> imageUrls;
  private String voiceUrl;

  public int getDiaryId() {
    return diaryId;
  }

  public String getDiaryDate() {
    return diaryDate;
  }

  public String getDiaryBegin() {
    return diaryBegin;
  }

  public String getDiaryContent() {
    return diaryContent;
  }

  public int getDiaryPermissdion() {
    return diaryPermissdion;
  }

  public List<String> getImageUrls() {
    return imageUrls;
  }

  public String getVoiceUrl() {
    return voiceUrl;
  }

}
