/*
 * Serializable holder for a full record detail: name, description, category, priority, and dates
 * and deal figures as text. It also holds the ids of the record and its related company or
 * contact, and lists of companies, contacts, team members and tracking types. It has no logic;
 * every field has a plain getter and setter, and each list stays null until set.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of an opportunity, company or contact record; only the id of its own kind is filled.
 */
public class OpportunityDetailBean implements Serializable {
    /**
     * Since only one of opportunityId, companyId and contactId is set, callers can tell the
     * record's kind by which id is present.
     */
    private String opportunityId;
    private String opportunityName;
    private String description;
    private String subCategory;
    /**
     * Spelled priority here, while CompanyDetailBean spells its field prioriry, so use each
     * class's own getter.
     */
    private String priority;
    private String updatedDate;
    /**
     * dealSize, probability and the other figures are Strings with no range enforced, so parse and
     * validate them before any arithmetic.
     */
    private String dealSize;
    /**
     * status and stage are separate strings, and nothing here links one to the other.
     */
    private String status;
    private String stage;
    private String probability;
    /**
     * clientType is free text with no fixed set of values in this class.
     */
    private String clientType;
    private String companyId;
    private String contactId;
    /**
     * The lists are returned by reference, so a caller that adds to getContacts changes this
     * object's own list.
     */
    private List<CompaniesBean> companies;
    private List<ContactsBean> contacts;
    private List<TeamBean> teams;
    private List<TypeOfNoteBean> trackingTypes;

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

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getDealSize() {
        return dealSize;
    }

    public void setDealSize(String dealSize) {
        this.dealSize = dealSize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getProbability() {
        return probability;
    }

    public void setProbability(String probability) {
        this.probability = probability;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public List<CompaniesBean> getCompanies() {
        return companies;
    }

    public void setCompanies(List<CompaniesBean> companies) {
        this.companies = companies;
    }

    public List<ContactsBean> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactsBean> contacts) {
        this.contacts = contacts;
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
}
