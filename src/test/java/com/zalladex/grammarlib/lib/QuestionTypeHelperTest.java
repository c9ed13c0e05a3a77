/*
 * Checks QuestionTypeHelper on questions built from JSON through Gson. parseLettered splits a text
 * with bold A), B) labels after <br> into the prompt and one card text per option. It returns null
 * when the labels are not bold or the options are not the letters. getTrueOptionIndex gives the
 * index of the true word in a two-option true/false pair, in any letter case. It gives -1 for
 * other options or for a third option.
 */
package com.zalladex.grammarlib.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalladex.grammarlib.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * How the test screen tells lettered (A, B, ... cards) and true/false (swipe card) questions.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTypeHelperTest {

    @Test
    public void letteredQuestionSplitsIntoPromptAndCardTexts() {
        QuestionTypeHelper.Lettered lettered = QuestionTypeHelper.parseLettered(
                question("Which sum equals 10?<br><b>A)</b> 4 + 5<br><b>B)</b> 6 + 4", "A", "B"));
        assertEquals("Which sum equals 10?", lettered.prompt);
        assertEquals(Arrays.asList("4 + 5", "6 + 4"), lettered.options);
        // Labels without bold give null, and so do bold-free labels whose options are 9 and 10
        // instead of letters.
        assertNull(QuestionTypeHelper.parseLettered(question("Which sum equals 10?<br>A) 4 + 5", "A", "B")));
        assertNull(QuestionTypeHelper.parseLettered(question("A) 4 + 5<br>B) 6 + 4", "9", "10")));
    }

    @Test
    public void trueFalseQuestionIsKnownByTheBundledPairs() {
        assertEquals(0, QuestionTypeHelper.getTrueOptionIndex(question("7 + 8 = 15", "True", "False")));
        // Letter case does not matter, and the true word may come second: YES is index 1.
        assertEquals(1, QuestionTypeHelper.getTrueOptionIndex(question("Is 9 odd?", "no", "YES")));
        assertEquals(-1, QuestionTypeHelper.getTrueOptionIndex(question("7 + 8 = ?", "15", "16")));
        // The same true/false words with a third option are no longer a swipe question.
        assertEquals(-1, QuestionTypeHelper.getTrueOptionIndex(question("7 + 8 = 15", "True", "False", "Maybe")));
    }

    private static Question question(String text, String... options) {
        JsonObject json = new JsonObject();
        json.addProperty("question", text);
        JsonArray array = new JsonArray();
        for (String option : options) array.add(option);
        json.add("options", array);
        // Gson fills Question straight from these JSON keys; correct is fixed at 1 for every
        // question here.
        json.addProperty("correct", 1);
        return new Gson().fromJson(json, Question.class);
    }
}
