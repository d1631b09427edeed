package com.brivotor.manager.bean.base;

/**
 * Response envelope of every request; code 200 means success and data holds the payload as JSON text.
 */
public class BaseTaskBean {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
