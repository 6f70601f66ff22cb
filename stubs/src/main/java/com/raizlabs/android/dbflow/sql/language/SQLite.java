/*
 * A small replacement of DBFlow 4 for this project: the start of every query.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;

public class SQLite {
    public static Select select(IProperty... properties) {
        return new Select(properties.length == 0 ? "*" : Select.join(properties));
    }

    public static Select selectCountOf(IProperty... properties) {
        return new Select("COUNT(" + (properties.length == 0 ? "*" : Select.join(properties)) + ")");
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }

    public static <T> Where<T> delete(Class<T> table) {
        return new Where<>(table, "DELETE FROM " + Where.tableName(table), new ArrayList<>());
    }
}
