/*
 * A department as an id and a name; both fields have getters only, and there are no setters.
 */
package com.welrenia.bean;

/**
 * 科室.
 */
public class Department {

  private int departmentId;
  private String departmentName;

  public int getDepartmentId() {
    return departmentId;
  }

  public String getDepartmentName() {
    return departmentName;
  }

}
