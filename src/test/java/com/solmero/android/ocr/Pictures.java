package com.solmero.android.ocr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The tests' pictures: small JPEGs whose comment holds what the engines' stand-ins read from them (stub.device
 * .PictureText), and the camera (rear and front) that takes the picture a test points it at.
 */
public final class Pictures {
    private Pictures() {
    }

    /** A JPEG of a plain card-sized picture with the given comment (none for null). */
    public static byte[] jpeg(int color, String comment) {
        Bitmap bitmap = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] image = out.toByteArray();
        if (comment == null) {
            return image;
        }
        byte[] text = comment.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream withComment = new ByteArrayOutputStream();
        withComment.write(image, 0, 2);
        withComment.write(new byte[] {(byte) 0xff, (byte) 0xfe, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)}, 0, 4);
        withComment.write(text, 0, text.length);
        withComment.write(image, 2, image.length - 2);
        return withComment.toByteArray();
    }

    public static byte[] jpeg(String comment) {
        return jpeg(Color.LTGRAY, comment);
    }

    /** The device's cameras (0 rear, 1 front); the next photo taken is {@link #next}. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        public static byte[] next = new byte[0];

        @RealObject
        private Camera camera;

        public static void install() {
            for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = facing;
                ShadowCamera.addCameraInfo(facing, info);
            }
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(next, camera);
        }
    }
}
