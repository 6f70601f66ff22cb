package com.solmero.android.borrow.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solmero.android.Wait;
import com.solmero.android.borrow.R;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.ocr.Pictures;
import com.solmero.android.ocr.facedetect.megvil.FaceDetectActivity;
import com.solmero.android.router.Callback;
import com.solmero.android.router.Router;
import com.solmero.android.user.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import stub.backend.Backend;
import stub.backend.OcrApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceAuthTest {
    static final String ME = "姓名 张三\n公民身份号码 110105199003071239";
    private Map<String, Object> borrower;
    private final List<String> answers = new ArrayList<>();

    /** A borrower signed in on this device (the session cookie and key that login leaves), with a checked ID. */
    public static Map<String, Object> signIn(String sessionKey) throws Exception {
        Backend backend = Backend.start();
        Map<String, Object> borrower = OcrApi.addBorrower(backend, sessionKey, "13800000000");
        // as the last sign-out left it: no session header of an earlier face check
        NetworkFactory.removeHeader("Authorization");
        HttpUrl server = HttpUrl.parse(Backend.Server.BORROWER.url());
        OkCookieStore.getInstance().saveFromResponse(server, List.of(Cookie.parse(server, "SESSION=" + sessionKey)));
        UserStatus.setSessionKey(sessionKey);
        return borrower;
    }

    @Before
    public void setUp() throws Exception {
        Pictures.PictureCamera.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        borrower = signIn("face-" + System.nanoTime());
        borrower.put("name", "张三");
        borrower.put("ssn", "110105199003071239");
    }

    /** Opens the face check by its link, starts it, and lets the liveness check photograph the picture. */
    private FaceAuthActivity check(byte[] face) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.openUri(from, "drm-sdk://ocr.drm/face-recognition", new Callback() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onError(Throwable throwable) {
                answers.add("error " + throwable);
            }
        });
        Intent open = shadowOf(from).getNextStartedActivity();
        // the started activities are listed for the whole app, once as started and once as started for a result
        shadowOf(from).clearNextStartedActivities();
        FaceAuthActivity auth = Robolectric.buildActivity(FaceAuthActivity.class, open).setup().get();
        auth.findViewById(R.id.btnStart).performClick();
        Wait.until("the liveness check", () -> shadowOf(auth).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(auth).getNextStartedActivityForResult();
        shadowOf(auth).clearNextStartedActivities();
        assertEquals(FaceDetectActivity.class.getName(), started.intent.getComponent().getClassName());
        Pictures.PictureCamera.next = face;
        FaceDetectActivity liveness = Robolectric.buildActivity(FaceDetectActivity.class, started.intent).setup().get();
        Wait.until("the liveness result", liveness::isFinishing);
        shadowOf(auth).receiveResult(started.intent, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        return auth;
    }

    /** The borrower's own face passes the backend's check, which the link's caller hears as FACE_RECOGNITION. */
    @Test
    public void ownFacePasses() {
        FaceAuthActivity auth = check(Pictures.jpeg(ME));
        Wait.until("the verdict", auth::isFinishing);
        assertEquals("{\"type\":\"FACE_RECOGNITION\",\"payload\":{\"result\":true}}", answers.get(0));
        assertEquals("PASSED", borrower.get("faceReconStatus"));
    }

    /** Another person's face fails the backend's check (the failure screen); a photo with no face is retried on the spot. */
    @Test
    public void otherFaceGivesTheFailureScreen() {
        FaceAuthActivity auth = check(Pictures.jpeg("姓名 李四\n公民身份号码 310115198506124561"));
        Wait.until("the failure screen", () -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent failed = shadowOf(auth).getNextStartedActivity();
        assertEquals(FaceAuthFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(auth.getIntent().getStringExtra("extra_unique_key"), failed.getStringExtra("extra_unique_key"));
        assertEquals("FAILED", borrower.get("faceReconStatus"));

        borrower.remove("faceReconStatus");
        check(new byte[0]);
        assertEquals("拍摄失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(borrower.get("faceReconStatus"));
    }
}
