/*
 * Response with status r and a flag saying whether content is spam.
 */
package com.belvono.mono.model;

public class SpamResponse
{

    public int r;

    public boolean is_spam;
}
