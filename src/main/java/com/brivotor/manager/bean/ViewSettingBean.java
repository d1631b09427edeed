/*
 * Serializable holder of three ViewSettingItemBean lists, Contacts, Companies and Opportunities.
 * The capitalised fields are package-private, so code in this package can reach them without the
 * accessors.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;
import java.util.List;

public class ViewSettingBean implements Serializable {
    List<ViewSettingItemBean> Contacts;
    List<ViewSettingItemBean> Companies;

    public List<ViewSettingItemBean> getContacts() {
        return Contacts;
    }

    public void setContacts(List<ViewSettingItemBean> contacts) {
        Contacts = contacts;
    }

    public List<ViewSettingItemBean> getCompanies() {
        return Companies;
    }

    public void setCompanies(List<ViewSettingItemBean> companies) {
        Companies = companies;
    }

    public List<ViewSettingItemBean> getOpportunities() {
        return Opportunities;
    }

    public void setOpportunities(List<ViewSettingItemBean> opportunities) {
        Opportunities = opportunities;
    }

    /**
     * Declared after the accessors but used like the other two lists; it is null until
     * setOpportunities runs.
     */
    List<ViewSettingItemBean> Opportunities;
}
