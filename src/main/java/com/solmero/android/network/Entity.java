package com.solmero.android.network;

import java.io.Serializable;

/**
 * Marker of the API's data classes; they travel in Intents, so they are Serializable.
 */
public interface Entity extends Serializable {
}
