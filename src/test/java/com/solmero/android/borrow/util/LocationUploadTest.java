package com.solmero.android.borrow.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.solmero.android.Wait;
import com.solmero.android.borrow.ui.auth.FaceAuthTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stub.backend.Backend;
import stub.backend.OcrApi;

@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {

    /** The device's fix and network type are uploaded for the action (here the login) to the borrower's record. */
    @Test
    public void fixIsUploadedForTheAction() throws Exception {
        Map<String, Object> borrower = FaceAuthTest.signIn("location-" + System.nanoTime());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        LocationUtils.requestLocationUpload(app, "LOGIN");
        Map<String, Object> locations = Backend.start().table(OcrApi.LOCATIONS);
        Wait.until("the upload", () -> locations.values().stream().anyMatch(l -> borrower.get("id").equals(((Map<?, ?>) l).get("borrowerId"))));
        Map<?, ?> upload = (Map<?, ?>) locations.values().stream().filter(l -> borrower.get("id").equals(((Map<?, ?>) l).get("borrowerId"))).findFirst().get();
        assertEquals("LOGIN", upload.get("actionType"));
        assertEquals("31.2304", upload.get("lat"));
        assertEquals("121.4737", upload.get("lng"));
        assertEquals("61", upload.get("locType"));
    }
}
