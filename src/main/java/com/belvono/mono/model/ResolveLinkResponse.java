/*
 * Response carrying the title that a link resolved to.
 */
package com.belvono.mono.model;

public class ResolveLinkResponse
{
    public String title;

}
