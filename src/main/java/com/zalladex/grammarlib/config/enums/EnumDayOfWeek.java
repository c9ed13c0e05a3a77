package com.zalladex.grammarlib.config.enums;

import java.util.Calendar;

/**
 * Week days in the order of java.util.Calendar: value() is Calendar.DAY_OF_WEEK (Sunday = 1), and
 * getValueBin() is the day's bit in a plan's stored week_days (Sunday = 2 ... Saturday = 128).
 */
public enum EnumDayOfWeek {
	Sunday(Calendar.SUNDAY),
	Monday(Calendar.MONDAY),
	Tuesday(Calendar.TUESDAY),
	Wednesday(Calendar.WEDNESDAY),
	Thursday(Calendar.THURSDAY),
	Friday(Calendar.FRIDAY),
	Saturday(Calendar.SATURDAY);

	private final int value;

	EnumDayOfWeek(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	public int getValueBin() {
		return 1 << value;
	}
}
