package com.welrenia.bean;

/**
 * 药品: the medicine half of a collected HelpContent.
 */
public class Medicine {

  private int medicineId;
  private String medicineName;
  private String medicineIcon;

  public int getMedicineId() {
    return medicineId;
  }

  public String getMedicineName() {
    return medicineName;
  }

  public String getMedicineIcon() {
    return medicineIcon;
  }

}
