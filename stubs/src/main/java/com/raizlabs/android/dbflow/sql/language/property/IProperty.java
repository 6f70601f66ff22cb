/*
 * A small replacement of DBFlow 4 for this project: a column as it is written in SQL.
 */
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    String getQuery();
}
