/*
 * Builds the list of recommended question sets on demand from the saved question-set stats, the
 * grading system and the content's categories. Nothing is cached, so each call reloads the stats
 * and rebuilds the whole list. One shared instance runs builds one at a time through the
 * synchronized getRecommendations, which raises the building flag around the work. Callers such as
 * the recommendation notification take the first entry, so the order of the list matters.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recommends question sets from the saved results: first the sets whose answers so far fall short
 * of the best grade (CORRECTION, most errors first), then the free sets not tried yet of the
 * categories the user has practised (EXTENSION, in content order). Without results there is
 * nothing to recommend.
 */
public class TestRecommendationBuilder {

	private static TestRecommendationBuilder instance;

	/**
	 * Volatile so that isBuilding, which is not synchronized, sees the flag set by another thread
	 * while a build holds the lock.
	 */
	private volatile boolean building = false;

	private TestRecommendationBuilder() {
	}

	public static synchronized TestRecommendationBuilder getInstance() {
		if (instance == null) instance = new TestRecommendationBuilder();
		return instance;
	}

	public boolean isBuilding() {
		return building;
	}

	/**
	 * Runs a full build just to count it, so it costs as much as getRecommendations and waits for
	 * any build already running.
	 */
	public int getCount() {
		return getRecommendations().size();
	}

	public synchronized List<TestRecommendation> getRecommendations() {
		building = true;
		try {
			return build();
		} finally {
			building = false;
		}
	}

	private List<TestRecommendation> build() {
		List<StatTest> stats = new StatManager().loadQuestionSetStatsSummary().getTestStats();
		GradingSystem gradingSystem = GradeManager.getGradingSystem();
		final Map<String, Float> errorShare = new HashMap<String, Float>();
		List<QuestionSet> corrections = new ArrayList<QuestionSet>();
		Set<String> practised = new HashSet<String>();
		Set<Integer> practisedCategories = new HashSet<Integer>();
		for (StatTest stat : stats) {
			QuestionSet qs = stat.getQuestionSet();
			// Stats whose set is missing from the current content, or that have no answers, are
			// skipped entirely: they count neither as practised nor as corrections.
			if (qs == null || stat.getQuestionCount() <= 0) continue;
			practised.add(qs.getCode());
			practisedCategories.add(qs.getCategoryId());
			// A set needs correcting when its grade differs from the grade of a perfect result, 0
			// errors out of 1. For example, 2 errors in 20 answers is a correction unless the
			// grading system gives it the same best grade.
			if (gradingSystem.getGrade(stat.getErrors(), stat.getQuestionCount()) != gradingSystem.getGrade(0, 1)) {
				corrections.add(qs);
				errorShare.put(qs.getCode(), stat.getErrors() / (float) stat.getQuestionCount());
			}
		}
		// Sorts by error share, highest first: 6 of 20 (0.3) comes before 2 of 20 (0.1). Every
		// correction has a key in errorShare, so the unboxing never meets null.
		Collections.sort(corrections, (a, b) -> Float.compare(errorShare.get(b.getCode()), errorShare.get(a.getCode())));

		List<TestRecommendation> recommendations = new ArrayList<TestRecommendation>();
		String correctionText = AppLib.getContext().getString(R.string.t_recommendation_reason_correction_short);
		for (QuestionSet qs : corrections) {
			recommendations.add(recommendation(qs, correctionText, TestRecommendation.ReasonType.CORRECTION));
		}
		String extensionText = AppLib.getContext().getString(R.string.t_recommendation_reason_extension);
		for (QuestionSetCategory category : ContentLoader.getQuestionCategoryDescriptor()) {
			if (!practisedCategories.contains(category.getId())) continue;
			for (QuestionSet qs : category.getItems()) {
				// Skips sets already practised, which also keeps corrections from being listed
				// twice, and paid sets, whose paid code is not the empty string.
				if (practised.contains(qs.getCode()) || !"".equals(qs.getPaidCode())) continue;
				recommendations.add(recommendation(qs, extensionText, TestRecommendation.ReasonType.EXTENSION));
			}
		}
		return recommendations;
	}

	private static TestRecommendation recommendation(QuestionSet qs, String reasonText, TestRecommendation.ReasonType reasonType) {
		// categoryIdType 0 marks categoryId as a category id; checked starts false and paid
		// follows the paid code.
		TestRecommendation recommendation = new TestRecommendation(qs.getName(), qs.getCategory(), qs.getCategoryId(), 0,
				qs.getCode(), qs.getQuestionCount(), qs.getDescription(), reasonText, false, !"".equals(qs.getPaidCode()));
		recommendation.setReasonType(reasonType);
		return recommendation;
	}
}
