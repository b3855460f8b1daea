/*
 * Holds one forum bar entry, made up of an int bar ID, its name and a linked disease ID kept as a
 * String, with plain getters and setters. It implements Android's Parcelable interface.
 */
package com.welrenia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HotBars implements Parcelable {

  /*
   * <bar bar_id="贴吧ID" bar_name="贴吧名称" disease_id="关联的疾病ID" />
   */

  private int t_bar_id;

  private String t_bar_name;

  /**
   * A String while the bar ID is an int, so matching it against an int disease ID needs a parse.
   */
  private String t_disease_id;

  public int getT_bar_id() {
    return t_bar_id;
  }

  public void setT_bar_id(int barId) {
    t_bar_id = barId;
  }

  public String getT_bar_name() {
    return t_bar_name;
  }

  public void setT_bar_name(String barName) {
    t_bar_name = barName;
  }

  public String getT_disease_id() {
    return t_disease_id;
  }

  public void setT_disease_id(String diseaseId) {
    t_disease_id = diseaseId;
  }

  @Override
  public int describeContents() {
    // Zero marks the parcel as holding no special objects such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }


}
