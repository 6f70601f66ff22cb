/*
 * Groups business constants in nested classes; Image declares none.
 */
package com.solmero.android.imagepicker.image;

/**
 * 具体业务常量
 **/
public class ImageConstants {
    public static final class Image {
    }

}
