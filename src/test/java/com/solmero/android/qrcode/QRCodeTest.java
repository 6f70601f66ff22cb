package com.solmero.android.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.solmero.android.Wait;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.qrcode.qrcodereaderview.QRCodeReaderView;
import com.solmero.android.router.Router;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

    public static class Responses {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(Intent intent) {
            if ("QRDECODE".equals(intent.getAction())) {
                got.add(intent.getStringExtra("RESPONSE"));
            }
        }
    }

    /** A link shown as a QR code (as the share panel opens it) is read back by the scanner from the camera. */
    @Test
    public void qrCodeShownIsScannedBack() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        String link = "https://www.lender.example/invite/8866";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        Router.openUri(from, "drm-sdk://qrcode.drm/code?qrcode=" + link + "&showIcon=true");
        Intent show = shadowOf(from).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), show.getComponent().getClassName());
        QRCodeView view = Robolectric.buildActivity(QRCodeActivity.class, show).setup().visible().get()
                .findViewById(R.id.qrdecoderview);
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Wait.until("the code to be drawn", () -> {
            picture.eraseColor(Color.WHITE);
            view.draw(new Canvas(picture));
            return picture.getPixel(view.getWidth() / 4, view.getWidth() / 4) != Color.WHITE
                    || picture.getPixel(view.getWidth() / 3, view.getWidth() / 3) != Color.WHITE;
        });

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Router.openUri(from, "drm-sdk://qrcode.drm/decode");
        Intent scan = shadowOf(from).getNextStartedActivity();
        QRDecodeActivity decoder = Robolectric.buildActivity(QRDecodeActivity.class, scan).setup().get();
        QRCodeReaderView reader = decoder.findViewById(R.id.qrdecoderview);
        Responses responses = new Responses();
        OttoBus.register(responses);
        reader.surfaceCreated(reader.getHolder());
        reader.onPreviewFrame(toPreviewFrame(picture, 640, 480), null);

        assertEquals(1, responses.got.size());
        JSONObject response = new JSONObject(responses.got.get(0));
        assertEquals("success", response.getString("status"));
        assertEquals(link, response.getJSONObject("content").getString("data"));
        assertTrue(decoder.isFinishing());
        OttoBus.unregister(responses);
    }

    /** The camera's NV21 frame of the picture (grey levels, picture centred on white). */
    private static byte[] toPreviewFrame(Bitmap picture, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(picture, height - 40, height - 40, false);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        int left = (width - scaled.getWidth()) / 2;
        int top = (height - scaled.getHeight()) / 2;
        for (int y = 0; y < scaled.getHeight(); y++) {
            for (int x = 0; x < scaled.getWidth(); x++) {
                int c = scaled.getPixel(x, y);
                frame[(top + y) * width + left + x] = (byte) ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
            }
        }
        return frame;
    }
}
