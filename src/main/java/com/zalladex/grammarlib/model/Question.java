package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a question set file. Its text may hold gaps, each written as one
 * AppLib.QUESTION_CHAR_REPLACE; a gap character after a backslash is a plain character, not a gap.
 * Text between '$' signs is jqMath.
 */
public class Question implements Serializable {

    private static final char KEEP_CHAR_PREFIX = '\\';
    private static final String ANSWER_TOKEN_SEPARATOR = "(?<!&#?[A-Za-z0-9]{1,8});";

    private int id;
    private String intro;
    private String question;
    private List<String> options;
    private int correct;
    private String explanation;
    private int difficulty;
    private int attachmentId;
    private boolean disableNumLoc;
    private String questionSetCode;

    public int getId() {
        return id;
    }

    /**
     * The assignment shown above the question; "" when there is none.
     */
    public String getIntro() {
        return intro == null ? "" : intro;
    }

    /**
     * With display false, the text as stored, escapes included. With display true, the text as
     * shown: an escaped gap character loses its backslash, so both forms hold the same gap
     * characters in the same order.
     */
    public String getQuestion(boolean display) {
        String text = question == null ? "" : question;
        if (!display) return text;
        return text.replace(String.valueOf(KEEP_CHAR_PREFIX) + AppLib.QUESTION_CHAR_REPLACE,
                String.valueOf(AppLib.QUESTION_CHAR_REPLACE));
    }

    /**
     * The question text in the element with id "question" that the math page replaces later.
     */
    public String getQuestionHTMLWrapped(boolean display) {
        return "<div id=\"question\">" + getQuestion(display) + "</div>";
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * The position of the correct option, 1 for the first.
     */
    public int getCorrect() {
        return correct;
    }

    public String getCorrectAnswer() {
        return options.get(correct - 1);
    }

    /**
     * The question as shown, with each gap filled (in bold) by its piece of the correct answer;
     * when the user was wrong the filled pieces are also underlined. A question without gaps is
     * returned as shown.
     */
    public String getCorrectAnswerSentence(boolean userWasCorrect) {
        String text = getQuestion(false);
        String[] tokens = splitAnswerTokens(getCorrectAnswer());
        StringBuilder out = new StringBuilder(text.length() + 32);
        int gap = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == AppLib.QUESTION_CHAR_REPLACE && i > 0 && text.charAt(i - 1) == KEEP_CHAR_PREFIX) {
                out.setLength(out.length() - 1);
                out.append(c);
            } else if (c == AppLib.QUESTION_CHAR_REPLACE && gap < tokens.length) {
                out.append(userWasCorrect ? "<b>" + tokens[gap] + "</b>" : "<b><u>" + tokens[gap] + "</u></b>");
                gap++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Null when the question has no explanation.
     */
    public String getExplanation() {
        return explanation;
    }

    public String getQuestionSetCode() {
        return questionSetCode;
    }

    public void setQuestionSetCode(String questionSetCode) {
        this.questionSetCode = questionSetCode;
    }

    /**
     * 0 when the question has no difficulty, else 1 (low) to 3 (high).
     */
    public int getDifficulty() {
        return difficulty;
    }

    public boolean isAttachment() {
        return attachmentId > 0;
    }

    /**
     * The SVG markup of the question's attachment, or null when it has none.
     */
    public String getAttachment() {
        Attachment attachment = isAttachment() ? ContentLoader.getAttachementById(attachmentId) : null;
        return attachment == null ? null : attachment.getAttachment();
    }

    /**
     * Whether the text shown for the question (its text, intro or correct answer) holds jqMath.
     */
    public boolean isJQMathQuestion() {
        return isJQMathQuestion(question) || isJQMathQuestion(intro) || isJQMathQuestion(getCorrectAnswer());
    }

    /**
     * Whether text holds jqMath, i.e. a '$'; false for null.
     */
    public static boolean isJQMathQuestion(String text) {
        return text != null && text.indexOf('$') >= 0;
    }

    /**
     * Whether the question's numbers keep their digits when numbers are localized.
     */
    public boolean isDisableNumLoc() {
        return disableNumLoc;
    }

    /**
     * The pieces of an answer, one per gap: an answer for several gaps separates them with ';'
     * (a ';' that ends an HTML entity such as "&amp;" does not separate).
     */
    public static String[] splitAnswerTokens(String answer) {
        if (answer == null) return new String[0];
        String[] tokens = answer.split(ANSWER_TOKEN_SEPARATOR, -1);
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokens[i].trim();
        }
        return tokens;
    }
}
