package com.zalladex.grammarlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question set: its descriptor in descriptor.json (no items) or the whole set in its own file.
 */
public class QuestionSet implements Serializable {

    private String code;
    private String name;
    private String description;
    private String paidCode = "";
    private int questionCount;
    private int categoryId;
    private String category;
    private boolean learn;
    private boolean calculator;
    private List<Question> items;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The product that unlocks the set; "" for a free set.
     */
    public String getPaidCode() {
        return paidCode;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean hasLearn() {
        return learn;
    }

    public boolean allowCalculator() {
        return calculator;
    }

    public List<Question> getItems() {
        return items;
    }
}
