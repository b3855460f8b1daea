/*
 * Pairs one TreatmentPlan with one Medicine, exposed through getmPost and getmMedicine, names that
 * differ from the fields helpPost and helpMedicine.
 */
package com.welrenia.bean;

public class HelpContent {

  private TreatmentPlan helpPost;
  private Medicine helpMedicine;

  public Medicine getmMedicine() {
    return helpMedicine;
  }

  public void setmMedicine(Medicine helpMedicine) {
    this.helpMedicine = helpMedicine;
  }

  public TreatmentPlan getmPost() {
    return helpPost;
  }

  public void setmPost(TreatmentPlan helpPost) {
    this.helpPost = helpPost;
  }

}
