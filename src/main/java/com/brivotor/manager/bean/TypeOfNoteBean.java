/*
 * Serializable pair of strings, utilityId and typeValue, each reached only through its own getter
 * and setter and null until set.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

public class TypeOfNoteBean implements Serializable {
    private String utilityId;

    private String typeValue;

    public String getUtilityId() {
        return utilityId;
    }

    public void setUtilityId(String utilityId) {
        this.utilityId = utilityId;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}
