/*
 * Stand-in for the LiteOrm library's Relation, which no registry serves.
 * Only the one-to-one relation is used by the app.
 */
package com.litesuits.orm.db.enums;

public enum Relation {
    OneToOne
}
