package com.solmero.android.borrow;

import android.content.SharedPreferences;

import com.solmero.android.Wait;
import com.solmero.android.common.utils.UserStorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stub.backend.Backend;
import stub.backend.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class EmergentPageTest {

    /** The emergent page is kept while the CMS breaker is on, and dropped once it is off. */
    @Test
    public void emergentPageFollowsTheBreaker() throws Exception {
        Backend backend = Backend.start();
        BorrowApplication app = (BorrowApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = UserStorageUtils.getDefaultPreferences();
        Map<String, Object> page = Map.of("url", "https://www.lender.example/mkt/emergent.html",
                "startDate", 1, "endDate", 4102444800000L);

        backend.table(ServicesApi.BREAKERS).put("enableEmergentPage",
                Map.of("name", "enableEmergentPage", "value", true, "customFieldJson", page));
        app.getEmergentPage();
        Wait.until("the stored page", () -> prefs.getString("BREAKERS_EMERGENT_PAGE", "").contains("emergent.html"));

        backend.table(ServicesApi.BREAKERS).put("enableEmergentPage",
                Map.of("name", "enableEmergentPage", "value", false, "customFieldJson", page));
        app.getEmergentPage();
        Wait.until("the page to be dropped", () -> !prefs.contains("BREAKERS_EMERGENT_PAGE"));
    }
}
