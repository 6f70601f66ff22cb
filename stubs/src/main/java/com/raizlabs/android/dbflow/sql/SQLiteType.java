/*
 * A small replacement of DBFlow 4 for this project: the SQLite column types.
 */
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER, REAL, TEXT, BLOB
}
