package com.zalladex.grammarlib.config.enums;

/**
 * How a test plan spreads its tests, in the order of R.array.spinnerStudyStrategy. value() is the
 * ordinal (the stored int and the index into that array). getStudyIntensityCoef() is how many times
 * each question set is taken over the plan; EveryDayRepeatAll takes every set on every study day.
 */
public enum EnumStudyStrategy {
	EveryDayRepeatAll(1),
	TakeItEasy(2),
	IKnowBasics(3),
	NeverSeenIt(4);

	private final int studyIntensityCoef;

	EnumStudyStrategy(int studyIntensityCoef) {
		this.studyIntensityCoef = studyIntensityCoef;
	}

	public int value() {
		return ordinal();
	}

	public int getStudyIntensityCoef() {
		return studyIntensityCoef;
	}
}
