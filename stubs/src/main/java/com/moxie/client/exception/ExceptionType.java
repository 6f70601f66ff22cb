// A stand-in for the Moxie SDK: the kinds of MoxieException.
package com.moxie.client.exception;

public enum ExceptionType {
    SDK_HAS_STARTED,
    SDK_LACK_PARAMETERS,
    WRONG_PARAMETERS
}
