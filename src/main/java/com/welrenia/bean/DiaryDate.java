package com.welrenia.bean;

/**
 * One year of the diary time picker; months[i] is 0 when month i+1 cannot be picked.
 */
public class DiaryDate {

  private int year;
  private int[] months;

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public int[] getMonths() {
    return months;
  }

  public void setMonths(int[] months) {
    this.months = months;
  }

}
