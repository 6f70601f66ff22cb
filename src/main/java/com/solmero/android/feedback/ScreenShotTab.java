/*
 * Declares an empty public class with no fields or methods.
 */
package com.solmero.android.feedback;

public class ScreenShotTab {
}
