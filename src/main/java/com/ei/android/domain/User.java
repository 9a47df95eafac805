/*
 * Carries the account details as plain strings with getters and setters. Nothing is checked,
 * trimmed or derived here, and an unset field stays null.
 */
package com.ei.android.domain;

/**
 * The account details a user registers with or restores a password by.
 */
public class User {

  /**
   * Stored exactly as given; there is no format check on the email or any other field.
   */
  private String email;
  private String firstName;
  private String lastName;
  private String company;
  private String city;
  private String stateProvince;
  private String zipPostalCode;
  private String country;
  private String jobtitle;
  private String department;
  private String phoneNumber;
  private String motherMaideName;

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getCompany() {
    return company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getStateProvince() {
    return stateProvince;
  }

  public void setStateProvince(String stateProvince) {
    this.stateProvince = stateProvince;
  }

  public String getZipPostalCode() {
    return zipPostalCode;
  }

  public void setZipPostalCode(String zipPostalCode) {
    this.zipPostalCode = zipPostalCode;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getJobtitle() {
    return jobtitle;
  }

  public void setJobtitle(String jobtitle) {
    this.jobtitle = jobtitle;
  }

  public String getDepartment() {
    return department;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getMotherMaideName() {
    return motherMaideName;
  }

  public void setMotherMaideName(String motherMaideName) {
    this.motherMaideName = motherMaideName;
  }
}
