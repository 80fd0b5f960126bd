/*
 * Wraps either a group or a campaign for a mixed list, giving each a prefixed id for equality and
 * an index letter. When both are set, the group wins.
 */
package com.belvono.mono.model;

import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.io.Serializable;

public class GroupCampaign implements Serializable {
    public String index;
    public Group group;
    public Campaign campaign;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GroupCampaign) {
            return getUniqueId().equals(((GroupCampaign) obj).getUniqueId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    /**
     * The prefix keeps a group and a campaign with the same number apart, g7 versus c7; with
     * neither set, every instance shares the empty id and compares equal.
     */
    public String getUniqueId() {
        if (group != null) {
            return "g" + group.id;
        } else if (campaign != null) {
            return "c" + campaign.id;
        } else {
            return "";
        }
    }

    /**
     * Uses the first letter of the text's short pinyin, upper-cased, as index; blank text, a
     * pinyin error or a first character outside A to Z, such as a digit, leaves #.
     */
    public void setIndex() {
        String text;
        if (group != null) {
            text = group.name.trim();
        } else if (campaign != null) {
            text = campaign.title.trim();
        } else {
            text = "#";
        }

        if (!TextUtils.isEmpty(text)) {
            String pinyin;
            try {
                pinyin = PinyinHelper.getShortPinyin(text);
            } catch (PinyinException e) {
                pinyin = null;
            }
            if (!TextUtils.isEmpty(pinyin)) {
                String first = String.valueOf(pinyin.charAt(0));
                first = first.toUpperCase();
                if (first.matches("[A-Z]")) {
                    this.index = first;
                    return;
                }
            }
        }

        this.index = "#";
    }

    public boolean isGroup() {
        return group != null;
    }

    public boolean isCampaign() {
        return campaign != null;
    }
}
