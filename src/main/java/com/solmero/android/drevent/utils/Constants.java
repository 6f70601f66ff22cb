/*
 * Groups constants in nested interfaces; Event declares no members.
 */
package com.solmero.android.drevent.utils;

public class Constants {

    public interface Event {
    }
}
