/*
 * A small replacement of DBFlow 4 for this project: a column of a table, making its conditions.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
    private final String columnName;

    /** The column of the table; the table itself names no column in SQL here. */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(getQuery(), value);
    }

    public Operator<T> is(T value) {
        return eq(value);
    }

    @Override
    public String getQuery() {
        return "`" + columnName + "`";
    }
}
