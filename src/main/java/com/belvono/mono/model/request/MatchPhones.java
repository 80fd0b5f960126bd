/*
 * Wraps a list of phone number strings, keeping the given list reference.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class MatchPhones {

    public List<String> phone_numbers;

    public MatchPhones(List<String> phoneNumbers) {
        this.phone_numbers = phoneNumbers;
    }
}
