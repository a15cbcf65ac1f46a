package com.lorratra.ads;

/**
 * Declaration order fixes ordinal(), so reordering changes any ordinal comparison.
 */
public enum AdPriority {
    LOW,MEDIUM,HIGH
}
