/*
 * Extends the company list row with address parts, descriptive text, and lists of related
 * contacts, primary contacts, team members and tracking types. getContactsSB and
 * getPrimaryContactsSB rebuild their text on every call from the current lists, so no cached
 * string can fall out of step. It gets Serializable through CompaniesBean.
 */
package com.brivotor.manager.bean;

import java.util.List;

/**
 * Company detail; contactsSB and primaryContactsSB are the names of its contacts for display.
 */
public class CompanyDetailBean extends CompaniesBean {
    private String address;
    private String city;
    private String state;
    private String country;
    private String zipCode;
    private String fax;
    private String website;
    private String description;
    private String subCategory;
    /**
     * Spelled prioriry here with getPrioriry, while OpportunityDetailBean uses priority, so the
     * two are read through different names.
     */
    private String prioriry;
    /**
     * These lists stay null until set; joinNames treats null as empty, but other callers of the
     * getters must check for it.
     */
    private List<ContactsBean> contacts;
    private List<ContactsBean> primaryContacts;
    private List<TeamBean> teams;
    private List<TypeOfNoteBean> trackingTypes;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getPrioriry() {
        return prioriry;
    }

    public void setPrioriry(String prioriry) {
        this.prioriry = prioriry;
    }

    public List<ContactsBean> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactsBean> contacts) {
        this.contacts = contacts;
    }

    public List<ContactsBean> getPrimaryContacts() {
        return primaryContacts;
    }

    public void setPrimaryContacts(List<ContactsBean> primaryContacts) {
        this.primaryContacts = primaryContacts;
    }

    public List<TeamBean> getTeams() {
        return teams;
    }

    public void setTeams(List<TeamBean> teams) {
        this.teams = teams;
    }

    public List<TypeOfNoteBean> getTrackingTypes() {
        return trackingTypes;
    }

    public void setTrackingTypes(List<TypeOfNoteBean> trackingTypes) {
        this.trackingTypes = trackingTypes;
    }

    /**
     * Builds a new string on each call: contacts named A and B give A,B, and a null list gives an
     * empty string.
     */
    public String getContactsSB() {
        return joinNames(contacts);
    }

    public String getPrimaryContactsSB() {
        return joinNames(primaryContacts);
    }

    // Comma-separated contact names, so the text follows setContacts/setPrimaryContacts.
    private static String joinNames(List<ContactsBean> list) {
        StringBuffer sb = new StringBuffer();
        if (list != null) {
            for (ContactsBean bean : list) {
                // Every element must be non-null, because a null entry would fail on this call.
                String name = bean.getContactName();
                // Null or empty names are skipped, so no empty slot or doubled comma appears: the
                // names A, null, empty and B yield A,B.
                if (name != null && name.length() > 0) {
                    // The comma goes in front of every name after the first, so the result never
                    // starts or ends with one.
                    if (sb.length() > 0) sb.append(",");
                    sb.append(name);
                }
            }
        }
        return sb.toString();
    }
}
