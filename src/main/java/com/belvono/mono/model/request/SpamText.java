/*
 * Wraps a single text string passed to the constructor.
 */
package com.belvono.mono.model.request;

public class SpamText {

    public String text;

    public SpamText(String text) {
        this.text = text;
    }
}
