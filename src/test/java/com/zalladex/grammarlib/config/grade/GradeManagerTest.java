/*
 * Checks the default grading system's five grades at their error-count boundaries. It also checks
 * that a method chosen in PrefManager applies only after GradeManager.invalidate; tearDown calls
 * invalidate too, so a cached system does not carry into the next test.
 */
package com.zalladex.grammarlib.config.grade;

import static org.junit.Assert.assertEquals;

import com.zalladex.grammarlib.config.PrefManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeManagerTest {

    @After
    public void tearDown() {
        GradeManager.invalidate();
    }

    @Test
    public void gradesChangeExactlyAtTheirBoundaries() {
        GradingSystem system = GradeManager.getGradingSystem();
        assertEquals(5, system.getGradesCount());
        // 20 questions: 2 errors = 90 %, 5 errors = 75 %, 10 errors = 50 %, 14 errors = 30 %
        assertEquals("1", system.getGrade(2, 20).getName());
        // Each boundary percentage keeps the better grade: 2 errors is still grade 1, and one more
        // error drops a grade. The same holds at 5, 10 and 14 errors.
        assertEquals("2", system.getGrade(3, 20).getName());
        assertEquals("2", system.getGrade(5, 20).getName());
        assertEquals("3", system.getGrade(6, 20).getName());
        assertEquals("3", system.getGrade(10, 20).getName());
        assertEquals("4", system.getGrade(11, 20).getName());
        assertEquals("4", system.getGrade(14, 20).getName());
        assertEquals("5", system.getGrade(15, 20).getName());
        // Zero questions gives the lowest grade, 5.
        assertEquals("5", system.getGrade(0, 0).getName());
    }

    @Test
    public void theChosenMethodTakesEffectAfterInvalidate() {
        assertEquals("1", GradeManager.getGradingSystem().getGrade(0, 10).getName());
        // Method 1 is the second entry of getGradingSystems. Setting it changes nothing until
        // invalidate drops the system already built.
        PrefManager.getInstance().setGradingMethod(1);
        assertEquals("1", GradeManager.getGradingSystem().getGrade(0, 10).getName());
        GradeManager.invalidate();
        GradingSystem letters = GradeManager.getGradingSystem();
        assertEquals(GradeManager.getGradingSystems().get(1).getName(), letters.getName());
        // In the letter system, 2 errors of 10 is B and 5 errors of 10 is F.
        assertEquals("B", letters.getGrade(2, 10).getName());
        assertEquals("F", letters.getGrade(5, 10).getName());
    }
}
