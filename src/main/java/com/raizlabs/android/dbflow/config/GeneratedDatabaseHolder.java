package com.raizlabs.android.dbflow.config;

import com.solmero.android.analytics2.DRADatabase_Database;

/**
 * The app's DBFlow databases, which FlowManager.init loads by this name.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        new DRADatabase_Database(this);
    }
}
