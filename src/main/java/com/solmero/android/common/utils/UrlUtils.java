/*
 * Declares an empty class with no fields or methods.
 */
package com.solmero.android.common.utils;

public class UrlUtils {}
