/*
 * Maps topic ids to the option ids chosen for them and answers lookups by topic. A lookup is false
 * or null when the id is null or empty or the map is null or empty. Otherwise it checks key
 * presence, then returns the stored list.
 */
package com.belvono.mono.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class VoteHistoryResponse {

    public Map<String, List<String>> votedMap;

    public boolean hasVoted(String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            return false;
        }

        if (votedMap == null || votedMap.size() == 0) {
            return false;
        }

        return votedMap.containsKey(topicId);
    }

    /**
     * Returns null when hasVoted is false, and may also return null if the key is mapped to null.
     */
    public List<String> getVotedOptionsById(String topicId) {
        if (!hasVoted(topicId)) {
            return null;
        }

        return votedMap.get(topicId);
    }
}
