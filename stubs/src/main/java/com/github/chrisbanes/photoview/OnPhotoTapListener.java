/*
 * A small replacement of PhotoView (com.github.chrisbanes.photoview) for this project: a tap on
 * the shown picture, x and y as fractions (0 to 1) of its width and height.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
