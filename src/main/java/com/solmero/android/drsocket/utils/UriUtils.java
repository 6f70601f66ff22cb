/*
 * Empty class with no members.
 */
package com.solmero.android.drsocket.utils;

public class UriUtils {
}
