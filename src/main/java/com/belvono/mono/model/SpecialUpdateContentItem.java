/*
 * Pairs a special's id, name and update time with a meow or item. Equality is based only on the
 * meow's id.
 */
package com.belvono.mono.model;

public class SpecialUpdateContentItem {
    public String special_id;
    public String special_name;
    public String update_time;
    public Meow meow;
    public Item item;

    /**
     * Two items are equal only when both have a non-null meow and their meow ids match with ==. An
     * item whose meow is null is never equal to anything, not even to itself.
     */
    public boolean equals(final Object obj) {
        boolean isEqual = false;

        if (obj != null && obj instanceof SpecialUpdateContentItem) {
            SpecialUpdateContentItem other = (SpecialUpdateContentItem) obj;

            if (this.meow != null && other.meow != null) {
                if (this.meow.id == other.meow.id) {
                    isEqual = true;
                }
            }
        }
        return isEqual;
    }
}
