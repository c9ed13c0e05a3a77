package com.zalladex.grammarlib.config.enums;

/**
 * The app-info pages (first run, what's new) that DialogAppInfo pages through.
 */
public enum EnumAppInfo {
}
