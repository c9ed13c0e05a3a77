package com.zalladex.grammarlib.config.enums;

/**
 * Kinds of test. The kind chooses the screen that shows the finished test.
 */
public enum EnumTestType {
	NORMAL,
	PLACEMENT
}
