/*
 * Plain holder for one upcoming home-page item: title, date text, email and phone, and an optional
 * location. It has no logic and, unlike the list-row beans, is not Serializable.
 */
package com.brivotor.manager.bean;

/**
 * Upcoming item on the home page; opens the opportunity opportunityId.
 */
public class NextBean {
    /**
     * This is the only id carried; nothing here identifies a company or contact.
     */
    private String opportunityId;
    private String title;
    /**
     * Kept as raw text, so ordering or comparing items by date needs parsing outside this class.
     */
    private String date;
    private String email;
    private String phone;
    /**
     * latitude and longitude default to 0.0, so check this flag before using them; loction is
     * separate text.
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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
