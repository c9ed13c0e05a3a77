package com.zalladex.grammarlib.lib;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionTypeHelper {

    /**
     * Splits on <br>, <br/> or <br /> in any case, and on LF or CRLF line ends.
     */
    private static final Pattern LINE_SPLIT = Pattern.compile("(?i)<br\\s*/?>|\\r?\\n");

    /**
     * Matches an option line such as "<b>B)</b> went": group 1 is the letter, group 2 is text that
     * starts with a non-space.
     */
    private static final Pattern OPTION_LINE = Pattern.compile("^(?:(?i:<(?:b|strong)>)\\s*)?([A-H])[.)]\\s*(?:(?i:</(?:b|strong)>))?\\s*(\\S.*)$", Pattern.DOTALL);

    private static String[][] trueFalsePairs;

    /** A question with its options lifted back out of the formatted lettered-choice block. */
    public static class Lettered {
        /** Question text without the letter block, lines rejoined with {@code <br>}. */
        public final String prompt;

        /** Option texts in A, B, C, ... order. */
        public final List<String> options;

        Lettered(String prompt, List<String> options) {
            this.prompt = prompt;
            this.options = options;
        }
    }

    /**
     * Lifts a lettered-choice block out of the question text, when the stored options are exactly
     * the letters {@code A..H} in order.
     *
     * @return the separated pieces, or {@code null} when the question is not in letter-only form
     */
    public static Lettered parseLettered(Question question) {
        List<String> options = question.getOptions();
        // Between 2 and 8 options, matching the letters A to H.
        if (options == null || options.size() < 2 || options.size() > 8) return null;

        for (int i = 0; i < options.size(); i++) {
            // Each stored option must be exactly its letter once trimmed: "A", "B", and so on.
            if (options.get(i) == null || !options.get(i).trim().equals(String.valueOf((char) ('A' + i)))) return null;
        }

        String text = question.getQuestion(true);
        if (text == null) return null;

        List<String> choiceTexts = new ArrayList<>();
        List<String> prompt = new ArrayList<>();
        for (String rawLine : LINE_SPLIT.split(text)) {
            String line = rawLine.trim();
            if (line.length() == 0) continue;
            Matcher matcher = OPTION_LINE.matcher(line);
            // Only the next expected letter is accepted, so out-of-order, repeated or extra
            // lettered lines stay in the prompt.
            if (matcher.matches() && choiceTexts.size() < options.size() && Character.toUpperCase(matcher.group(1)
                .charAt(0)) == (char) ('A' + choiceTexts.size())) {
                choiceTexts.add(matcher.group(2)
                    .trim());
            }
            else {
                prompt.add(line);
            }
        }

        if (choiceTexts.size() != options.size()) return null;
        return new Lettered(join(prompt, "<br>"), choiceTexts);
    }

    /** Index (0 = first) of the true option when the question uses one of the known True/False
     *  option pairs ({@link AppLib#TRUE_FALSE_OPTIONS} or the bundled fallback, matched on the two
     *  stored options in either order, ignoring case), else -1. */
    public static int getTrueOptionIndex(Question question) {
        List<String> options = question.getOptions();
        String[][] pairs = getTrueFalsePairs();
        if (options == null || options.size() != 2 || pairs == null) return -1;

        String option0 = normalize(options.get(0));
        String option1 = normalize(options.get(1));
        for (String[] pair : pairs) {
            if (pair == null || pair.length != 2) continue;
            String pairA = normalize(pair[0]);
            String pairB = normalize(pair[1]);
            // The returned index is that of the option matching the pair's first entry. For the
            // pair ("true", "false") and options ["False", "True"], the result is 1.
            if (option0.equals(pairA) && option1.equals(pairB)) return 0;
            if (option0.equals(pairB) && option1.equals(pairA)) return 1;
        }
        return -1;
    }

    private static String[][] getTrueFalsePairs() {
        // AppLib.TRUE_FALSE_OPTIONS, when set, overrides the bundled pairs.
        if (AppLib.TRUE_FALSE_OPTIONS != null) return AppLib.TRUE_FALSE_OPTIONS;
        // Only the bundled pairs are cached; the override is read on every call.
        if (trueFalsePairs == null) {
            try {
                String[] entries = AppLib.getResource()
                    .getStringArray(R.array.true_false_answer_pairs);
                List<String[]> pairs = new ArrayList<>();
                for (String entry : entries) {
                    // Each entry must hold exactly one "|" separating two parts. "a|" splits to a
                    // single part and is dropped.
                    String[] parts = entry.split("\\|");
                    if (parts.length == 2) pairs.add(parts);
                }
                trueFalsePairs = pairs.toArray(new String[0][]);
            }
            catch (Exception ignore) {
                // A failed read caches an empty array, so it is not retried.
                trueFalsePairs = new String[0][];
            }
        }
        return trueFalsePairs;
    }

    private static String normalize(String value) {
        // Null becomes an empty string, so the equals calls below never see null.
        return value == null ? "" : Test.getAnswerText(value)
            .trim()
            .toLowerCase(Locale.ROOT);
    }

    private static String join(List<String> pieces, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String piece : pieces) {
            if (joined.length() > 0) joined.append(separator);
            joined.append(piece);
        }
        return joined.toString();
    }
}
