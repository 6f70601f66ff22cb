/*
 * Maps `Event` model objects to rows of the `Event` SQLite table for the DBFlow ORM, supplying the
 * SQL text, the parameter binding and the cursor reading that a ModelAdapter needs. The column
 * names, the query strings and the bind positions must all agree. Inserts bind 13 values in
 * ALL_COLUMN_PROPERTIES order, updates bind those 13 plus eventUuid for the WHERE clause, and
 * deletes bind eventUuid alone. Reads go back by column name through loadFromCursor. Several
 * fields are stored under different column names: timestamp in eventTimeStamp, appVersion in
 * trakerVersion, lockId in lockedTimestamp and startTime in uri.
 */
package com.solmero.android.analytics2;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This table is used to perform database operations for the {@link Event}.
 */
public final class Event_Table extends ModelAdapter<Event> {
  /**
   * Type {@link double}
   */
  public static final Property<Double> LAT = new Property<Double>(Event.class, "lat");

  /**
   * Type {@link double}
   */
  public static final Property<Double> LNG = new Property<Double>(Event.class, "lng");

  /**
   * Type {@link String}
   */
  public static final Property<String> EVENT_UUID = new Property<String>(Event.class, "eventUuid");

  /**
   * Type {@link String}
   */
  public static final Property<String> EVENT_TYPE = new Property<String>(Event.class, "eventType");

  /**
   * Type {@link long}
   */
  public static final Property<Long> EVENT_TIME_STAMP = new Property<Long>(Event.class, "eventTimeStamp");

  /**
   * Type {@link String}
   */
  public static final Property<String> TRAKER_VERSION = new Property<String>(Event.class, "trakerVersion");

  /**
   * Type {@link String}
   */
  public static final Property<String> UID = new Property<String>(Event.class, "uid");

  /**
   * Type {@link String}
   */
  public static final Property<String> SID = new Property<String>(Event.class, "sid");

  /**
   * Type {@link String}
   */
  public static final Property<String> DATA = new Property<String>(Event.class, "data");

  /**
   * Type {@link boolean}
   */
  public static final Property<Boolean> LOCKED = new Property<Boolean>(Event.class, "locked");

  /**
   * Type {@link long}
   */
  public static final Property<Long> LOCKED_TIMESTAMP = new Property<Long>(Event.class, "lockedTimestamp");

  /**
   * Type {@link String}
   */
  public static final Property<String> URI = new Property<String>(Event.class, "uri");

  /**
   * Type {@link String}
   */
  public static final Property<String> PAGE_ID = new Property<String>(Event.class, "pageId");

