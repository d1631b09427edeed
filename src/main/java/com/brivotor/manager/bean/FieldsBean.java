/*
 * Serializable holder for one field of a record form: its id, label, current text value, the ids
 * of selected options and the option list itself.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One form field. elementtype is the widget kind, actiontype what a picker selects, valueid the
 * comma-separated ids of the chosen lists entries.
 */
public class FieldsBean implements Serializable {
    private String id;
    private String lable;
    /**
     * value and valueid are independent fields, and nothing here rebuilds one from the other or
     * from lists, so a change of selection must update both.
     */
    private String value;
    private String valueid;
    /**
     * Both kinds are plain ints with no constants in this class, and 0 is what an unset field
     * reads.
     */
    private int elementtype;
    private int actiontype;
    private List<OpportunityDropItemBean> lists;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueid() {
        return valueid;
    }

    public void setValueid(String valueid) {
        this.valueid = valueid;
    }

    public int getElementtype() {
        return elementtype;
    }

    public void setElementtype(int elementtype) {
        this.elementtype = elementtype;
    }

    public int getActiontype() {
        return actiontype;
    }

    public void setActiontype(int actiontype) {
        this.actiontype = actiontype;
    }

    public List<OpportunityDropItemBean> getLists() {
        return lists;
    }

    public void setLists(List<OpportunityDropItemBean> lists) {
        this.lists = lists;
    }
}
