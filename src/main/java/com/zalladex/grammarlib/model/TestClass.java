package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.ContentLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A school class of class.json: it names its question sets by code.
 */
public class TestClass extends QuestionSetGroup {

    private Integer legacyId;
    private List<String> codes;

    /**
     * Null when the class has no legacy id.
     */
    public Integer getLegacyId() {
        return legacyId;
    }

    /**
     * Fills the items with the descriptors of the class's codes; unknown codes are left out.
     */
    public void loadQuestionSetsFromCodes() {
        items = new ArrayList<>();
        if (codes == null) return;
        for (String code : codes) {
            QuestionSet set = ContentLoader.getQuestionSetDescriptorFromCode(code);
            if (set != null) items.add(set);
        }
    }
}
