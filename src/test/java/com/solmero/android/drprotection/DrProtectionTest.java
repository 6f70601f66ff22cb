package com.solmero.android.drprotection;

import static com.solmero.android.account.AccountTesting.click;
import static com.solmero.android.account.AccountTesting.logIn;
import static com.solmero.android.account.AccountTesting.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solmero.android.Wait;
import com.solmero.android.account.AccountTesting;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drprotection.fingerprint.UnlockFingerprintActivity;
import com.solmero.android.drprotection.fingerprint.VerifyFingerprintActivity;
import com.solmero.android.drprotection.gesture.CreateGestureActivity;
import com.solmero.android.drprotection.gesture.UnlockGestureActivity;
import com.solmero.android.drprotection.settings.ProtectionSettingsActivity;
import com.solmero.android.drprotection.widget.lockPatternView.LockPatternView;
import com.solmero.android.router.Router;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Map;

import stub.backend.AccountApi;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DrProtectionTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountTesting.setUp();
    }

    private static Activity home() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Draws a pattern through the cells (0-8, row by row) with a finger. */
    private static void draw(Activity screen, int id, int... cells) {
        LockPatternView view = screen.findViewById(id);
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0));
        }
    }

    /** After a restart the app is locked again: drm-sdk://protection.drm/go-login opens the unlock screen. */
    private static <T extends Activity> T restartLocked() throws Exception {
        UserStatus.setReady(false);
        Activity home = home();
        Router.openUri(home, "drm-sdk://protection.drm/go-login");
        return next(next(home));
    }

    /** A new user sets a gesture (drawn twice) after logging in; when the app is opened again it unlocks with
     *  it (a wrong one is counted) by token login, and keeps the lock tips for the next time. */
    @Test
    public void setsAndUnlocksGesture() throws Exception {
        AccountApi.addAccount(backend, "13800002401", "Secret123");
        logIn("13800002401", "Secret123");
        Activity home = home();
        assertTrue(DrProtection.handleAccountSwitch(home));
        CreateGestureActivity create = next(home);
        draw(create, R.id.lockPattern, 0, 3, 6, 7);
        draw(create, R.id.lockPattern, 0, 3, 6, 7);
        assertTrue(create.isFinishing());
        assertEquals(1, DrProtection.getProtectionOption());

        backend.table(AccountApi.LOCK_TIPS).put("1", Map.of("content", "注意保护个人信息", "tipValidStartTime", 0L,
                "tipValidEndTime", System.currentTimeMillis() + 3600_000L));
        UnlockGestureActivity unlock = restartLocked();
        draw(unlock, R.id.lockGestureUnlock, 0, 1, 2, 5);
        assertEquals("密码错误，还可以再输入4次", ((TextView) unlock.findViewById(R.id.tvGestureUnlockError)).getText().toString());
        draw(unlock, R.id.lockGestureUnlock, 0, 3, 6, 7);
        Wait.until("unlocked", unlock::isFinishing);
        assertTrue(UserStatus.isReady());
        Wait.until("the tips kept", () -> UserStorageUtils.getDefaultPreferences().getString("extra_last_lock_tips", "").contains("注意保护个人信息"));
    }

    /** After five wrong gestures the lock asks for the login password (a wrong one is refused). */
    @Test
    public void tooManyWrongGesturesNeedPassword() throws Exception {
        AccountApi.addAccount(backend, "13800002402", "Secret123");
        logIn("13800002402", "Secret123");
        Activity home = home();
        DrProtection.handleAccountSwitch(home);
        CreateGestureActivity create = next(home);
        draw(create, R.id.lockPattern, 2, 4, 6, 7);
        draw(create, R.id.lockPattern, 2, 4, 6, 7);

        UnlockGestureActivity unlock = restartLocked();
        for (int i = 0; i < 5; i++) {
            draw(unlock, R.id.lockGestureUnlock, 0, 1, 2, 5);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MyEditText) dialog.findViewById(R.id.etPassword)).setText("Wrong123");
        dialog.findViewById(R.id.btnPositive).performClick();
        Wait.until("the refusal", () -> "账号或密码错误".equals(((TextView) dialog.findViewById(R.id.tvTip)).getText().toString()));
        ((MyEditText) dialog.findViewById(R.id.etPassword)).setText("Secret123");
        dialog.findViewById(R.id.btnPositive).performClick();
        Wait.until("unlocked", unlock::isFinishing);
        assertTrue(UserStatus.isReady());
        assertEquals("com.solmero.android.protection.ACTION_CREATE_GESTURE", shadowOf(unlock).getNextStartedActivity().getAction());
    }

    /** The protection settings turn on fingerprint unlock after a fingerprint check; the app then unlocks by fingerprint. */
    @Test
    public void unlocksWithFingerprint() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        AccountApi.addAccount(backend, "13800002403", "Secret123");
        logIn("13800002403", "Secret123");

        Activity home = home();
        DrProtection.openProtectionSettings(home);
        ProtectionSettingsActivity settings = next(home);
        click(settings, R.id.btnFingerprint);
        Intent request = shadowOf(settings).peekNextStartedActivity();
        VerifyFingerprintActivity verify = next(settings);
        fingerprints.authenticationSucceeds();
        Wait.until("verified", verify::isFinishing);
        shadowOf(settings).receiveResult(request, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        assertEquals(2, DrProtection.getProtectionOption());

        UnlockFingerprintActivity unlock = restartLocked();
        fingerprints.authenticationSucceeds();
        Wait.until("unlocked", unlock::isFinishing);
        assertTrue(UserStatus.isReady());
    }
}
