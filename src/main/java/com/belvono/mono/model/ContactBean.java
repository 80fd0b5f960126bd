package com.belvono.mono.model;

/**
 * A phone contact, and the user behind the number once it is known to have joined.
 */
public class ContactBean {

    public String contactName;
    public String contactNumber;
    public boolean hasJoinedMONO;
    public User user;

    /**
     * Contacts are the same when they share a number, so one number listed under two names counts
     * once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactBean)) {
            return false;
        }

        ContactBean other = (ContactBean) o;
        return contactNumber == null ? other.contactNumber == null : contactNumber.equals(other.contactNumber);
    }

    @Override
    public int hashCode() {
        return contactNumber == null ? 0 : contactNumber.hashCode();
    }
}
