/*
 * Empty marker interface; it declares no members to implement.
 */
package com.solmero.android.drprotection;

public interface BaseNavigator {
}
