/*
 * Serializable holder for one note, with its id and the username, email and phone stored with it;
 * it has no logic.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

/**
 * A note; notes holds its text.
 */
public class NotesBean implements Serializable {
    private String noteid;
    private String username;
    private String email;
    private String phone;
    /**
     * This field holds one note's text, unlike ContactsDetailBean.getNotes, which returns a list
     * of these beans.
     */
    private String notes;

    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
