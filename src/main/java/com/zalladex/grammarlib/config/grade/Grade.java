package com.zalladex.grammarlib.config.grade;

/**
 * One grade of a grading system: the lowest share of correct answers that earns it, its name, its
 * colour (a color resource id) and its image (a drawable resource id).
 */
public class Grade {

    private final String name;
    private final int minPercent;
    private final int color;
    private final int imgResource;

    Grade(String name, int minPercent, int color, int imgResource) {
        this.name = name;
        this.minPercent = minPercent;
        this.color = color;
        this.imgResource = imgResource;
    }

    public String getName() {
        return name;
    }

    int getMinPercent() {
        return minPercent;
    }

    public int getColor() {
        return color;
    }

    /**
     * Each grade has one image; the variant arguments that callers pass select nothing else.
     */
    public int getImgResource(int variant, boolean alternative) {
        return imgResource;
    }
}
