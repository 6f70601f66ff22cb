package com.solmero.speedloan1;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.sensor.SensorHelper;
import com.solmero.android.common.OttoBus;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stub.backend.Backend;

/**
 * Robolectric's setup before each test creates the manifest's Application (META-INF/services). The backend stand-in
 * runs before the Application calls the servers. Robolectric starts a new Application in the same process for every
 * test, so what an Application's start sets once per process is cleared first: BorrowApplication.INSTANCE (may be
 * set once) and the SensorHelper that the start registers on the bus.
 */
public class StartSetup implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Backend.start();
            Field delegate = field(BorrowApplication.class, "INSTANCE$delegate");
            field(delegate.getType(), "value").set(delegate.get(null), null);
            Field sensors = field(SensorHelper.class, "instance");
            if (sensors.get(null) != null) {
                OttoBus.unregister(sensors.get(null));
                sensors.set(null, null);
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
