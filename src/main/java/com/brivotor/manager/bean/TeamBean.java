/*
 * Serializable holder for one team member: user id, name, avatar text, email and phone, plus a
 * selection flag. It has no logic.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

/**
 * Team member (user); check is the selection flag kept by the client.
 */
public class TeamBean implements Serializable {
    private String teamUserId;
    private String teamUserName;
    /**
     * Stored as the string given; nothing here loads or checks the avatar.
     */
    private String teamUserAvatar;
    private String email;
    private String phone;
    /**
     * Defaults to false, so a newly built member starts unselected.
     */
    private boolean check;

    public String getTeamUserId() {
        return teamUserId;
    }

    public void setTeamUserId(String teamUserId) {
        this.teamUserId = teamUserId;
    }

    public String getTeamUserName() {
        return teamUserName;
    }

    public void setTeamUserName(String teamUserName) {
        this.teamUserName = teamUserName;
    }

    public String getTeamUserAvatar() {
        return teamUserAvatar;
    }

    public void setTeamUserAvatar(String teamUserAvatar) {
        this.teamUserAvatar = teamUserAvatar;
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

    public void setCheck(boolean check) {
        this.check = check;
    }
}
