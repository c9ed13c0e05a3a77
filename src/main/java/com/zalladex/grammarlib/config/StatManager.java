package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.model.StatTest;

import java.util.List;

/**
 * Statistics read from the saved results.
 */
public class StatManager {

    private List<StatTest> testStats;

    /**
     * Reads each question set's summary of saved answers; getTestStats() then returns them.
     */
    public StatManager loadQuestionSetStatsSummary() {
        testStats = new UserTestDAO().loadQuestionSetStats();
        return this;
    }

    public List<StatTest> getTestStats() {
        return testStats;
    }
}
