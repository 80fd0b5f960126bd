/*
 * Stand-in for the LiteOrm library's AssignType, which no registry serves.
 * AUTO_INCREMENT: SQLite picks the key on insert. BY_MYSELF: the app sets it before saving.
 */
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF,
    AUTO_INCREMENT
}
