/*
 * Declares an annotation with no members.
 */
package com.solmero.android.analytics2;

public @interface PageName {
}
