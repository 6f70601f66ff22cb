/*
 * A small replacement of DBFlow 4 for this project: a query with its WHERE conditions (joined by
 * AND), ORDER BY and LIMIT, run on the table's database. Every value is bound as a parameter.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Where<T> {
    private final Class<T> table;
    private final String head;
    private final List<Object> headArgs;
    private final List<SQLOperator> conditions = new ArrayList<>();
    private String orderBy;
    private int limit = -1;

    Where(Class<T> table, String head, List<Object> headArgs) {
        this.table = table;
        this.head = head;
        this.headArgs = headArgs;
    }

    static String tableName(Class<?> table) {
        return FlowManager.getModelAdapter(table).getTableName();
    }

    public Where<T> where(SQLOperator... conditions) {
        this.conditions.addAll(Arrays.asList(conditions));
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy = (orderBy == null ? "" : orderBy + ",") + property.getQuery() + (ascending ? " ASC" : " DESC");
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    /** Runs an UPDATE or DELETE. */
    public void execute() {
        DatabaseStatement statement = compile(FlowManager.getWritableDatabaseForTable(table));
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public List<T> queryList() {
        List<T> list = new ArrayList<>();
        FlowCursor cursor = query();
        try {
            ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public T querySingle() {
        FlowCursor cursor = query();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
            T model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /** The number a SELECT COUNT query gives. */
    public long count() {
        return count(FlowManager.getWritableDatabaseForTable(table));
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    private long count(DatabaseWrapper database) {
        DatabaseStatement statement = compile(database);
        try {
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    private FlowCursor query() {
        List<Object> args = new ArrayList<>();
        String sql = toSql(args);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            Object value = toSqlValue(args.get(i));
            selectionArgs[i] = value == null ? null : String.valueOf(value);
        }
        return FlowManager.getWritableDatabaseForTable(table).rawQuery(sql, selectionArgs);
    }

    private DatabaseStatement compile(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = database.compileStatement(toSql(args));
        for (int i = 0; i < args.size(); i++) {
            Object value = toSqlValue(args.get(i));
            if (value instanceof Long) {
                statement.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                statement.bindDouble(i + 1, (Double) value);
            } else {
                statement.bindStringOrNull(i + 1, value == null ? null : String.valueOf(value));
            }
        }
        return statement;
    }

    private String toSql(List<Object> args) {
        StringBuilder sql = new StringBuilder(head);
        args.addAll(headArgs);
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(sql, args);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        FlowLog.log(FlowLog.Level.V, sql + " " + args);
        return sql.toString();
    }

    /** SQLite has no boolean: true and false are stored as 1 and 0. */
    private static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
