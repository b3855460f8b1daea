package com.welrenia.bean;

/**
 * A picture folder of the photo picker: its path, its name, its cover and its picture count.
 */
public class ImageFloder {

  private String dir;
  private String name; // the last part of dir
  private String firstImagePath;
  private int count;

  public String getDir() {
    return dir;
  }

  public void setDir(String dir) {
    this.dir = dir;
    this.name = dir.substring(dir.lastIndexOf('/') + 1);
  }

  public String getName() {
    return name;
  }

  public String getFirstImagePath() {
    return firstImagePath;
  }

  public void setFirstImagePath(String firstImagePath) {
    this.firstImagePath = firstImagePath;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

}
