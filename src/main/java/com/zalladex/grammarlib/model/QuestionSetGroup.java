package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * A named group of question sets: a category of descriptor.json or a class of class.json.
 */
public abstract class QuestionSetGroup {

    protected int id;
    protected String name;
    protected List<QuestionSet> items;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<QuestionSet> getItems() {
        return items;
    }
}
