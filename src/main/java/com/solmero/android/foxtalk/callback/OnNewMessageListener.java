/*
 * Marker interface for new-message callbacks; it declares no methods.
 */
package com.solmero.android.foxtalk.callback;

public interface OnNewMessageListener {
}
