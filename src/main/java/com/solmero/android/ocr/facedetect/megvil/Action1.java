/*
 * Declares a package-private generic interface that has no members.
 */
package com.solmero.android.ocr.facedetect.megvil;

interface Action1<T> {
}
