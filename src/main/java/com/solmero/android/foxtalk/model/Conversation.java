package com.solmero.android.foxtalk.model;

/**
 * Marker interface: it declares no members for implementers to provide.
 */
public interface Conversation {
}
