/*
 * Stand-in for the LiteOrm library's @Ignore annotation, which no registry serves.
 * A field marked with it gets no column in com.litesuits.orm.LiteOrm.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
