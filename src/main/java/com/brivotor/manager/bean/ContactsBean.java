/*
 * Serializable data holder for one contact in a list: name, email, phone, job title, the main
 * company by name and id, an optional location and two client-side flags. It has no logic, and
 * values move only through its accessors.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

/**
 * Contact list row. mark and check are selection flags kept by the client.
 */
public class ContactsBean implements Serializable {
    private String contactId;
    private String contactName;
    private String email;
    private String phone;
    private String jobTitle;
    private String mainCompany;
    /**
     * The company name and id are stored separately, and nothing here keeps them consistent, so
     * change both together.
     */
    private String mainCompanyId;
    /**
     * Held apart from phone, and nothing in this class derives one from the other, so each must be
     * set on its own.
     */
    private String matchPhone;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    private String updatedDate;
    /**
     * Latitude and longitude default to 0.0, so this flag is what says whether the coordinates are
     * real.
     */
    private boolean hasLocation;
    private String loction;
    private double latitude;
    private double longitude;
    /**
     * Both flags default to false and are independent of each other; setting one leaves the other
     * unchanged.
     */
    private boolean mark;
    private boolean check;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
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

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getMainCompany() {
        return mainCompany;
    }

    public void setMainCompany(String mainCompany) {
        this.mainCompany = mainCompany;
    }

    public String getMainCompanyId() {
        return mainCompanyId;
    }

    public void setMainCompanyId(String mainCompanyId) {
        this.mainCompanyId = mainCompanyId;
    }

    public String getMatchPhone() {
        return matchPhone;
    }

    public void setMatchPhone(String matchPhone) {
        this.matchPhone = matchPhone;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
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

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
