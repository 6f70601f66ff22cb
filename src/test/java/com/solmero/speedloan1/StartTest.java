package com.solmero.speedloan1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmero.android.borrow.ui.main.PrivacyActivity;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.user.UserStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.Backend;

/** The program's start (jobs 2 to 7): splash, H5 home and user centre with the JS bridge, upload, links, privacy. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String HOME = "http://127.0.0.1:18086/h5app/index.html";
    private static final String USER_CENTER = "http://127.0.0.1:18086/h5app/user-center.html";

    private Program program;

    @After
    public void close() {
        if (program != null) {
            program.close();
        }
    }

    private static void privacyAgreedBefore() {
        UserStorageUtils.getDefaultPreferences().edit().putBoolean("PREF_APP_PRIVACY_SHOWN", true).apply();
    }

    /** The home screen once the splash has faded and the page has told the app its nav icon and menu. */
    private MainWebActivity home() {
        privacyAgreedBefore();
        program = Program.start(null);
        MainWebActivity main = program.until(MainWebActivity.class);
        program.until("the home page", () -> main.findViewById(R.id.container).getVisibility() == View.VISIBLE
                && hotline(main).isVisible());
        return main;
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    private static android.view.MenuItem hotline(Activity activity) {
        return toolbar(activity).getMenu().findItem(R.id.menu_item_hotline);
    }

    private static int navIcon(Activity activity) {
        return shadowOf(toolbar(activity).getNavigationIcon()).getCreatedFromResId();
    }

    /** The splash clears the login state, preloads the H5 home and opens it after 2 s. */
    @Test
    public void splashPreloadsTheHomeAndOpensIt() {
        UserStatus.setReady(true);
        program = Program.start(null);
        Activity welcome = program.top();
        assertTrue(welcome instanceof WelcomeActivity);
        assertFalse(UserStatus.isReady());
        assertEquals(View.GONE, toolbar(welcome).getVisibility());
        assertEquals(HOME, MainWebActivity.getWebView(welcome).getUrl());

        program.until(MainWebActivity.class);
        assertTrue(welcome.isDestroyed());
    }

    /** Back during the splash leaves the app, and the home does not open after all. */
    @Test
    public void backDuringTheSplashOpensNothing() {
        program = Program.start(null);
        Activity welcome = program.top();
        program.back().run(2500);
        assertTrue(welcome.isDestroyed());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** The home page asks for the user-centre icon and the hotline menu, which opens the chat. */
    @Test
    public void homePageSetsTheNavIconAndTheHotline() {
        Object served = Backend.get().table("pagesServed").get("index.html");
        MainWebActivity main = home();
        assertEquals(R.drawable.ic_user_center, navIcon(main));
        assertEquals(served == null ? 1 : (Integer) served + 1, Backend.get().table("pagesServed").get("index.html"));
    }

    /** The nav icon opens the user centre, whose page asks for a back icon; the page opens another page. */
    @Test
    public void userCentreAndPagesOpenedByThePage() {
        MainWebActivity main = home();
        Program.find(toolbar(main), ImageButton.class).performClick();
        // the menu is rebuilt on the next frame after the page's call
        program.until("the user centre", () -> navIcon(main) == R.drawable.ic_navigation_back_white && !hotline(main).isVisible());
        assertEquals(USER_CENTER, program.webView().getUrl());

        Program.callFromPage(program.webView(), "DR_OpenNewPage", "{\"url\":\"http://127.0.0.1:18086/h5app/loan.html\",\"type\":\"\"}");
        // MainWebActivity is an OtherWebActivity too
        Activity other = program.until("the new page", () -> program.top().getClass() == OtherWebActivity.class).top();
        program.until("the page", () -> "loan.html".equals(other.getTitle().toString()));
        assertEquals("http://127.0.0.1:18086/h5app/loan.html", program.webView().getUrl());
    }

    /** A file input of the page offers the album; the picked file goes back to the page. */
    @Test
    public void fileFromTheAlbumGoesToThePage() {
        MainWebActivity main = home();
        WebView web = program.webView();
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> received[0] = uris;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Button album = popup.getContentView().findViewById(R.id.btPopAlbum);
        assertEquals("从相册选择", album.getText().toString());
        album.performClick();

        ShadowActivity.IntentForResult chooser = program.outside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        program.answer(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, received[0][0]);
        assertFalse(popup.isShowing());
    }

    /** Tel:, mailto:, sms: and PDF links leave the page for the dialer, mail, SMS or a viewer. */
    @Test
    public void linksLeaveThePage() {
        home();
        WebView web = program.webView();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
        assertEquals(Intent.ACTION_DIAL, program.outside().intent.getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:service@lender.example"));
        assertEquals(Uri.parse("mailto:service@lender.example"), program.outside().intent.getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18086/h5app/contract.pdf"));
        assertEquals(Intent.ACTION_VIEW, program.outside().intent.getAction());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18086/h5app/loan.html"));

        // SMS needs the permission first; once granted the link opens the SMS app
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:4000000000"));
        assertNull(program.outsideOrNull());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(program.top()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:4000000000"));
        assertEquals(Intent.ACTION_SENDTO, program.outside().intent.getAction());
    }

    /** After the splash the privacy screen asks once; agreeing keeps the app and is remembered. */
    @Test
    public void privacyAgreed() {
        program = Program.start(null);
        PrivacyActivity privacy = program.until(PrivacyActivity.class);
        privacy.findViewById(R.id.btnAgree).performClick();
        program.until(MainWebActivity.class);
        assertTrue(UserStorageUtils.getDefaultPreferences().getBoolean("PREF_APP_PRIVACY_SHOWN", false));
    }

    /** The first "disagree" explains and asks again, the second one closes the app, and nothing is stored. */
    @Test
    public void privacyDisagreedTwiceClosesTheApp() {
        program = Program.start(null);
        PrivacyActivity privacy = program.until(PrivacyActivity.class);
        TextView text = privacy.findViewById(R.id.tvPrivacyText);
        String welcome = text.getText().toString();
        privacy.findViewById(R.id.btnDisagree).performClick();
        program.run(100);
        assertTrue(program.top() instanceof PrivacyActivity);
        assertFalse(welcome.equals(text.getText().toString()));

        privacy.findViewById(R.id.btnDisagree).performClick();
        program.until("the app to close", () -> program.top() == null);
        assertFalse(UserStorageUtils.getDefaultPreferences().contains("PREF_APP_PRIVACY_SHOWN"));
    }
}
