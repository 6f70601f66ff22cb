/*
 * Lazily creates one shared ImagePicker and returns it through the IPicker interface.
 */
package com.solmero.android.imagepicker;

public class MediaPicker {
    private static ImagePicker picker = null;

    public static IPicker<ImagePickerOptions> getPicker() {
        if (picker == null) {
            picker = new ImagePicker();
        }

        return picker;
    }
}
