/*
 * Serializable holder of two sets of strings: ID, LongName and StateId, and m_ID, m_longName and
 * m_stateID. Each getter reads only its own field, so a value set through one set is not visible
 * through the other.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

public class StateBean implements Serializable {
    private String ID;
    private String LongName;


    /**
     * StateId is kept apart from ID; setting one leaves the other unchanged.
     */
    private String StateId;
    private String m_stateID;
    private String m_ID;
    private String m_longName;

    public String getM_ID() {
        return m_ID;
    }

    public void setM_ID(String m_ID) {
        this.m_ID = m_ID;
    }

    public String getM_longName() {
        return m_longName;
    }

    public void setM_longName(String m_longName) {
        this.m_longName = m_longName;
    }

    public String getM_stateID() {
        return m_stateID;
    }

    public void setM_stateID(String m_stateID) {
        this.m_stateID = m_stateID;
    }

    public String getStateId() {
        return StateId;
    }

    public void setStateId(String stateId) {
        StateId = stateId;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLongName() {
        return LongName;
    }

    public void setLongName(String longName) {
        LongName = longName;
    }
}
