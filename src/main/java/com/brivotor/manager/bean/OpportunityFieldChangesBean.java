/*
 * Serializable record of one field change: an int FieldType, a FieldID, a Value and a DropDownID.
 * The fields are private with capitalised names, and each setter assigns its lower-case parameter
 * to the field directly.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

public class OpportunityFieldChangesBean implements Serializable{
    private int FieldType;
    private String FieldID;
    private String Value;
    private String DropDownID;

    public int getFieldType() {
        return FieldType;
    }

    public void setFieldType(int fieldType) {
        FieldType = fieldType;
    }

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String fieldId) {
        FieldID = fieldId;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getDropDownID() {
        return DropDownID;
    }

    public void setDropDownID(String dropDownId) {
        DropDownID = dropDownId;
    }
}
