package com.solmero.android.foxtalk.util;

/**
 * Constants for drchat project.
 */
@SuppressWarnings({"CheckStyle", "PMD"})
public class Constants {
}
