/*
 * Serializable data holder for one company in a list: identity, email and phone, an optional
 * location, and summary figures kept as text. It has no logic. CompanyDetailBean extends it, so
 * any field added here also appears in every detail object.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

/**
 * Company list row; check is the selection flag kept by the client.
 */
public class CompaniesBean implements Serializable {
    private String companyId;
    private String companyName;
    private String email;
    private String phone;
    /**
     * Doubles default to 0.0, so latitude and longitude alone cannot tell a missing position from
     * a real point at 0,0; this flag says whether the coordinates mean anything.
     */
    private boolean hasLocation;
    private String loction;
    private double latitude;
    private double longitude;
    private String primaryContact;
    /**
     * This count and the deal size below stay Strings as received, so any arithmetic needs parsing
     * first and must handle a null or empty value.
     */
    private String acvitieOpportunities;
    private String activeDealSize;
    /**
     * The field is named updateDate here but updatedDate in ContactsBean and OpportunitiesBean, so
     * code reading these beans must use each class's own accessor.
     */
    private String updateDate;
    /**
     * Defaults to false, so a newly built row starts unselected; as a plain field it is serialized
     * along with the data.
     */
    private boolean check;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public String getPrimaryContact() {
        return primaryContact;
    }

    public void setPrimaryContact(String primaryContact) {
        this.primaryContact = primaryContact;
    }

    public String getAcvitieOpportunities() {
        return acvitieOpportunities;
    }

    public void setAcvitieOpportunities(String acvitieOpportunities) {
        this.acvitieOpportunities = acvitieOpportunities;
    }

    public String getActiveDealSize() {
        return activeDealSize;
    }

    public void setActiveDealSize(String activeDealSize) {
        this.activeDealSize = activeDealSize;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
