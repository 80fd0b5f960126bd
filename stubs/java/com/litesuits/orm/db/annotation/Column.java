/*
 * Stand-in for the LiteOrm library's @Column annotation, which no registry serves.
 * Read at run time by the small SQLite ORM in com.litesuits.orm.LiteOrm.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}
