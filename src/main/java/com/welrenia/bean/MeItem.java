/*
 * Describes one row in a menu list: a title, an int drawable resource ID and an int mark. The
 * two-argument constructor sets title and drawable and leaves mark at 0 until setMark is called.
 */
package com.welrenia.bean;

public class MeItem {

  /**
   * Defaults to 0; neither constructor sets it.
   */
  private int mark;

  public int getMark() {
    return mark;
  }

  public void setMark(int mark) {
    this.mark = mark;
  }

  //实体类中的标题
  private String itemTitle;
  //图片的id
  private int drawable;

  public MeItem() {
    super();
  }

  public MeItem(String itemTitle, int drawable) {
    super();
    this.itemTitle = itemTitle;
    this.drawable = drawable;
  }

  public String getItemTitle() {
    return itemTitle;
  }

  public void setItemTitle(String itemTitle) {
    this.itemTitle = itemTitle;
  }

  public int getDrawable() {
    return drawable;
  }

  public void setDrawable(int drawable) {
    this.drawable = drawable;
  }


}
