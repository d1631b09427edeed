/*
 * Adds a list of PageFieldsBean to what OpportunityDetailBean holds; the list is null until set.
 */
package com.brivotor.manager.bean;

import java.util.List;

public class OpportunityDetailFieldsBean extends OpportunityDetailBean {
    List<PageFieldsBean> fields;

    public List<PageFieldsBean> getFields() {
        return fields;
    }

    public void setFields(List<PageFieldsBean> fields) {
        this.fields = fields;
    }
}
