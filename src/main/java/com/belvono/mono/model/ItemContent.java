/*
 * Serializable holder for desc, text_align and signature strings.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class ItemContent implements Serializable {
    public String desc;
    public String text_align;
    public String signature;
}
