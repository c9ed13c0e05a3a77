/*
 * Robolectric tests of ContentLoader's static lookups over the app's content. They cover the
 * category descriptor with free and paid sets, loading a question set by code, its cache and the
 * question tagging, a test class found by legacy id, attachments by id, and null for unknown
 * codes. Each test starts with an invalidated cache.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.TestClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {

    @Before
    public void setUp() {
        // Clearing the cache first makes each test, and the assertSame check, start from a fresh
        // load.
        ContentLoader.invalidate();
    }

    @Test
    public void descriptorGivesTheCategoriesWithFreeAndPaidSets() {
        List<QuestionSetCategory> categories = ContentLoader.getQuestionCategoryDescriptor();
        assertEquals(2, categories.size());
        assertEquals("Arithmetic", categories.get(0).getName());
        // An empty paid code marks the first Arithmetic set as free, whereas math_area needs the
        // paid code math_full.
        assertEquals("", categories.get(0).getItems().get(0).getPaidCode());
        QuestionSet area = ContentLoader.getQuestionSetDescriptorFromCode("math_area");
        assertEquals("math_full", area.getPaidCode());
        assertEquals("Geometry", area.getCategory());
    }

    @Test
    public void questionSetIsLoadedByCodeCachedAndTagged() {
        QuestionSet set = ContentLoader.loadQuestionSetFromCode("math_add");
        assertEquals(4, set.getItems().size());
        for (Question q : set.getItems()) {
            assertEquals("math_add", q.getQuestionSetCode());
        }
        // A second load by the same code returns the same cached instance.
        assertSame(set, ContentLoader.loadQuestionSetFromCode("math_add"));
        Question gap = set.getItems().get(1);
        // With true, the answer inside the sentence is wrapped in bold tags, as in "4 + <b>5</b> =
        // 9".
        assertEquals("4 + <b>5</b> = 9", gap.getCorrectAnswerSentence(true));
    }

    @Test
    public void testClassIsFoundByLegacyIdWithItsSets() {
        // The group found by legacy id 101 is a TestClass whose own id is 1. Its sets are filled
        // only after loadQuestionSetsFromCodes.
        QuestionSetGroup group = ContentLoader.getQuestionSetGroupById(101, 1);
        TestClass testClass = (TestClass) group;
        assertEquals(1, testClass.getId());
        testClass.loadQuestionSetsFromCodes();
        assertEquals("math_sub", testClass.getItems().get(1).getCode());
    }

    @Test
    public void questionAttachmentIsReadById() {
        Question q = ContentLoader.loadQuestionSetFromCode("math_shapes").getItems().get(0);
        assertTrue(q.isAttachment());
        assertTrue(q.getAttachment().startsWith("<svg"));
        // An attachment id with no entry gives null.
        assertNull(ContentLoader.getAttachementById(99));
    }

    @Test
    public void unknownSetCodeGivesNull() {
        // Both the set loader and the descriptor lookup return null for an unknown code rather
        // than throwing.
        assertNull(ContentLoader.loadQuestionSetFromCode("no_such_set"));
        assertNull(ContentLoader.getQuestionSetDescriptorFromCode("no_such_set"));
    }
}
