/*
 * Holds one price entry as plain mutable fields filled through setters; unlike its sibling domain
 * classes it defines no URI, sort order or cursor builder.
 */
package com.ei.android.domain;

import com.ei.android.provider.EIContract;

public class Price implements EIContract {

  private int priceID;
  private String category;
  private String priceItem;
  private String priceType;
  /**
   * The price values and the modification date are stored as strings, so any arithmetic, numeric
   * comparison or date handling needs the caller to parse them first.
   */
  private String lastPrice;
  private String modifiedDate;
  private String priceChange;

  public Price() {
    super();
  }

  public int getPriceID() {
    return priceID;
  }

  public void setPriceID(int priceID) {
    this.priceID = priceID;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getPriceItem() {
    return priceItem;
  }

  public void setPriceItem(String priceItem) {
    this.priceItem = priceItem;
  }

  public String getPriceType() {
    return priceType;
  }

  public void setPriceType(String priceType) {
    this.priceType = priceType;
  }

  public String getLastPrice() {
    return lastPrice;
  }

  public void setLastPrice(String lastPrice) {
    this.lastPrice = lastPrice;
  }

  public String getModifiedDate() {
    return modifiedDate;
  }

  public void setModifiedDate(String modifiedDate) {
    this.modifiedDate = modifiedDate;
  }

  public String getPriceChange() {
    return priceChange;
  }

  public void setPriceChange(String priceChange) {
    this.priceChange = priceChange;
  }

}
