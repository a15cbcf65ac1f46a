package com.lorratra.utils;

/**
 * Failures that the library itself reports to an IAdListener.
 */
public enum ErrorCode {
    UNITY_PLACEMENT_NOT_EQUAL("Unity reported another placement ready", 1001);

    public final String message;
    public final int code;

    ErrorCode(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
