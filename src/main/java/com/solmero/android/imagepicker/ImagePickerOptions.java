/*
 * Holds image-picker settings as a bitmask of camera and gallery flags plus gallery-only choices,
 * and travels between activities as a Parcelable. The Builder turns booleans into the mask and
 * rejects a configuration with neither source. Both the constructor and the getters ignore
 * multi-choose and gallery-first unless the gallery flag is set.
 */
package com.solmero.android.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

public class ImagePickerOptions implements IPickerOptions {
    public static final int USE_CAMERA  = 1;
    public static final int USE_GALLERY = 1 << 1;

    public static final int DEFAULT_OPTIONS = USE_GALLERY;

    /**
     * Bitmask of USE_CAMERA (1) and USE_GALLERY (2). For example, camera plus gallery gives 3.
     */
    private int options = DEFAULT_OPTIONS;
    private boolean isMultiChoose = false;
    private boolean showGalleryByFirst = true;
    /**
     * Left at 0 unless the gallery flag is set at construction. The getter is not gated, so a
     * camera-only instance reports 0.
     */
    private int multiChooseMaxSize;

    public static ImagePickerOptions fastBuild() {
        return new Builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    private ImagePickerOptions(int options, boolean isMultiChoose, boolean showGalleryByFirst, int multiChooseMaxSize) {
        this.options = options;

        // Without the gallery flag the gallery fields keep their initial values: multi-choose
        // false, gallery-first true, max size 0.
        if (isUsingGallery()) {
            this.isMultiChoose          = isMultiChoose;
            this.showGalleryByFirst     = showGalleryByFirst;
            this.multiChooseMaxSize     = multiChooseMaxSize;
        }
    }

    public boolean isUsingCamera() {
        return (options & USE_CAMERA) > 0;
    }

    public boolean isUsingGallery() {
        return (options & USE_GALLERY) > 0;
    }

    public boolean isMultiChoose() {
        return isUsingGallery() && isMultiChoose;
    }

    /**
     * The getter still returns false for camera-only even though the field stays true.
     */
    public boolean isShowGalleryByFirst() {
        return isUsingGallery() && showGalleryByFirst;
    }

    public int getMultiChooseMaxSize() {
        return multiChooseMaxSize;
    }

    public boolean isUsingCameraAndGallery() {
        return (options & USE_CAMERA) > 0 && (options & USE_GALLERY) > 0;
    }

    public static class Builder {
        private boolean useCamera       = false;
        private boolean useGallery      = true;

        private boolean multiChoose = false;
        private boolean showGalleryByFirst = true;
        /**
         * Defaults to Integer.MAX_VALUE unless setMaxSize is called.
         */
        private int multiChooseMaxSize = Integer.MAX_VALUE;

        public Builder useCamera(boolean value) {
            useCamera = value;
            return this;
        }

        public Builder useGallery(boolean value) {
            useGallery = value;
            return this;
        }

        public Builder multiChoose(boolean value) {
            multiChoose = value;
            return this;
        }

        public Builder setMaxSize(int multiChooseMaxSize) {
            this.multiChooseMaxSize = multiChooseMaxSize;
            return this;
        }

        /**
         * Example: useCamera(true) with the default useGallery true gives options 1 | 2 = 3, so
         * isUsingCameraAndGallery is true. useGallery(false) alone throws.
         */
        public ImagePickerOptions build() {
            if (!useCamera && !useGallery) {
                throw new IllegalArgumentException("请确保至少有一个选项是true");
            }

            int options = 0;
            if (useCamera) {
                options |= USE_CAMERA;
            }

            if (this.useGallery) {
                options |= USE_GALLERY;
            }

            return new ImagePickerOptions(options, multiChoose, showGalleryByFirst, multiChooseMaxSize);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: int, byte, byte,
        // int.
        dest.writeInt(this.options);
        dest.writeByte(this.isMultiChoose ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showGalleryByFirst ? (byte) 1 : (byte) 0);
        dest.writeInt(this.multiChooseMaxSize);
    }

    /**
     * The raw fields are read back without the gallery gating, and the getters reapply it.
     */
    protected ImagePickerOptions(Parcel in) {
        this.options = in.readInt();
        this.isMultiChoose = in.readByte() != 0;
        this.showGalleryByFirst = in.readByte() != 0;
        this.multiChooseMaxSize = in.readInt();
    }

    public static final Creator<ImagePickerOptions> CREATOR = new Creator<ImagePickerOptions>() {
        @Override
        public ImagePickerOptions createFromParcel(Parcel source) {
            return new ImagePickerOptions(source);
        }

        @Override
        public ImagePickerOptions[] newArray(int size) {
            return new ImagePickerOptions[size];
        }
    };
}
