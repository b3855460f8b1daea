package com.welrenia.bean;

import java.io.Serializable;

/**
 * What DiseaseActivity lists: the diseases of a department (type 1) or of a body part (type 2),
 * with its id.
 */
public class DiseaseIntent implements Serializable {

  private static final long serialVersionUID = 1L;

  private int id;
  private int type;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

}
