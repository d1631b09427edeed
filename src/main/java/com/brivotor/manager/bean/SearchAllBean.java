/*
 * Groups three result lists, contacts, companis and opportunities, into one Serializable object.
 * Each list is null until its setter runs, and the getters return the stored list itself, so a
 * caller's changes to it show up here.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;
import java.util.List;

public class SearchAllBean implements Serializable{
    private List<ContactsBean> contacts;
    private List<CompaniesBean> companis;
    private List<OpportunitiesBean> opportunities;

    public List<ContactsBean> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactsBean> contacts) {
        this.contacts = contacts;
    }

    public List<CompaniesBean> getCompanis() {
        return companis;
    }

    public void setCompanis(List<CompaniesBean> companis) {
        this.companis = companis;
    }

    public List<OpportunitiesBean> getOpportunities() {
        return opportunities;
    }

    public void setOpportunities(List<OpportunitiesBean> opportunities) {
        this.opportunities = opportunities;
    }
}
