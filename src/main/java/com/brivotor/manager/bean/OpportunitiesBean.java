/*
 * Serializable holder for one opportunity in a list: its id and name, the company name, a note,
 * the deal size and update date as text, email and phone, and an optional location. It has no
 * logic and shares no base class with CompaniesBean or ContactsBean, though it repeats their
 * location fields.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

/**
 * Opportunity list row.
 */
public class OpportunitiesBean implements Serializable {
    private String opportunityId;
    private String opportunityName;
    /**
     * Only the company name is stored, with no company id, so this row cannot by itself identify
     * the company record.
     */
    private String companyName;
    private String note;
    /**
     * Kept as a String as received, so parse it before summing or sorting and expect null.
     */
    private String dealSize;
    /**
     * Named updatedDate, as in ContactsBean, while CompaniesBean uses updateDate.
     */
    private String updatedDate;
    private String email;
    private String phone;
    /**
     * Coordinates default to 0.0, so this flag decides whether latitude and longitude can be used.
     */
    private boolean hasLocation;
    private String loction;
    private double latitude;
    private double longitude;

    public String getOpportunityId() {
        return opportunityId;
    }

    public void setOpportunityId(String opportunityId) {
        this.opportunityId = opportunityId;
    }

    public String getOpportunityName() {
        return opportunityName;
    }

    public void setOpportunityName(String opportunityName) {
        this.opportunityName = opportunityName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDealSize() {
        return dealSize;
    }

    public void setDealSize(String dealSize) {
        this.dealSize = dealSize;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isHasLocation() {
        return hasLocation;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    public String getLoction() {
        return loction;
    }

    public void setLoction(String loction) {
        this.loction = loction;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
