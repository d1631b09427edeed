/*
 * Serializable pair of BaseEditBean lists, show and hide. Each is null until set, and the getters
 * hand back the stored list itself rather than a copy.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;
import java.util.List;

public class ContactEditBean implements Serializable {
    List<BaseEditBean> show;
    List<BaseEditBean> hide;

    public List<BaseEditBean> getShow() {
        return show;
    }

    public void setShow(List<BaseEditBean> show) {
        this.show = show;
    }

    public List<BaseEditBean> getHide() {
        return hide;
    }

    public void setHide(List<BaseEditBean> hide) {
        this.hide = hide;
    }
}
