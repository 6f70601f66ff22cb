package com.solmero.android.borrow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmero.android.Wait;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.backend.Backend;
import stub.backend.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class DeviceFPUtilTest {

    /** At login the device's fingerprint is uploaded for the borrower. */
    @Test
    public void loginUploadsTheDeviceFingerprintOfTheBorrower() throws Exception {
        Backend backend = Backend.start();
        String aid = "aid" + System.nanoTime();
        User user = new User();
        user.setAid(aid);
        UserStatus.setUser(user);

        DeviceFPUtil.uploadDeviceFingerprint("LOGIN");
        Wait.until("the upload", () -> record(backend, aid) != null);
        Map<?, ?> record = record(backend, aid);
        assertEquals("LOGIN", record.get("actionType"));
        assertTrue(String.valueOf(((Map<?, ?>) record.get("data")).get("token")).matches("[0-9a-f]{64}"));
    }

    private static Map<?, ?> record(Backend backend, String aid) {
        return backend.table(ServicesApi.DEVICE_DATA).values().stream().map(r -> (Map<?, ?>) r)
                .filter(r -> aid.equals(r.get("borrowerId"))).findFirst().orElse(null);
    }
}
