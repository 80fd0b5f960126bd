/*
 * Holds a single content string.
 */
package com.belvono.mono.model;

public class HtmlContent {
    public String content;
}
