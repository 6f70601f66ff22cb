/*
 * Empty generic marker interface; its type parameter is not used inside.
 */
package com.solmero.android.drprotection;

public interface BaseView<T> {
}
