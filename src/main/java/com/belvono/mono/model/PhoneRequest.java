/*
 * Serializable request body carrying a phone number, with a password that the single-argument
 * constructor leaves null.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class PhoneRequest implements Serializable {
    public String phone_number;
    public String password;

    public PhoneRequest(String phone) {
        phone_number = phone;
    }

    public PhoneRequest(String phone, String pass) {
        phone_number = phone;
        password = pass;
    }
}
