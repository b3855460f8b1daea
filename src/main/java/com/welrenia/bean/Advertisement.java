/*
 * Read-only carrier for one home-feed advertisement: it has getters only, no setters, and
 * Serializable lets it be passed whole.
 */
package com.welrenia.bean;

import java.io.Serializable;

/**
 * 广告 of the home feed; a tap opens advertisementUrl.
 */
public class Advertisement implements Serializable {

  /**
   * A fixed id lets a serialized copy be read back as long as the fields stay the same.
   */
  private static final long serialVersionUID = 1L;

  private String advertisementTitle;
  private String advertisementImageUrl;
  private String advertisementUrl;

  public String getAdvertisementTitle() {
    return advertisementTitle;
  }

  public String getAdvertisementImageUrl() {
    return advertisementImageUrl;
  }

  public String getAdvertisementUrl() {
    return advertisementUrl;
  }

}
