/*
 * A small replacement of DBFlow 4 for this project: UPDATE of a table, waiting for its SET list.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class Update<T> {
    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    public Where<T> set(SQLOperator... assignments) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(Where.tableName(table)).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < assignments.length; i++) {
            if (i > 0) {
                sql.append(',');
            }
            assignments[i].appendConditionToQuery(sql, args);
        }
        return new Where<>(table, sql.toString(), args);
    }
}
