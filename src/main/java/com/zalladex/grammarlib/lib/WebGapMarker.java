package com.zalladex.grammarlib.lib;

import com.zalladex.grammarlib.AppLib;

/**
 * Marks gap placeholders in rendered HTML.
 *
 * The text carries raw gap characters (see {@link AppLib#QUESTION_CHAR_REPLACE});
 * this replaces each one with a {@code <span class="hol-gap">}, except:
 * - inside an HTML tag, where it is left as-is,
 * - inside jqmath formulas ($ ... $), where it becomes the macro {@code \cl"hol-gap"{x}}.
 * A gap character preceded by a backslash is kept literally and the backslash dropped.
 */
public class WebGapMarker
{
    public static final String GAP_CLASS = "hol-gap";
    private static final char JQMATH_CHAR = '$';
    private static final char KEEP_CHAR_PREFIX = '\\';

    /**
     * Returns the HTML with gap placeholders marked, or null if there is
     * nothing to mark (no gap characters), if a gap could not be marked,
     * or if a tag or formula is left unclosed.
     */
    public static String mark(String html)
    {
        if (html == null) return null;
        char gap = AppLib.QUESTION_CHAR_REPLACE;
        // Each span adds 29 characters and each math macro adds 14, so the extra 64 covers about
        // two gaps before the builder grows.
        StringBuilder sb = new StringBuilder(html.length() + 64);
        int gaps = 0, marked = 0;
        boolean inTag = false, inMath = false, prevEscape = false;
        for (int i = 0; i < html.length(); i++)
        {
            char c = html.charAt(i);
            // Escaping depends only on the character just before this one.
            boolean escaped = prevEscape;
            if (c == gap)
            {
                if (escaped)
                {
                    // escaped gap: drop the backslash, keep the char
                    sb.setLength(sb.length() - 1);
                    sb.append(c);
                }
                else
                {
                    gaps++;
                    if (inTag) sb.append(c); // left as-is inside tags
                    else
                    {
                        if (inMath) sb.append("\\cl\"").append(GAP_CLASS).append("\"{").append(c).append('}');
                        else sb.append("<span class=\"").append(GAP_CLASS).append("\">").append(c).append("</span>");
                        marked++;
                    }
                }
            }
            else
            {
                // '<' inside a formula is a comparison, not a tag; '$' inside a tag or after a
                // backslash does not toggle math mode.
                if (!inMath && c == '<') inTag = true;
                else if (inTag && c == '>') inTag = false;
                else if (!inTag && c == JQMATH_CHAR && !escaped) inMath = !inMath;
                sb.append(c);
            }
            prevEscape = c == KEEP_CHAR_PREFIX;
        }
        if (gaps == 0) return null; // nothing to mark
        // A gap counted inside a tag is never marked, e.g. a gap in an attribute, so any such gap
        // rejects the whole text.
        if (marked != gaps || inMath || inTag)
            return null; // a gap character left unmarked (e.g. inside an attribute) or an unclosed tag/formula:
                         // leave the whole text unmarked
        return sb.toString();
    }
}
