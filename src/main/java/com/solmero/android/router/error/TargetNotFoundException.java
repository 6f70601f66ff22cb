/*
 * IllegalArgumentException subtype that only passes its message to the superclass.
 */
package com.solmero.android.router.error;

/**
 * 找不到对应的target异常
 */
public class TargetNotFoundException extends IllegalArgumentException {
    public TargetNotFoundException(String s) {
        super(s);
    }
}
