/*
 * Holds a poll's total votes, the options the user voted for and whether they voted, with one
 * PollOptionItem per option giving its votes and percentages.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class PollMetaModel implements Serializable
{

    public long total_votes;

    public List<String> voted_options;

    public List<PollOptionItem> options;

    public boolean voted;


    public class PollOptionItem implements Serializable
    {
        public String name;
        public long votes;
        public boolean voted;
        public int percentage;
        public int totalMaxPercent;
    }

}
