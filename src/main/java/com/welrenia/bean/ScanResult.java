package com.welrenia.bean;

/**
 * A decoded QR code: its text and its kind ("1" = a friend's user id).
 */
public class ScanResult {

  private String scanUrl;
  private String scanType;

  public String getScanUrl() {
    return scanUrl;
  }

  public void setScanUrl(String scanUrl) {
    this.scanUrl = scanUrl;
  }

  public String getScanType() {
    return scanType;
  }

  public void setScanType(String scanType) {
    this.scanType = scanType;
  }

}
