package com.zalladex.grammarlib.config.enums;

/**
 * The states of the streak challenge; stored by name.
 */
public enum EnumStreakStatus {
    INACTIVE,
    ACTIVE,
    FREEZED,
    SUSPENDED,
    EXPIRED,
    CANCELLED
}
