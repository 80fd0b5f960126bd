/*
 * Stand-in for the LiteOrm library's QueryBuilder, which no registry serves.
 * Collects the class to read and "column=?" conditions with their values; LiteOrm.query runs it
 * with the values as bind arguments.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {

    private final Class<T> mClass;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();

    private QueryBuilder(Class<T> clazz) {
        mClass = clazz;
    }

    public static <T> QueryBuilder<T> create(Class<T> clazz) {
        return new QueryBuilder<>(clazz);
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append(column).append("=?");
        mArgs.add(value);
        return this;
    }

    public Class<T> getQueryClass() {
        return mClass;
    }

    public String getWhere() {
        return mWhere.length() > 0 ? mWhere.toString() : null;
    }

    public Object[] getWhereArgs() {
        return mArgs.toArray();
    }
}
