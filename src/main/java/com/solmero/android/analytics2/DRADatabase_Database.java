package com.solmero.android.analytics2;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The DBFlow definition of DRADatabase: the Event table, and version 2, whose migration adds the
 * pageId column to an Event table of version 1.
 */
public final class DRADatabase_Database extends DatabaseDefinition {
    public DRADatabase_Database(DatabaseHolder holder) {
        addMigration(2, new DRADatabase.MyMigration(Event.class));
        addModelAdapter(new Event_Table(this), holder);
    }

    @Override
    public final String getDatabaseName() {
        return "DRADatabase";
    }

    @Override
    public final int getDatabaseVersion() {
        return 2;
    }
}
