// A stand-in for the Cytalin face SDK: saves a picture (for looking at while debugging) as a JPEG file
// in the temporary folder.
package com.cytalin.face.livenessdetectorsdk.utilities.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** Returns the path of the file, or null when it could not be written. */
    public static String saveBitmap(Bitmap bitmap) {
        try {
            File file = File.createTempFile("cytalin_", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("ImageUtil", "Could not save the picture", e);
            return null;
        }
    }
}
