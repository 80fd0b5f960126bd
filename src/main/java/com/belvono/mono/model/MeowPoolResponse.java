/*
 * One page of meows, with its meow type, start offset and last-page flag.
 */
package com.belvono.mono.model;

import java.util.List;

public class MeowPoolResponse {
    public List<Meow> meows;
    public int meow_type;
    public int start;
    public boolean is_last_page;
}
