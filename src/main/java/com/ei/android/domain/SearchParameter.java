/*
 * Holds one selectable search choice, made of an id, a display name, a selected flag and the name
 * of its group.
 */
package com.ei.android.domain;

import java.io.Serializable;

/**
 * One choice of a search parameter list (a publication, country, company or energy topic). It
 * travels inside intents, so it is Serializable.
 */
public class SearchParameter implements Serializable {

  /**
   * Kept fixed, so serialized copies stay readable while the fields stay compatible.
   */
  private static final long serialVersionUID = 1L;

  private int searchParameterId;
  private String name;
  /**
   * Starts false until setIsSelected is called.
   */
  private boolean isSelected;
  private String group;

  public int getSearchParameterId() {
    return searchParameterId;
  }

  public void setSearchParameterId(int searchParameterId) {
    this.searchParameterId = searchParameterId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean getIsSelected() {
    return isSelected;
  }

  public void setIsSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }
}
