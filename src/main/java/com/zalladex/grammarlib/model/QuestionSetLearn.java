package com.zalladex.grammarlib.model;

/**
 * The learn page of a question set, kept in learn.json.
 */
public class QuestionSetLearn {

    private String code;
    private String learnHTML;

    public String getCode() {
        return code;
    }

    public String getLearnHTML() {
        return learnHTML;
    }
}
