/*
 * Serializable holder for one page of a form: a title and the list of FieldsBean entries it holds,
 * which stays null until set.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page (tab) of a record form.
 */
public class PageFieldsBean implements Serializable {
    private String title;
    private List<FieldsBean> page;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FieldsBean> getPage() {
        return page;
    }

    public void setPage(List<FieldsBean> page) {
        this.page = page;
    }
}
