/*
 * Pairs an integer error_code with an optional User in user_info.
 */
package com.belvono.mono.model;

public class UserResponse {

    public int error_code;

    public User user_info;

}
