package com.solmero.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** An action posted from any thread reaches the subscribers on the main thread as an Intent. */
@RunWith(RobolectricTestRunner.class)
public class OttoBusTest {
    Intent received;
    Thread receivedOn;

    @Subscribe
    public void onEvent(Intent intent) {
        received = intent;
        receivedOn = Thread.currentThread();
    }

    @Test
    public void actionPostedFromWorkerArrivesOnMainThread() throws Exception {
        OttoBus.register(this);
        Thread worker = new Thread(() -> OttoBus.post("ACTION_DEPOSIT_RESULT", "REBIND"));
        worker.start();
        worker.join();
        assertNull(received);

        ShadowLooper.idleMainLooper();
        assertEquals("ACTION_DEPOSIT_RESULT", received.getAction());
        assertEquals("REBIND", received.getStringExtra("event"));
        assertSame(Looper.getMainLooper().getThread(), receivedOn);
        OttoBus.unregister(this);
    }
}
