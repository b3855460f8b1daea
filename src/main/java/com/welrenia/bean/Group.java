/*
 * Describes one team group: its name, ID, size limit and current size, icon, linked bar, owner,
 * member IDs and activities. Several accessors use names that differ from their fields.
 * getGroupIcon reads groupPic, getGroupIntroduction reads groupDesc, getUserIdList reads users and
 * getGroupOwner reads the int owner ID. Every setter stores its argument as given, lists included
 * by reference, and no method checks currentCount against MaxCount or keeps activityList in step
 * with activitys.
 */
package com.welrenia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 组队群
 *
 */
public class Group implements Serializable {

  /**
   * Kept at 1L so serialized groups stay readable while the fields remain compatible; changing it
   * rejects earlier serialized data.
   */
  private static final long serialVersionUID = 1L;
  /**
   * 群名
   */
  private String groupName;
  /**
   * 群ID
   */
  private int groupId;
  /**
   * 群最大人数
   */
  private int MaxCount;
  /**
   * 群图标
   */
  private String groupPic;
  /**
   * 群头像所对应的贴吧ID
   */
  private int postBarId;
  /**
   * 加入的活动列表
   */
  private List<Integer> activityList;
  /**
   * 群介绍
   */
  private String groupDesc;
  /**
   * 群当前人数
   */
  private int currentCount;
  /**
   * 创建时间
   */
  private String createTime;
  /**
   * 群类型
   */
  private int groupType;

  /**
   * The owner's display name, held apart from the int groupOwner ID; neither setter updates the
   * other.
   */
  private String groupOwnerName;
  /**
   * @return the groupOwnerName
   */
  public String getGroupOwnerName() {
    return groupOwnerName;
  }

  /**
   * @param groupOwnerName the groupOwnerName to set
   */
  public void setGroupOwnerName(String groupOwnerName) {
    this.groupOwnerName = groupOwnerName;
  }

    /**
     * Full activity objects, separate from the Integer IDs in activityList, so each list must be
     * set on its own.
     */
    private List<GroupActivity> activitys;

  public List<GroupActivity> getActivitys() {
    return activitys;
  }

  public void setActivitys(List<GroupActivity> activitys) {
    this.activitys = activitys;
  }

  public int getGroupId() {
    return groupId;
  }

  public void setGroupId(int groupId) {
    this.groupId = groupId;
  }

  public int getMaxCount() {
    return MaxCount;
  }

  /**
   * Stores any int as given, so a maximum below currentCount is not rejected here.
   */
  public void setMaxCount(int maxCount) {
    MaxCount = maxCount;
  }

  /**
   * Reads and writes the field groupPic under a different name, so reflection-based mapping sees
   * an icon property rather than groupPic.
   */
  public String getGroupIcon() {
    return groupPic;
  }

  public void setGroupIcon(String iconUrl) {
    this.groupPic = iconUrl;
  }

  public int getPostBarId() {
    return postBarId;
  }

  public void setPostBarId(int postBarId) {
    this.postBarId = postBarId;
  }

  public List<Integer> getActivityList() {
    return activityList;
  }

  public void setActivityList(List<Integer> activityList) {
    this.activityList = activityList;
  }

  public String getGroupIntroduction() {
    return groupDesc;
  }

  public void setGroupIntroduction(String groupIntro) {
    this.groupDesc = groupIntro;
  }

  public int getCurrentCount() {
    return currentCount;
  }

  public void setCurrentCount(int currentCount) {
    this.currentCount = currentCount;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public int getGroupOwner() {
    return groupOwner;
  }

  public void setGroupOwner(int groupMasterId) {
    this.groupOwner = groupMasterId;
  }

  /**
   * Returns the users field itself, so changes a caller makes to this list change the group's
   * members.
   */
  public List<Integer> getUserIdList() {
    return users;
  }

  public void setUserIdList(List<Integer> userIdList) {
    this.users = userIdList;
  }

  /**
   * 群主
   */
  private int groupOwner;
  /**
   * 群成员
   */
  private List<Integer> users;

  /**
   * Initialised where the other String fields are not, so getPostBarName returns a non-null value
   * unless setPostBarName(null) is called.
   */
  private String postBarName = "";

  public String getPostBarName() {
    return postBarName;
  }

  public void setPostBarName(String postBarName) {
    this.postBarName = postBarName;
  }

  public int getGroupType() {
    return groupType;
  }

  public void setGroupType(int type) {
    this.groupType = type;
  }

  @Override
  public String toString() {
    // Leaves out groupOwnerName and activitys, so those two fields never appear in this output.
    return "Group [groupId=" + groupId + ", MaxCount=" + MaxCount
        + ", groupPic=" + groupPic + ", postBarId=" + postBarId
        + ", activityList=" + activityList + ", groupDesc=" + groupDesc
        + ", currentCount=" + currentCount + ", groupName=" + groupName
        + ", createTime=" + createTime + ", groupOwner=" + groupOwner
        + ", users=" + users + ", postBarName=" + postBarName + ", groupType=" + groupType + "]";
  }

}
