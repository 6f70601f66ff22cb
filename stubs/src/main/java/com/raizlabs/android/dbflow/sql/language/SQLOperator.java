/*
 * A small replacement of DBFlow 4 for this project: a condition or assignment of a query. It
 * writes its SQL with "?" placeholders and adds its values to the query's arguments.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
