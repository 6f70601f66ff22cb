/*
 * A small replacement of DBFlow 4 for this project: SELECT columns, waiting for its table.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;

public class Select {
    private final String columns;

    Select(String columns) {
        this.columns = columns;
    }

    public <T> Where<T> from(Class<T> table) {
        return new Where<>(table, "SELECT " + columns + " FROM " + Where.tableName(table), new ArrayList<>());
    }

    static String join(IProperty[] properties) {
        StringBuilder sb = new StringBuilder();
        for (IProperty property : properties) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(property.getQuery());
        }
        return sb.toString();
    }
}
