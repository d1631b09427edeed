/*
 * Serializable record of one change: an int elementType, a utilityID string and a value string.
 * The fields are public, so callers can set them directly as well as through the setters.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

public class CompanyFieldChangesBean implements Serializable {
    public int elementType;
    public String utilityID;
    public String value;

    public int getElementType() {
        return elementType;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    public String getUtilityID() {
        return utilityID;
    }

    public void setUtilityID(String utilityID) {
        this.utilityID = utilityID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
