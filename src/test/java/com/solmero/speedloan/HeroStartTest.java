package com.solmero.speedloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.speedloan1.HostMap;
import com.solmero.speedloan1.Program;

import mafia.MafiaInfiniteScrollView;
import mafia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;
import stub.backend.ServicesApi;

@RunWith(HeroRunner.class)
public class HeroStartTest {

    private static String page(MainTabActivity tabs) {
        return tabs.getCurrentFragment().getWebView().getUrl();
    }

    /**
     * The Hero start opens its launcher with the three H5 tabs of the application's tab JSON, under the loading
     * cover until the first page has loaded from the borrower host; a tab shows its own page, with its selected icon.
     */
    @Test
    public void startShowsTheTabs() {
        Program program = Program.start(null);
        MainTabActivity tabs = program.until(MainTabActivity.class);
        ViewGroup decor = (ViewGroup) tabs.getWindow().getDecorView();
        assertNotNull(Program.find(decor, MafiaInfiniteScrollView.class));
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.tabBar);
        assertEquals(3, bar.getChildCount());
        assertEquals("借款", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("https://borrower.lending.example/borrower-static/wallet/speed/v1.1.1/index.html", page(tabs));

        program.until("the cover to go", () -> Program.find(decor, MafiaInfiniteScrollView.class) == null);
        assertTrue(Backend.get().log.contains("GET BORROWER /borrower-static/wallet/speed/v1.1.1/index.html"));

        bar.getChildAt(2).performClick();
        assertEquals("我的", ((TextView) tabs.findViewById(R.id.title)).getText().toString());
        assertTrue(page(tabs).endsWith("/me.html"));
        assertNotNull(((TextView) bar.getChildAt(2)).getCompoundDrawables()[1]);
        program.close();
    }

    /** Once the tabs have loaded, the upgrade check on the Hero home offers the version the server publishes. */
    @Test
    public void loadedTabsOfferANewerVersion() throws Exception {
        Backend backend = Backend.start();
        ServicesApi.publishUpgrade(backend, "android", 100, 1, "9.9.9", "hero.apk", new byte[] {1, 2, 3});
        try {
            Program program = Program.start(null);
            program.until("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(backend.log.contains("GET WWW /feapi/versions"));
            program.close();
        } finally {
            backend.table(ServicesApi.UPGRADE).remove("android");
        }
    }

    /** A link from outside opens the deep-link screen, which closes once it has dispatched the link. */
    @Test
    public void deepLinkIsDispatched() {
        Program program = Program.start(Program.intentFor("speedloan://app?version=1&from=app&action=open"));
        program.until("the link to close", () -> program.top() == null);
        assertNull(program.top());
    }
}
