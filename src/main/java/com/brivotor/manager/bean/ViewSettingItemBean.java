/*
 * Serializable pair naming one view: a viewName and its viewSettingID, both package-private
 * strings that are null until set.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

public class ViewSettingItemBean implements Serializable {
    String viewName;
    String viewSettingID;

    public String getViewSettingID() {
        return viewSettingID;
    }

    public void setViewSettingID(String viewSettingID) {
        this.viewSettingID = viewSettingID;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
}
