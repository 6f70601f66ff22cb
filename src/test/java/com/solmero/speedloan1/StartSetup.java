package com.solmero.speedloan1;

import com.solmero.android.borrow.BorrowApplication;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stub.backend.Backend;

/**
 * Robolectric's setup before each test creates the manifest's Application (META-INF/services): the backend stand-in
 * runs before the Application calls the servers, and BorrowApplication.INSTANCE, which may be set once per process,
 * is cleared, because Robolectric starts a new Application in the same process for every test.
 */
public class StartSetup implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Backend.start();
            Field delegate = BorrowApplication.class.getDeclaredField("INSTANCE$delegate");
            delegate.setAccessible(true);
            Field value = delegate.getType().getDeclaredField("value");
            value.setAccessible(true);
            value.set(delegate.get(null), null);
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
