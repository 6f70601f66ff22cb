/*
 * Wraps DBFlow queries on the Event table. Events are saved under a cap of 1024 rows. A batch of
 * unlocked rows is locked under an id, and that id later either returns the batch to unlocked or
 * deletes it. initDatabase clears every lock, freeing rows left locked when a previous process
 * ended. Each method logs its own duration.
 */
package com.solmero.android.analytics2;

import android.util.Log;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import java.util.List;

/**
 * DRAnalytics2 Database
 */
public class DRADatabase {

    /**
     * Sets every locked row back to unlocked, so rows locked in an earlier process can be picked
     * up by lockEvents again.
     */
    static void initDatabase() {
        long t = System.currentTimeMillis();
        SQLite.update(Event.class).set(Event_Table.LOCKED.eq(false))
                .where(new SQLOperator[]{Event_Table.LOCKED.is(true)}).execute();
        Log.d("DRA", String.format("SQL performance: init database: %1$sms", System.currentTimeMillis() - t));
    }

    /**
     * @param lockId 锁标识, 之后可以解锁
     * @return 已经锁住的记录. 可能返回null. 请判空.
     */
    static List<Event> lockEvents(long lockId) {
        // The same lockId is later passed to unlockEvents or deleteEvents to release or drop this
        // batch. The list may be null, and the log counts that case as 0.
        long t = System.currentTimeMillis();

        // Locks every currently unlocked row rather than a fixed batch size, so one call can claim
        // the whole table. Rows already locked under another id are left alone.
        SQLite.update(Event.class).set(Event_Table.LOCKED.eq(true), Event_Table.LOCKED_TIMESTAMP.eq(lockId))
                .where(new SQLOperator[]{Event_Table.LOCKED.is(false)}).execute();
        // Selecting by the lock id rather than by LOCKED returns only the rows tagged with this
        // id. Rows unlocked earlier under the same id also match if they were not re-locked.
        List<Event> list = SQLite.select(new IProperty[0]).from(Event.class)
                .where(new SQLOperator[]{Event_Table.LOCKED_TIMESTAMP.eq(lockId)})
                .queryList();
        Log.d("DRA", String.format("SQL performance: lockEvents(): %1$s\tt: %2$sms", null == list ? 0 : list.size(), System.currentTimeMillis() - t));
        return list;
    }

    static void unlockEvents(long lockId) {
        long t = System.currentTimeMillis();

        // Only the flag is cleared. The lock id stays stored on the rows until a later lockEvents
        // overwrites it, so deleteEvents with this id would still remove them.
        SQLite.update(Event.class)
                .set(Event_Table.LOCKED.eq(false))
                .where(new SQLOperator[]{Event_Table.LOCKED_TIMESTAMP.eq(lockId)})
                .execute();
        Log.d("DRA", String.format("SQL performance: unlockEvents(): %1$sms", System.currentTimeMillis() - t));
    }

    static void addEvent(Event event) {
        long t = System.currentTimeMillis();
        // 保存事件
        event.save();

        //最多保留1024条
        long count = SQLite.selectCountOf().from(Event.class).count();
        // Removes only one row per insert, so the table stays at 1024 once it has reached that
        // size. For example, a count of 1025 deletes the oldest row and leaves 1024.
        if (count > 1024) {
            // Sorted by event timestamp ascending with limit 1, so this is the oldest event.
            Event oldestEvent = SQLite.select(new IProperty[0]).from(Event.class)
                    .orderBy(Event_Table.EVENT_TIME_STAMP, true).limit(1)
                    .querySingle();
            String eid = oldestEvent.eventId;
            // Deletes by the event's UUID column. LOCKED isn't checked, so a locked oldest row is
            // removed as well.
            SQLite.delete(Event.class)
                    .where(new SQLOperator[]{Event_Table.EVENT_UUID.eq(eid)})
                    .execute();
            Log.d("DRA", String.format("SQL performance: delete overflow data. %1$s/%2$s,  eid: %3$s", count, 1024, eid));
        }
        Log.d("DRA", String.format("SQL performance: add(): %1$sms", System.currentTimeMillis() - t));
    }

    /**
     * Removes rows by lock id only, whatever their LOCKED flag.
     */
    static void deleteEvents(long lockId) {
        long t = System.currentTimeMillis();
        //delete events from locked Events.
        SQLite.delete(Event.class)
                .where(new SQLOperator[]{Event_Table.LOCKED_TIMESTAMP.eq(lockId)})
                .execute();

        Log.d("DRA", String.format("SQL performance: delete(): %1$sms", System.currentTimeMillis() - t));
    }

    /**
     * 数据库迁移(增加字段)
     */
    public static class MyMigration extends AlterTableMigration<Event> {

        public MyMigration(Class<Event> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();

            // Adds a TEXT pageId column to an existing Event table before the migration runs.
            addColumn(SQLiteType.TEXT, "pageId");
        }
    }
}
