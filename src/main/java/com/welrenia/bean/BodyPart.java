/*
 * A body part as an id and a name, read through getters only.
 */
package com.welrenia.bean;

/**
 * 身体部位.
 */
public class BodyPart {

  private int partId;
  private String partName;

  public int getPartId() {
    return partId;
  }

  public String getPartName() {
    return partName;
  }

}
