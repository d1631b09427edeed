package com.brivotor.manager.bean;

/**
 * A contact of the device address book, indexed by phone and email for photo lookup.
 */
public class ContactMobileBean {
    private int contactId;
    private String phone;
    private String email;
    private String photoUri;
    private String photoThumbnailUri;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setPhotoThumbnailUri(String photoThumbnailUri) {
        this.photoThumbnailUri = photoThumbnailUri;
    }
}
