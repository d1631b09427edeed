package com.brivotor.manager.bean;

import java.io.Serializable;

/**
 * An option of a form field: id and display value.
 */
public class OpportunityDropItemBean implements Serializable {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
