package com.solmero.android.network;

/**
 * Base class of the content objects of API responses.
 */
public class Content implements Entity {
    private static final long serialVersionUID = 1L;
}
