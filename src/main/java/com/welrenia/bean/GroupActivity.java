/*
 * Carries one group activity through both Android's Parcelable and Java Serializable.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order: three
 * ints, five strings, then a 0/1 flag, and the member id list only when the flag is 1. CREATOR is
 * what the platform calls to rebuild instances. A field added to one of the two methods must be
 * added to the other at the same position, or every later read shifts.
 */
package com.welrenia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群活动. Lists of activities travel as Parcelable array lists, single activities as Serializable
 * extras.
 */
public class GroupActivity implements Parcelable, Serializable {

  private static final long serialVersionUID = 1L;

  private int activityId;
  private int groupId;
  private int activityUserId; // 发起人ID
  private String originatorName; // 发起人
  private String activityName;
  private String activityContent;
  private String activityAddress;
  private String activityDate;
  private List<Integer> personList; // 参与成员ID

  public GroupActivity() {
  }

  /**
   * Reads back exactly what writeToParcel wrote, in the same order. A flag of 0 leaves personList
   * null, so a null list comes back null while an empty list comes back empty.
   */
  private GroupActivity(Parcel in) {
    activityId = in.readInt();
    groupId = in.readInt();
    activityUserId = in.readInt();
    originatorName = in.readString();
    activityName = in.readString();
    activityContent = in.readString();
    activityAddress = in.readString();
    activityDate = in.readString();
    if (in.readInt() == 1) {
      personList = new ArrayList<Integer>();
      in.readList(personList, Integer.class.getClassLoader());
    }
  }

  public int getActivityId() {
    return activityId;
  }

  public void setActivityId(int activityId) {
    this.activityId = activityId;
  }

  public int getGroupId() {
    return groupId;
  }

  public void setGroupId(int groupId) {
    this.groupId = groupId;
  }

  public int getActivityUserId() {
    return activityUserId;
  }

  public void setActivityUserId(int activityUserId) {
    this.activityUserId = activityUserId;
  }

  public String getOriginatorName() {
    return originatorName;
  }

  public void setOriginatorName(String originatorName) {
    this.originatorName = originatorName;
  }

  public String getActivityName() {
    return activityName;
  }

  public void setActivityName(String activityName) {
    this.activityName = activityName;
  }

  public String getActivityContent() {
    return activityContent;
  }

  public void setActivityContent(String activityContent) {
    this.activityContent = activityContent;
  }

  public String getActivityAddress() {
    return activityAddress;
  }

  public void setActivityAddress(String activityAddress) {
    this.activityAddress = activityAddress;
  }

  public String getActivityDate() {
    return activityDate;
  }

  public void setActivityDate(String activityDate) {
    this.activityDate = activityDate;
  }

  public List<Integer> getPersonList() {
    return personList;
  }

  public void setPersonList(List<Integer> personList) {
    this.personList = personList;
  }

  /**
   * No file descriptors are written, so there are no special contents to report.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(activityId);
    dest.writeInt(groupId);
    dest.writeInt(activityUserId);
    dest.writeString(originatorName);
    dest.writeString(activityName);
    dest.writeString(activityContent);
    dest.writeString(activityAddress);
    dest.writeString(activityDate);
    // Written before the list so the reader knows whether a list follows; for a null list nothing
    // more is written.
    dest.writeInt(personList == null ? 0 : 1);
    if (personList != null) {
      dest.writeList(personList);
    }
  }

  /**
   * Required static field through which the platform rebuilds a GroupActivity from a parcel or
   * makes an array of them.
   */
  public static final Parcelable.Creator<GroupActivity> CREATOR = new Parcelable.Creator<GroupActivity>() {

    @Override
    public GroupActivity createFromParcel(Parcel source) {
      return new GroupActivity(source);
    }

    @Override
    public GroupActivity[] newArray(int size) {
      return new GroupActivity[size];
    }
  };

}
