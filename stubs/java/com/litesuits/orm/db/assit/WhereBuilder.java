/*
 * Stand-in for the LiteOrm library's WhereBuilder, which no registry serves.
 * Holds the table class, a where clause with "?" placeholders and its values; LiteOrm.delete
 * passes the values as bind arguments.
 */
package com.litesuits.orm.db.assit;

public class WhereBuilder {

    private final Class<?> mClass;
    private String mWhere;
    private Object[] mArgs;

    private WhereBuilder(Class<?> clazz) {
        mClass = clazz;
    }

    public static WhereBuilder create(Class<?> clazz) {
        return new WhereBuilder(clazz);
    }

    public WhereBuilder where(String where, Object... whereArgs) {
        mWhere = where;
        mArgs = whereArgs;
        return this;
    }

    public Class<?> getTableClass() {
        return mClass;
    }

    public String getWhere() {
        return mWhere;
    }

    public Object[] getWhereArgs() {
        return mArgs;
    }
}
