package com.zalladex.grammarlib.model;

/**
 * A category of descriptor.json with the descriptors of its question sets.
 */
public class QuestionSetCategory extends QuestionSetGroup {
}
