/*
 * Response listing suggested tag names as plain strings.
 */
package com.belvono.mono.model;

import java.util.List;

public class TagSuggestResponse
{

    public List<String> suggestions;
}
