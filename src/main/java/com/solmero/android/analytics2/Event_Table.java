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
   * Order matches the column list of the insert and update queries and the bind positions below;
   * reorder them all together.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{LAT,LNG,EVENT_UUID,EVENT_TYPE,EVENT_TIME_STAMP,TRAKER_VERSION,UID,SID,DATA,LOCKED,LOCKED_TIMESTAMP,URI,PAGE_ID};

  public Event_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Event> getModelClass() {
    return Event.class;
  }

  // Table name.
  @Override
  public final String b() {
    return "`Event`";
  }

  @Override
  public final Event newInstance() {
    return new Event();
  }

  // Puts all columns into the content values.
  @Override
  public final void a(ContentValues values, Event model) {
    // Column names differ from field names: lockedTimestamp holds lockId and uri holds startTime.
    // loadFromCursor reads them back into the same fields, so change both sides together.
    values.put("`lat`", model.latitude);
    values.put("`lng`", model.longitude);
    values.put("`eventUuid`", model.eventId);
    values.put("`eventType`", model.eventType);
    values.put("`eventTimeStamp`", model.timestamp);
    values.put("`trakerVersion`", model.appVersion);
    values.put("`uid`", model.userId);
    values.put("`sid`", model.sessionId);
    values.put("`data`", model.data);
    // Stored as 1 or 0 in an INTEGER column, since SQLite has no boolean type.
    values.put("`locked`", model.locked ? 1 : 0);
    values.put("`lockedTimestamp`", model.lockId);
    values.put("`uri`", model.startTime);
    values.put("`pageId`", model.pageId);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Event model,
      int start) {
    // Positions run from start + 1 to start + 13 in the column order of the insert query; start
    // shifts them when the statement has earlier parameters.
    sqLiteStatement.a(start + 1, model.latitude);
    sqLiteStatement.a(start + 2, model.longitude);
    sqLiteStatement.b(start + 3, model.eventId);
    sqLiteStatement.b(start + 4, model.eventType);
    sqLiteStatement.a(start + 5, model.timestamp);
    sqLiteStatement.b(start + 6, model.appVersion);
    sqLiteStatement.b(start + 7, model.userId);
    sqLiteStatement.b(start + 8, model.sessionId);
    sqLiteStatement.b(start + 9, model.data);
    sqLiteStatement.a(start + 10, model.locked ? 1L : 0L);
    sqLiteStatement.a(start + 11, model.lockId);
    sqLiteStatement.b(start + 12, model.startTime);
    sqLiteStatement.b(start + 13, model.pageId);
  }

  // Binds the update query: all columns, then the primary key.
  @Override
  public final void b(DatabaseStatement sqLiteStatement, Event model) {
    // Positions 1 to 13 follow the SET list of the update query.
    sqLiteStatement.a(1, model.latitude);
    sqLiteStatement.a(2, model.longitude);
    sqLiteStatement.b(3, model.eventId);
    sqLiteStatement.b(4, model.eventType);
    sqLiteStatement.a(5, model.timestamp);
    sqLiteStatement.b(6, model.appVersion);
    sqLiteStatement.b(7, model.userId);
    sqLiteStatement.b(8, model.sessionId);
    sqLiteStatement.b(9, model.data);
    sqLiteStatement.a(10, model.locked ? 1L : 0L);
    sqLiteStatement.a(11, model.lockId);
    sqLiteStatement.b(12, model.startTime);
    sqLiteStatement.b(13, model.pageId);
    // Parameter 14 fills WHERE eventUuid with the model's current eventId. If eventId is changed
    // in memory, the update matches the new id, not the one stored.
    sqLiteStatement.b(14, model.eventId);
  }

  // Binds the delete query: the primary key only.
  @Override
  public final void a(DatabaseStatement sqLiteStatement, Event model) {
    // Fills the single placeholder of the delete query.
    sqLiteStatement.b(1, model.eventId);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Event model) {
    model.latitude = cursor.b("lat");
    model.longitude = cursor.b("lng");
    model.eventId = cursor.a("eventUuid");
    model.eventType = cursor.a("eventType");
    model.timestamp = cursor.c("eventTimeStamp");
    model.appVersion = cursor.a("trakerVersion");
    model.userId = cursor.a("uid");
    model.sessionId = cursor.a("sid");
    model.data = cursor.a("data");
    // A missing column or a NULL value reads as false instead of failing, so rows from queries
    // that leave out locked load as unlocked.
    int index_locked = cursor.getColumnIndex("locked");
    if (index_locked != -1 && !cursor.isNull(index_locked)) {
      model.locked = cursor.d(index_locked);
    } else {
      model.locked = false;
    }
    model.lockId = cursor.c("lockedTimestamp");
    model.startTime = cursor.a("uri");
    model.pageId = cursor.a("pageId");
  }

  // Whether a row with the model's primary key exists.
  @Override
  public final boolean a(Event model, DatabaseWrapper wrapper) {
    // Existence is decided by eventUuid alone, the same key the update and delete queries use.
    return SQLite.b()
    .a(Event.class)
    .a(getPrimaryConditionClause(model)).c(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Event model) {
    // eventUuid is the only key column, so two events with the same eventId are the same row.
    OperatorGroup clause  = OperatorGroup.h();
    clause.a(EVENT_UUID.b(model.eventId));
    return clause;
  }

  // Insert query.
  @Override
  public final String d() {
    return "INSERT INTO `Event`(`lat`,`lng`,`eventUuid`,`eventType`,`eventTimeStamp`,`trakerVersion`,`uid`,`sid`,`data`,`locked`,`lockedTimestamp`,`uri`,`pageId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  // Update query.
  @Override
  public final String e() {
    return "UPDATE `Event` SET `lat`=?,`lng`=?,`eventUuid`=?,`eventType`=?,`eventTimeStamp`=?,`trakerVersion`=?,`uid`=?,`sid`=?,`data`=?,`locked`=?,`lockedTimestamp`=?,`uri`=?,`pageId`=? WHERE `eventUuid`=?";
  }

  // Delete query.
  @Override
  public final String f() {
    return "DELETE FROM `Event` WHERE `eventUuid`=?";
  }

  // Table creation query.
  @Override
  public final String g() {
    // eventUuid is the primary key, so inserting an eventId that is already stored fails on the
    // unique constraint.
    return "CREATE TABLE IF NOT EXISTS `Event`(`lat` REAL, `lng` REAL, `eventUuid` TEXT, `eventType` TEXT, `eventTimeStamp` INTEGER, `trakerVersion` TEXT, `uid` TEXT, `sid` TEXT, `data` TEXT, `locked` INTEGER, `lockedTimestamp` INTEGER, `uri` TEXT, `pageId` TEXT, PRIMARY KEY(`eventUuid`))";
  }
}
