/*
 * Response carrying upload tokens and URL prefixes.
 */
package com.belvono.mono.model;

public class QiniuResponse
{
    public String uptoken;
    public String prefix;
    public String token;
    public String url_prefix;

}
