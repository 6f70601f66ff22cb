package com.solmero.android.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.router.RouterActivity;
import com.solmero.android.borrow.ui.webview.WebControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    /** An outside drm-uloan://web/open link opens the app's web page it names, without the title bar when asked. */
    @Test
    public void webOpenLinkOpensThePage() {
        String act = RuntimeEnvironment.getApplication().getString(R.string.HOMEPAGE_HOST) + "h5app/act.html";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drm-uloan://web/open?url="
                + Uri.encode(act) + "&title=" + Uri.encode("活动") + "&isNavHidden=true"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(RouterActivity.class.getName(), target.activityInfo.name);

        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        Intent page = shadowOf(router).getNextStartedActivity();
        assertEquals(WebControllerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(act, page.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
        assertEquals("活动", page.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE"));
        assertTrue(page.getBooleanExtra("hideTitleBar", false));
        assertTrue(router.isFinishing());

        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("drm-uloan://web/open?url=" + Uri.encode("https://pages.other.example/")));
        RouterActivity outside = Robolectric.buildActivity(RouterActivity.class, other).setup().get();
        assertNull("a page of another site is not opened", shadowOf(outside).getNextStartedActivity());
        assertTrue(outside.isFinishing());
    }
}
