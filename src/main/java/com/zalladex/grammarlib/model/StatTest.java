package com.zalladex.grammarlib.model;

/**
 * Saved results of one question set, summed over all finished tests: answers given, wrong answers
 * and how many distinct questions of the set were answered. The question set is null when the
 * current content no longer has the saved code.
 */
public class StatTest {

    private final QuestionSet questionSet;
    private final int questionCount;
    private final int errors;
    private final int uniqueQuestionCount;

    public StatTest(QuestionSet questionSet, int questionCount, int errors, int uniqueQuestionCount) {
        this.questionSet = questionSet;
        this.questionCount = questionCount;
        this.errors = errors;
        this.uniqueQuestionCount = uniqueQuestionCount;
    }

    public QuestionSet getQuestionSet() {
        return questionSet;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getErrors() {
        return errors;
    }

    public int getUniqueQuestionCount() {
        return uniqueQuestionCount;
    }
}
