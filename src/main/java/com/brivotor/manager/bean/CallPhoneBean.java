/*
 * Plain holder for one phone call: who was called, the number, the kind of row it came from, and
 * its start, end and duration times. It has no logic, and callers fill it through the setters.
 */
package com.brivotor.manager.bean;

/**
 * A call started from a list row; times are epoch milliseconds. type: 3 contact, 1 company,
 * 2 opportunity, 0 note.
 */
public class CallPhoneBean {
    private String callId;
    private String callName;
    private String phone;
    private String callType;
    private int type;
    private String meId;
    /**
     * startTime and endTime use the same epoch-millisecond scale, so their difference is the call
     * length; for example, 1000 to 61000 gives 60000 ms.
     */
    private long startTime;
    private long endTime;
    /**
     * The duration is stored as given, and nothing here derives it from startTime and endTime.
     */
    private long callingTime;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMeId(String meId) {
        this.meId = meId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCallingTime(long callingTime) {
        this.callingTime = callingTime;
    }
}
