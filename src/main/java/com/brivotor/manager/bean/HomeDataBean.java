/*
 * Holds the two home-page sections: recent, which groups recently used contacts, companies and
 * opportunities, and next, a list of upcoming items. Unlike the list-row beans it contains, it is
 * not Serializable.
 */
package com.brivotor.manager.bean;

import java.util.List;

/**
 * Home page data: recently used records and upcoming items.
 */
public class HomeDataBean {
    /**
     * Both sections start null, so check them before reading.
     */
    private RecentBean recent;
    private List<NextBean> next;

    public RecentBean getRecent() {
        return recent;
    }

    public void setRecent(RecentBean recent) {
        this.recent = recent;
    }

    public List<NextBean> getNext() {
        return next;
    }

    public void setNext(List<NextBean> next) {
        this.next = next;
    }

    /**
     * Being a static nested class, it can be created without a HomeDataBean; any of its three
     * lists stays null if never set.
     */
    public static class RecentBean {
        private List<ContactsBean> contacts;
        private List<CompaniesBean> companies;
        private List<OpportunitiesBean> opportunities;

        public List<ContactsBean> getContacts() {
            return contacts;
        }

        public void setContacts(List<ContactsBean> contacts) {
            this.contacts = contacts;
        }

        public List<CompaniesBean> getCompanies() {
            return companies;
        }

        public void setCompanies(List<CompaniesBean> companies) {
            this.companies = companies;
        }

        public List<OpportunitiesBean> getOpportunities() {
            return opportunities;
        }

        public void setOpportunities(List<OpportunitiesBean> opportunities) {
            this.opportunities = opportunities;
        }
    }
}