  /**
   * The order here matches the column list of the insert and update queries and the bind indices 1
   * to 13, so reordering one of them without the others would put values into the wrong columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{LAT,LNG,EVENT_UUID,EVENT_TYPE,EVENT_TIME_STAMP,TRAKER_VERSION,UID,SID,DATA,LOCKED,LOCKED_TIMESTAMP,URI,PAGE_ID};

  public Event_Table(DatabaseDefinition databaseDefinition) {
    // The database definition is handed to ModelAdapter, which uses it to run the statements built
    // below.
    super(databaseDefinition);
  }

  @Override
  public final Class<Event> getModelClass() {
    return Event.class;
  }

  // Table name.
  @Override
  public final String getTableName() {
    // Backticks quote the identifier so SQLite accepts it even where it clashes with a keyword;
    // every query string below uses the same quoted form.
    return "`Event`";
  }

  @Override
  public final Event newInstance() {
    // Gives the adapter an empty Event, which loadFromCursor then fills from a row.
    return new Event();
  }

  // Puts all columns into the content values.
  @Override
  public final void bindToInsertValues(ContentValues values, Event model) {
    // The ContentValues keys carry the same backtick quoting as the creation query, so they name
    // exactly the declared columns.
    values.put("`lat`", model.latitude);
    values.put("`lng`", model.longitude);
    values.put("`eventUuid`", model.eventId);
    values.put("`eventType`", model.eventType);
    values.put("`eventTimeStamp`", model.timestamp);
    values.put("`trakerVersion`", model.appVersion);
    values.put("`uid`", model.userId);
    values.put("`sid`", model.sessionId);
    values.put("`data`", model.data);
    // SQLite has no boolean type, so locked is stored in an INTEGER column as 1 or 0 and read back
    // with cursor.getBoolean.
    values.put("`locked`", model.locked ? 1 : 0);
    values.put("`lockedTimestamp`", model.lockId);
    values.put("`uri`", model.startTime);
    values.put("`pageId`", model.pageId);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Event model,
      int start) {
    // The start offset lets a caller place these 13 parameters after others in a larger statement;
    // with start 0, lat goes to placeholder 1 and pageId to placeholder 13, matching
    // getCompiledStatementQuery.
    sqLiteStatement.bindDouble(start + 1, model.latitude);
    sqLiteStatement.bindDouble(start + 2, model.longitude);
    // bindStringOrNull binds SQL NULL when the string field is null instead of failing.
    sqLiteStatement.bindStringOrNull(start + 3, model.eventId);
    sqLiteStatement.bindStringOrNull(start + 4, model.eventType);
    sqLiteStatement.bindLong(start + 5, model.timestamp);
    sqLiteStatement.bindStringOrNull(start + 6, model.appVersion);
    sqLiteStatement.bindStringOrNull(start + 7, model.userId);
    sqLiteStatement.bindStringOrNull(start + 8, model.sessionId);
    sqLiteStatement.bindStringOrNull(start + 9, model.data);
    sqLiteStatement.bindLong(start + 10, model.locked ? 1L : 0L);
    sqLiteStatement.bindLong(start + 11, model.lockId);
    sqLiteStatement.bindStringOrNull(start + 12, model.startTime);
    sqLiteStatement.bindStringOrNull(start + 13, model.pageId);
  }

  // Binds the update query: all columns, then the primary key.
  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Event model) {
    // Positions 1 to 13 fill the SET list in the same order as the insert binding.
    sqLiteStatement.bindDouble(1, model.latitude);
    sqLiteStatement.bindDouble(2, model.longitude);
    sqLiteStatement.bindStringOrNull(3, model.eventId);
    sqLiteStatement.bindStringOrNull(4, model.eventType);
    sqLiteStatement.bindLong(5, model.timestamp);
    sqLiteStatement.bindStringOrNull(6, model.appVersion);
    sqLiteStatement.bindStringOrNull(7, model.userId);
    sqLiteStatement.bindStringOrNull(8, model.sessionId);
    sqLiteStatement.bindStringOrNull(9, model.data);
    sqLiteStatement.bindLong(10, model.locked ? 1L : 0L);
    sqLiteStatement.bindLong(11, model.lockId);
    sqLiteStatement.bindStringOrNull(12, model.startTime);
    sqLiteStatement.bindStringOrNull(13, model.pageId);
    // Position 14 is the WHERE `eventUuid`=? parameter, so the model's current eventId selects the
    // row that is overwritten.
    sqLiteStatement.bindStringOrNull(14, model.eventId);
  }

  // Binds the delete query: the primary key only.
  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Event model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    sqLiteStatement.bindStringOrNull(1, model.eventId);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Event model) {
    // Columns are looked up by name, so their order in the cursor does not matter; the OrDefault
    // getters give a default value when a column is missing or NULL.
    model.latitude = cursor.getDoubleOrDefault("lat");
    model.longitude = cursor.getDoubleOrDefault("lng");
    model.eventId = cursor.getStringOrDefault("eventUuid");
    model.eventType = cursor.getStringOrDefault("eventType");
    model.timestamp = cursor.getLongOrDefault("eventTimeStamp");
    model.appVersion = cursor.getStringOrDefault("trakerVersion");
    model.userId = cursor.getStringOrDefault("uid");
    model.sessionId = cursor.getStringOrDefault("sid");
    model.data = cursor.getStringOrDefault("data");
    // locked is read through its index so that a missing column (index -1) or a NULL value both
    // fall back to false.
    int index_locked = cursor.getColumnIndex("locked");
    if (index_locked != -1 && !cursor.isNull(index_locked)) {
      model.locked = cursor.getBoolean(index_locked);
    } else {
      model.locked = false;
    }
    model.lockId = cursor.getLongOrDefault("lockedTimestamp");
    model.startTime = cursor.getStringOrDefault("uri");
    model.pageId = cursor.getStringOrDefault("pageId");
  }

  // Whether a row with the model's primary key exists.
  @Override
  public final boolean exists(Event model, DatabaseWrapper wrapper) {
    // Counts the rows matching the primary-key clause on the given database wrapper.
    return SQLite.selectCountOf()
    .from(Event.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Event model) {
    OperatorGroup clause  = OperatorGroup.clause();
    // eventUuid is the whole primary key, so this single equality identifies one row.
    clause.and(EVENT_UUID.eq(model.eventId));
    return clause;
  }

  // Insert query.
  @Override
  public final String getCompiledStatementQuery() {
    // The 13 placeholders are filled by bindToInsertStatement.
    return "INSERT INTO `Event`(`lat`,`lng`,`eventUuid`,`eventType`,`eventTimeStamp`,`trakerVersion`,`uid`,`sid`,`data`,`locked`,`lockedTimestamp`,`uri`,`pageId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  // Update query.
  @Override
  public final String getUpdateStatementQuery() {
    // The 14 placeholders are filled by bindToUpdateStatement, the last one by the primary key.
    return "UPDATE `Event` SET `lat`=?,`lng`=?,`eventUuid`=?,`eventType`=?,`eventTimeStamp`=?,`trakerVersion`=?,`uid`=?,`sid`=?,`data`=?,`locked`=?,`lockedTimestamp`=?,`uri`=?,`pageId`=? WHERE `eventUuid`=?";
  }

  // Delete query.
  @Override
  public final String getDeleteStatementQuery() {
    // The one placeholder is filled by bindToDeleteStatement.
    return "DELETE FROM `Event` WHERE `eventUuid`=?";
  }

  // Table creation query.
  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets the statement run on every open without error, and the eventUuid primary
    // key makes a second insert with the same id fail its uniqueness constraint.
    return "CREATE TABLE IF NOT EXISTS `Event`(`lat` REAL, `lng` REAL, `eventUuid` TEXT, `eventType` TEXT, `eventTimeStamp` INTEGER, `trakerVersion` TEXT, `uid` TEXT, `sid` TEXT, `data` TEXT, `locked` INTEGER, `lockedTimestamp` INTEGER, `uri` TEXT, `pageId` TEXT, PRIMARY KEY(`eventUuid`))";
  }
}
