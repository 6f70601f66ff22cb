/*
 * Empty class with no fields or methods declared.
 */
package com.solmero.android.drprotection;

public class Constants {
}
