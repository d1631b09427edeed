/*
 * Serializable data holder for a full contact record: name parts, job and department, personal and
 * business phones, a business address, website and categories. It also holds lists of team
 * members, notes and tracking types, plus a summary of the contact's company. It has no logic;
 * every field has a getter and setter that store and return the value as is. Unlike
 * CompanyDetailBean, it does not extend a list-row bean, so its fields are independent of
 * ContactsBean.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Contact detail used by the older contact screens; companysummary is the contact's company.
 */
public class ContactsDetailBean implements Serializable {
    private String contactId;
    /**
     * contactName is separate from firstName, middleName and lastName, and nothing here builds one
     * from the others, so changing a name part leaves contactName as it was.
     */
    private String contactName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String suffix;
    private String title;
    private String jobTitle;
    private String department;
    /**
     * The company appears twice, as the companyName string and inside companysummary, and the
     * class does not keep the two in step.
     */
    private String companyName;
    private String email;
    /**
     * There are three separate phone fields while ContactsBean has one phone, so moving data
     * between the two beans means choosing which number to carry.
     */
    private String mobilePhone;
    private String homePhone;
    private String businessPhone;
    private String businessFax;
    /**
     * The address is split into street, city, state, zip code and country strings, any of which
     * may be null; no combined address is built here.
     */
    private String businessAddress;
    private String businessCity;
    private String businessState;
    private String businessZipCode;
    private String businessCountry;
    private String website;
    /**
     * categories is a single String, not a list, so any splitting into parts happens outside this
     * class.
     */
    private String categories;
    /**
     * The lists and companysummary start null and are returned by reference, so changes made
     * through a getter's list show up in this object.
     */
    private List<TeamBean> teams;
    private List<NotesBean> notes;
    private List<TypeOfNoteBean> trackingTypes;
    /**
     * This is a CompaniesBean, so it carries list-row fields such as hasLocation and check, not
     * CompanyDetailBean's address or contact lists.
     */
    private CompaniesBean companysummary;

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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getBusinessPhone() {
        return businessPhone;
    }

    public void setBusinessPhone(String businessPhone) {
        this.businessPhone = businessPhone;
    }

    public String getBusinessFax() {
        return businessFax;
    }

    public void setBusinessFax(String businessFax) {
        this.businessFax = businessFax;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    public String getBusinessCity() {
        return businessCity;
    }

    public void setBusinessCity(String businessCity) {
        this.businessCity = businessCity;
    }

    public String getBusinessState() {
        return businessState;
    }

    public void setBusinessState(String businessState) {
        this.businessState = businessState;
    }

    public String getBusinessZipCode() {
        return businessZipCode;
    }

    public void setBusinessZipCode(String businessZipCode) {
        this.businessZipCode = businessZipCode;
    }

    public String getBusinessCountry() {
        return businessCountry;
    }

    public void setBusinessCountry(String businessCountry) {
        this.businessCountry = businessCountry;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public List<TeamBean> getTeams() {
        return teams;
    }

    public void setTeams(List<TeamBean> teams) {
        this.teams = teams;
    }

    public List<NotesBean> getNotes() {
        return notes;
    }

    public void setNotes(List<NotesBean> notes) {
        this.notes = notes;
    }

    public List<TypeOfNoteBean> getTrackingTypes() {
        return trackingTypes;
    }

    public void setTrackingTypes(List<TypeOfNoteBean> trackingTypes) {
        this.trackingTypes = trackingTypes;
    }

    public CompaniesBean getCompanysummary() {
        return companysummary;
    }

    public void setCompanysummary(CompaniesBean companysummary) {
        this.companysummary = companysummary;
    }
}
