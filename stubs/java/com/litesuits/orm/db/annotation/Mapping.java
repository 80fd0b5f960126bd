/*
 * Stand-in for the LiteOrm library's @Mapping annotation, which no registry serves.
 * Marks a field that holds another @Table object; a cascade LiteOrm stores it in its own
 * table and links the two rows through a mapping table.
 */
package com.litesuits.orm.db.annotation;

import com.litesuits.orm.db.enums.Relation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Mapping {
    Relation value();
}
