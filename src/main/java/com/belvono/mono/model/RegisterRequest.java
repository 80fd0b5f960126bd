/*
 * Bundles a phone number, password and verification code for a registration call; the constructor
 * only stores all three.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class RegisterRequest implements Serializable
{

    public String phone_number;

    public String password;

    public String verify_code;

    public RegisterRequest(String phone_number, String password, String verify_code)
    {
        this.phone_number = phone_number;
        this.password = password;
        this.verify_code = verify_code;
    }
}
