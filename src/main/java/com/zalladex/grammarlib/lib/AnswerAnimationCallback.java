/*
 * Hooks that the answer animators invoke at each stage of playback.
 */
package com.zalladex.grammarlib.lib;

public interface AnswerAnimationCallback {
    void onChosenLanded();
    void onReveal();
    void onHighlightCorrect();
    void onFinished();
}
