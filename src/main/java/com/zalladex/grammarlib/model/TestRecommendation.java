package com.zalladex.grammarlib.model;

/**
 * A question set recommended to take: what it is (name, category, code, question count,
 * description, paid or not), why (reasonType and its text) and, when it comes from a test plan,
 * the plan's scheduled test. categoryIdType tells what categoryId is (0 = category, 1 = test class).
 */
public class TestRecommendation {

	/**
	 * Why a set is recommended. The ordinals are stored, so the order must stay.
	 */
	public enum ReasonType {
		STUDY_PLAN,
		EXTENSION,
		CORRECTION
	}

	private String name;
	private String category;
	private int categoryId;
	private int categoryIdType;
	private String code;
	private int questionCount;
	private String description;
	private String reasonText;
	private boolean checked;
	private boolean paid;
	private ReasonType reasonType;
	private int testPlanTestId;

	public TestRecommendation(String name, String category, int categoryId, int categoryIdType, String code,
							  int questionCount, String description, String reasonText, boolean checked, boolean paid) {
		this.name = name;
		this.category = category;
		this.categoryId = categoryId;
		this.categoryIdType = categoryIdType;
		this.code = code;
		this.questionCount = questionCount;
		this.description = description;
		this.reasonText = reasonText;
		this.checked = checked;
		this.paid = paid;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getCategoryIdType() {
		return categoryIdType;
	}

	public String getReasonText() {
		return reasonText;
	}

	public ReasonType getReasonType() {
		return reasonType;
	}

	public void setReasonType(ReasonType reasonType) {
		this.reasonType = reasonType;
	}

	public void setTestPlanTestId(int testPlanTestId) {
		this.testPlanTestId = testPlanTestId;
	}
}
