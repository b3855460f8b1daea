/*
 * Carries the text sections of one disease description (name, overview, differentiation, cause,
 * common symptoms, related checks, prevention and complications) as eight String fields. They are
 * filled either all at once through the eight-argument constructor or one by one through setters,
 * and neither path checks or converts a value. The class is Serializable without a declared
 * serialVersionUID, so the runtime derives one from the class shape, and adding or renaming a
 * field changes it.
 */
package com.welrenia.bean;

import java.io.Serializable;

/**
 * 疾病信息实体类
 */
public class DiaseaseBean implements Serializable {

  private String diaseaseName;  //疾病名称
  /**
   * Fields from here on start with a capital letter, so the constructor and setters assign them
   * without this., while getters and setters still use ordinary names such as getDiaseaseContent.
   */
  private String DiaseaseContent;  // 疾病概况
  private String DiaseaseIdentity;  // 疾病鉴别

  private String DiaseaseReason;  //病因
  private String CommonSymptoms;  //常见症状
  private String needCheck;  //相关检查
  private String sicknessPrevention;  //疾病预防
  private String complication;  //并发症

  /**
   * Leaves every field null; callers fill them through the setters.
   */
  public DiaseaseBean() {
    super();
  }

  /**
   * Arguments map to fields in the order listed, all eight as Strings, so swapping two arguments
   * at a call site still compiles and stores the text under the wrong section.
   */
  public DiaseaseBean(String diaseaseName, String diaseaseContent,
      String diaseaseIdentity, String diaseaseReason, String commonSymptoms,
      String needCheck, String sicknessPrevention, String complication) {
    super();
    this.diaseaseName = diaseaseName;
    DiaseaseContent = diaseaseContent;
    DiaseaseIdentity = diaseaseIdentity;
    DiaseaseReason = diaseaseReason;
    CommonSymptoms = commonSymptoms;
    this.needCheck = needCheck;
    this.sicknessPrevention = sicknessPrevention;
    this.complication = complication;
  }

  public String getDiaseaseName() {
    return diaseaseName;
  }

  public void setDiaseaseName(String diaseaseName) {
    this.diaseaseName = diaseaseName;
  }

  public String getDiaseaseContent() {
    return DiaseaseContent;
  }

  public void setDiaseaseContent(String diaseaseContent) {
    DiaseaseContent = diaseaseContent;
  }

  public String getDiaseaseIdentity() {
    return DiaseaseIdentity;
  }

  public void setDiaseaseIdentity(String diaseaseIdentity) {
    DiaseaseIdentity = diaseaseIdentity;
  }

  public String getDiaseaseReason() {
    return DiaseaseReason;
  }

  public void setDiaseaseReason(String diaseaseReason) {
    DiaseaseReason = diaseaseReason;
  }

  public String getCommonSymptoms() {
    return CommonSymptoms;
  }

  public void setCommonSymptoms(String commonSymptoms) {
    CommonSymptoms = commonSymptoms;
  }

  public String getNeedCheck() {
    return needCheck;
  }

  public void setNeedCheck(String needCheck) {
    this.needCheck = needCheck;
  }

  public String getSicknessPrevention() {
    return sicknessPrevention;
  }

  public void setSicknessPrevention(String sicknessPrevention) {
    this.sicknessPrevention = sicknessPrevention;
  }

  public String getComplication() {
    return complication;
  }

  public void setComplication(String complication) {
    this.complication = complication;
  }

  @Override
  public String toString() {
    // Labels use the field spellings as declared, leading capitals included, and any unset field
    // prints as null.
    return "DiaseaseBean [diaseaseName=" + diaseaseName
        + ", DiaseaseContent=" + DiaseaseContent + ", DiaseaseIdentity="
        + DiaseaseIdentity + ", DiaseaseReason=" + DiaseaseReason
        + ", CommonSymptoms=" + CommonSymptoms + ", needCheck=" + needCheck
        + ", sicknessPrevention=" + sicknessPrevention + ", complication="
        + complication + "]";
  }

}
