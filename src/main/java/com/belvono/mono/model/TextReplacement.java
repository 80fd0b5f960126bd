/*
 * Describes one linked range in a reply's text: start and end (end inclusive, as ReplyItem reads
 * them), the target URL, the title shown in place of the range, and how the link is opened.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class TextReplacement implements Serializable
{

    /**
     * Values for redirection_type, which ReplyItem passes to MonoUrlSpan.
     */
    public static final int REDIRECT_MONO_BROWSER = 1;
    public static final int REDIRECT_SYSTEM_BROWSER = 2;
    public static final int REDIRECTION_REJECTED = 3;

    /**
     * Values for domain_type.
     */
    public static final int MALICIOUS_DOMAIN = 1;
    public static final int BANNED_DOMAIN = 2;
    public static final int POOR_DOMAIN = 3;
    public static final int NORMAL_DOMAIN = 4;
    public static final int TRUSTED_DOMAIN = 5;
    public static final int MONO_DOMAIN = 6;

    public int redirection_type;

    public int domain_type;

    /**
     * ReplyItem's getEncodeText moves start and end in place to positions in the escaped text.
     */
    public int start;

    public int end;

    public String redirect_url;

    public String title;
}
