package com.zalladex.grammarlib.model;

/**
 * One scheduled test of a test plan: the question set to take on a day (dateStart in seconds, local
 * midnight), and once it is taken, the id of the stored test (testId, 0 = not taken yet) and its
 * result.
 */
public class TestPlanTest {
	private int id;
	private int planId;
	private String code;
	private String testName;
	private long dateStart;
	private int testId;
	private UserTest userTest;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public long getDateStart() {
		return dateStart;
	}

	public void setDateStart(long dateStart) {
		this.dateStart = dateStart;
	}

	public long getDateStartMilis() {
		return dateStart * 1000;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	/**
	 * The stored result of the taken test, null while it is not taken.
	 */
	public UserTest getUserTest() {
		return userTest;
	}

	public void setUserTest(UserTest userTest) {
		this.userTest = userTest;
	}
}
