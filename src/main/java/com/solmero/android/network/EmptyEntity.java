package com.solmero.android.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Content of responses whose payload the app doesn't read; any fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyEntity implements Entity {
    private static final long serialVersionUID = 1L;
}
