package com.zalladex.grammarlib.config.enums;

/**
 * Status of a whole test plan. value() is the stored int and the index into R.array.TestPlanStatus.
 */
public enum EnumTestPlanStatus {
	ACTIVE(0),
	FINISHED(1);

	private final int value;

	EnumTestPlanStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
