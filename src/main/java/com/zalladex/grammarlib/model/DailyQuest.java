/*
 * A plain holder with a getter and setter for each field and no logic of its own. Whatever stores
 * and reads it decides what the values mean; nothing here checks or limits them.
 */
package com.zalladex.grammarlib.model;

/**
 * One recommended test of a day's quest: the day (local midnight), the question set's code, why it
 * was recommended (a TestRecommendation.ReasonType ordinal), its category and whether it was taken.
 */
public class DailyQuest {
    private long date;
    private String code;
    /**
     * Kept as an int ordinal, so reordering the enum's constants changes what stored values mean.
     */
    private int reason;
    private int categoryId;
    private int categoryIdType;
    /**
     * completed and completedAt are set separately and nothing ties one to the other, so a caller
     * marking a quest done must set both.
     */
    private boolean completed;
    /**
     * Milliseconds of completion; stays 0 until setCompletedAt is called.
     */
    private long completedAt;
    /**
     * Stays 0 until setTestId is called.
     */
    private int testId;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryIdType() {
        return categoryIdType;
    }

    public void setCategoryIdType(int categoryIdType) {
        this.categoryIdType = categoryIdType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(long completedAt) {
        this.completedAt = completedAt;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }
}
