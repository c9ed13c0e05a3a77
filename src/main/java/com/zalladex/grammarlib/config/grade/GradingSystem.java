package com.zalladex.grammarlib.config.grade;

import java.util.List;

/**
 * A named list of grades, best first, each earned from its lowest share of correct answers.
 */
public class GradingSystem {

    private final String name;
    private final List<Grade> grades;

    GradingSystem(String name, List<Grade> grades) {
        this.name = name;
        this.grades = grades;
    }

    public String getName() {
        return name;
    }

    public int getGradesCount() {
        return grades.size();
    }

    /**
     * The best grade whose lowest share of correct answers the result reaches. A result without
     * questions gets the last (worst) grade.
     */
    public Grade getGrade(int errors, int questionCount) {
        if (questionCount > 0) {
            int correct = questionCount - errors;
            for (Grade grade : grades) {
                if (correct * 100 >= grade.getMinPercent() * questionCount) return grade;
            }
        }
        return grades.get(grades.size() - 1);
    }
}
