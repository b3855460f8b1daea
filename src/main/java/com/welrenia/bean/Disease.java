/*
 * Holds one disease record, covering both the short list entry and the detail-page text sections.
 * Each field is read and written through its own getter and setter with no validation or
 * conversion. The int fields diseaseId and organGroup default to 0 and every String field defaults
 * to null until set. The class is Serializable with a fixed version number and defines no
 * toString, so printing an instance shows only the class name and hash code.
 */
package com.welrenia.bean;

import java.io.Serializable;

public class Disease implements Serializable {

  /**
   * Kept at 1L so serialized records stay readable while the fields remain compatible; changing it
   * rejects earlier serialized data with InvalidClassException.
   */
  private static final long serialVersionUID = 1L;
  /**
   * <disease diseaseid ="疾病ID" diseasename="疾病名" group="大科" departmentGroup="科室ID和科">
   * <diseaseDescribe>这是疾病描述</diseaseDescribe>
   */
  private int diseaseId;
  /**
   * 疾病名
   */

  private String diseaseName;
  /**
   * A single String that, per the markup above, carries both a department ID and a name; no method
   * here splits it.
   */
  private String departmentGroup;
  private String diseaseDescribe;
  private String partName;

  /**
   * 疾病详细页内容
   */

  private String diseaseOtherName; // 别名
  /**
   * This and departmentId are Strings, while diseaseId and organGroup are ints, so callers must
   * convert when comparing IDs across fields.
   */
  private String partId; // 所属系统编号
  private String departmentId; // 所属科室编号
  private String diseaseContent; // 疾病概况
  private String diseaseIdentify; // 疾病鉴别
  private String diseaseCause; // 病因
  private String diseaseSymptom; // 常见症状
  private String diseaseCheckup; // 相关检查
  private String diseaseSyndrome; // 并发症
  private String diseasePrevent; // 疾病预防
  /**
   * Separate from diseaseCause; setting one never fills the other, so a screen must read whichever
   * field its source filled.
   */
  private String diseaseReason; // 引发原因
  private String iconUrl;

  /**
   * Leaves ints at 0 and Strings at null, so a record built here and never filled reads as disease
   * ID 0.
   */
  public Disease() {

  }

  public String getDiseaseOtherName() {
    return diseaseOtherName;
  }

  public void setDiseaseOtherName(String diseaseOtherName) {
    this.diseaseOtherName = diseaseOtherName;
  }

  public String getPartId() {
    return partId;
  }

  public void setPartId(String partId) {
    this.partId = partId;
  }

  public String getDepartmentId() {
    return departmentId;
  }

  public void setDepartmentId(String departmentId) {
    this.departmentId = departmentId;
  }

  public String getDiseaseContent() {
    return diseaseContent;
  }

  public void setDiseaseContent(String diseaseContent) {
    this.diseaseContent = diseaseContent;
  }

  public String getDiseaseIdentify() {
    return diseaseIdentify;
  }

  public void setDiseaseIdentify(String diseaseIdentify) {
    this.diseaseIdentify = diseaseIdentify;
  }

  public String getDiseaseCause() {
    return diseaseCause;
  }

  public void setDiseaseCause(String diseaseCause) {
    this.diseaseCause = diseaseCause;
  }

  public String getDiseaseSymptom() {
    return diseaseSymptom;
  }

  public void setDiseaseSymptom(String diseaseSymptom) {
    this.diseaseSymptom = diseaseSymptom;
  }

  public String getDiseaseCheckup() {
    return diseaseCheckup;
  }

  public void setDiseaseCheckup(String diseaseCheckup) {
    this.diseaseCheckup = diseaseCheckup;
  }

  public String getDiseasePrevent() {
    return diseasePrevent;
  }

  public void setDiseasePrevent(String diseasePrevent) {
    this.diseasePrevent = diseasePrevent;
  }

  public String getDiseaseSyndrome() {
    return diseaseSyndrome;
  }

  public void setDiseaseSyndrome(String diseaseSyndrome) {
    this.diseaseSyndrome = diseaseSyndrome;
  }

  public String getDiseaseReason() {
    return diseaseReason;
  }

  public void setDiseaseReason(String diseaseReason) {
    this.diseaseReason = diseaseReason;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public int getDiseaseId() {
    return diseaseId;
  }

  public void setDiseaseId(int diseaseId) {
    this.diseaseId = diseaseId;
  }

  public String getDiseaseName() {
    return diseaseName;
  }

  public void setDiseaseName(String diseaseName) {
    this.diseaseName = diseaseName;
  }

  /**
   * Declared after the accessors above, but Java field order does not matter; like diseaseId it
   * reads as 0 until set.
   */
  private int organGroup;

  public int getOrganGroup() {
    return organGroup;
  }

  public void setOrganGroup(int organGroup) {
    this.organGroup = organGroup;
  }

  public String getDepartmentGroup() {
    return this.departmentGroup;
  }

  public void setDepartmentGroup(String departmentGroup) {
    this.departmentGroup = departmentGroup;
  }

  public String getDiseaseDescribe() {
    return this.diseaseDescribe;
  }

  public void setDiseaseDescribe(String diseaseDescribe) {
    this.diseaseDescribe = diseaseDescribe;
  }

  public String getPartName() {
    return partName;
  }

  public void setPartName(String partName) {
    this.partName = partName;
  }

}
