package com.solmero.android.analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DRADatabaseTest {

    private static Event event(String id, long timestamp) {
        Event event = new Event();
        event.eventId = id;
        event.eventType = "page";
        event.timestamp = timestamp;
        event.data = "{\"k\":\"" + id + "\"}";
        return event;
    }

    @Test
    public void storedEventsAreLockedReadBackAndDeletedByBatch() {
        FlowManager.init(RuntimeEnvironment.getApplication());
        DRADatabase.initDatabase();
        DRADatabase.addEvent(event("e1", 100));
        DRADatabase.addEvent(event("e2", 200));

        List<Event> batch = DRADatabase.lockEvents(7);
        assertEquals(2, batch.size());
        Event first = batch.get(0).eventId.equals("e1") ? batch.get(0) : batch.get(1);
        assertEquals("page", first.eventType);
        assertEquals(100, first.timestamp);
        assertEquals("{\"k\":\"e1\"}", first.data);
        assertTrue(first.locked);
        assertEquals(7, first.lockId);

        // An event added after the lock is not in the batch and survives its deletion.
        DRADatabase.addEvent(event("e3", 300));
        DRADatabase.deleteEvents(7);
        List<Event> next = DRADatabase.lockEvents(8);
        assertEquals(1, next.size());
        assertEquals("e3", next.get(0).eventId);
    }
}
