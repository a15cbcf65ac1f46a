package com.lorratra.analytics.tracker;

public class Constants {
    /**
     * Not final, so its value can be reassigned at runtime.
     */
    public static String SDK_VERSION = "1.0.0";

    public static final String PARAMETER_NAME = "name";
    public static final String PARAMETER_TYPE = "type";
    public static final String PARAMETER_TYPE_STRING = "String";
    public static final String PARAMETER_TYPE_INTEGER = "Integer";
    public static final String PARAMETER_TYPE_DOUBLE = "Double";

    public static int VERSION = 10000;
    public static final int DELAY_RESEND_EVENT = 1000;
    public static final int MAX_DELAY_RESEND_EVENT = 100000;
    public static final int DELAY_CHECK_SESSION_FOREGROUND = 2;

    /**
     * These are stored key names. Renaming one stops matching values already saved under the old
     * name.
     */
    public static final String SESSION_ID_SAVED = "sessionId";
    public static final String SAVED_KEY_START_SYSTEM_TIME = "startSystemTime";
    public static final String SAVED_KEY_START_TIME = "startTime";
    public static final String SAVED_KEY_LAST_RUNNING_TIME = "lastRunningTime";
}
