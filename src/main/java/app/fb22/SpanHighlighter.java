/*
 * Colors XML-like text in an Editable with ForegroundColorSpan and StyleSpan ranges found by plain
 * substring searches, not by parsing. highlightXml runs a fixed series of passes over the same
 * Editable. Each pass adds spans on top of earlier ones, so the order of the passes decides the
 * result where ranges overlap, and only highlightFirst removes earlier color spans. Every helper
 * changes the Editable in place and returns it.
 */
package app.fb22;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.Locale;

public abstract class SpanHighlighter {
    /**
     * Public mutable statics set in the static block. Changing them affects later highlightXml
     * calls.
     */
    public static int tagColor;
    public static int valueColor;
    public static int attributeColor;
    public static int commentColor;
    public static int declarationColor;

    static {
        tagColor = Color.rgb(63, 127, 127); // #3F7F7F
        valueColor = Color.rgb(47, 0, 255); // #2F00FF
        attributeColor = Color.rgb(127, 0, 127); // #7F007F
        commentColor = Color.rgb(143, 143, 143); // #8F8F8F
        declarationColor = Color.rgb(207, 175, 0); // #CFAF00
    }

    /**
     * Colors from the first occurrence to the end of the text. In "a<b" with "<" the span covers
     * "<b". Color spans that touch that range are removed whole first, even ones that start
     * earlier, while style spans stay.
     */
    public static Editable highlightFirst(Editable output, final String toFind, final int color) {
        if (output != null && output.length() > 0) {
            String str = String.valueOf(output);
            if (str.contains(toFind)) {
                int startIndex = str.indexOf(toFind);
                if (startIndex != -1) {
                    // first try to clear color for parsed text and then to set
                    clearColorSpans(output, startIndex, str.length());
                    ForegroundColorSpan span;
                    span = new ForegroundColorSpan(color);
                    output.setSpan(span, startIndex, str.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return output;
    }

    /**
     * toFind needs an opener at index 0 and a closer at index 1. Each opener pairs with the next
     * closer after it, and the search goes on past that closer. Forward ranges run from the opener
     * through the closer: "<a>" is colored whole. Backward ranges skip the opener and stop before
     * the closer: in x="1"> with "=" and ">" only the quoted "1" gets colored.
     */
    public static Editable highlightPairs(Editable output, final String[] toFind,
                                          final int color, boolean isBackward) {
        if (output != null && output.length() > 0) {
            String str = String.valueOf(output);
            if (str.contains(toFind[0]) && str.contains(toFind[1])) {
                int startIndex = -1;
                int lastIndex = str.length() - 1;
                int offsets[] = new int[]{0, toFind[1].length()};
                if (isBackward) {
                    offsets = new int[]{toFind[0].length(), 0};
                }
                do {
                    startIndex = str.indexOf(toFind[0], startIndex + 1);

                    if (startIndex != -1) {
                        int endIndex = str.indexOf(toFind[1], startIndex + 1);
                        if (endIndex != -1) {
                            ForegroundColorSpan span = new ForegroundColorSpan(color);
                            output.setSpan(span, startIndex + offsets[0], endIndex + offsets[1],
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            startIndex = endIndex;
                        }
                    }

                } while (startIndex != -1 && startIndex < lastIndex);
            }
        }
        return output;
    }

    /**
     * Colors from the start through the end of the last occurrence: "a=b=c" with "=" colors
     * "a=b=".
     */
    public static Editable highlightLast(Editable output, final String toFind, final int color)
    {
        if (output != null && output.length() > 0) {
            String str = String.valueOf(output);
            if (str.contains(toFind)) {
                int endIndex = str.lastIndexOf(toFind);
                if (endIndex != -1) {
                    ForegroundColorSpan span = new ForegroundColorSpan(color);
                    output.setSpan(span, 0, endIndex + toFind.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return output;
    }

    /**
     * Pairs occurrences in order, the first with the second and the third with the fourth, and
     * leaves an odd last one unpaired. The offsets of 1 assume a one-character mark, so forward
     * ranges include both quotes. Each pair gets the color and italics.
     */
    public static Editable highlightItalicPairs(Editable output, final String toFind, final int color,
                                              boolean isBackward) {
        if (output != null && output.length() > 0) {
            String str = String.valueOf(output);
            if (str.contains(toFind)) {
                int startIndex = -1;
                int[] indexes = new int[]{-1, -1};
                int lastIndex = str.length() - 1;
                int[] offsets = new int[]{0, 1};
                if (isBackward) {
                    offsets = new int[]{1, 0};
                }

                int counter = 0;
                do {
                    startIndex = str.indexOf(toFind, startIndex + 1);

                    if (startIndex != -1) {
                        indexes[counter] = startIndex;
                        counter++;

                        if (counter == 2) {
                            ForegroundColorSpan span = new ForegroundColorSpan(color);
                            output.setSpan(span, indexes[0] + offsets[0], indexes[1] + offsets[1],
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            StyleSpan italic = new StyleSpan(Typeface.ITALIC);
                            output.setSpan(italic, indexes[0] + offsets[0], indexes[1] + offsets[1],
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            indexes = new int[]{-1, -1};
                            counter = 0;
                        }
                    }

                } while (startIndex != -1 && startIndex < lastIndex);
            }
        }
        return output;
    }

    /**
     * Finds overlapping matches too, since each search starts one past the last hit. With
     * ignoreCase both strings are lowercased in the default locale, but span lengths use the
     * original toFind. isBold applies bold italic.
     */
    public static Editable highlightAll(Editable output, final String toFind, final int color,
                                        boolean isBold, boolean ignoreCase) {
        if (output != null && output.length() > 0) {
            String str = String.valueOf(output);
            String strToFind = toFind;
            if (ignoreCase) {
                str = str.toLowerCase(Locale.getDefault());
                strToFind = strToFind.toLowerCase(Locale.getDefault());
            }
            if (str.contains(strToFind)) {
                int startIndex = -1;
                int lastIndex = str.length() - 1;
                do {
                    startIndex = str.indexOf(strToFind, startIndex + 1);
                    if (startIndex != -1) {
                        ForegroundColorSpan span = new ForegroundColorSpan(color);
                        output.setSpan(span, startIndex, startIndex + toFind.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if (isBold) {
                            StyleSpan bold = new StyleSpan(Typeface.BOLD_ITALIC);
                            output.setSpan(bold, startIndex, startIndex + toFind.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } while (startIndex != -1 && startIndex < lastIndex);
            }
        }
        return output;
    }

    /**
     * Returns null for null or empty input. Broad passes come first: everything from the first "<"
     * in tag color and everything up to the last "=" in attribute color. Narrower pair passes then
     * recolor tags, values and attribute names, brackets and "=" turn black, and quotes are
     * optional. Declaration and comment passes run last. The highlightFirst calls among them also
     * strip earlier color spans from their match to the end.
     */
    public static Editable highlightXml(Editable output, boolean highlightQuotes)
    {
        if (TextUtils.isEmpty(output)) return null;

        highlightFirst(output, "<", tagColor);
        highlightLast(output, "=", attributeColor);
        highlightPairs(output, new String[]{"<", ">"}, tagColor, false);
        highlightPairs(output, new String[]{"=", ">"}, valueColor, true);
        highlightPairs(output, new String[]{"=", "/>"}, valueColor, true);
        highlightPairs(output, new String[]{" ", "="}, attributeColor, true);
        highlightPairs(output, new String[]{"<", " "}, tagColor, false);
        highlightPairs(output, new String[]{"</", ">"}, tagColor, false);
        highlightAll(output, "/>", tagColor, false, false);
        highlightAll(output, ">", tagColor, false, false);
        highlightPairs(output, new String[]{"(", ")"}, Color.BLACK, false);
        highlightPairs(output, new String[]{"{", "}"}, Color.BLACK, false);
        highlightPairs(output, new String[]{">", "<"}, Color.BLACK, true);
        highlightAll(output, "[", Color.BLACK, false, false);
        highlightAll(output, "]", Color.BLACK, false, false);
        highlightAll(output, "(", Color.BLACK, false, false);
        highlightAll(output, ")", Color.BLACK, false, false);
        highlightAll(output, "{", Color.BLACK, false, false);
        highlightAll(output, "}", Color.BLACK, false, false);
        highlightAll(output, "=", Color.BLACK, false, false);
        if (highlightQuotes) {
            highlightItalicPairs(output, "\"", valueColor, false);
            highlightItalicPairs(output, "'", valueColor, false);
        }
        highlightPairs(output, new String[]{"<?", "?>"}, declarationColor, false);
        highlightFirst(output, "<!", declarationColor);
        highlightFirst(output, "<!--", commentColor);
        highlightLast(output, "-->", commentColor);
        highlightPairs(output, new String[]{"/*", "*/"}, commentColor, false);
        highlightFirst(output, "</*", commentColor);
        highlightLast(output, "*/>", commentColor);

        return output;
    }

    /**
     * Wraps the string in a new Editable. Null or empty input gives null.
     */
    public static Editable highlightXmlText(String value, boolean highlightQuotes) {
        if (TextUtils.isEmpty(value)) return null;

        Editable output = Editable.Factory.getInstance().newEditable(value);
        return highlightXml(output, highlightQuotes);
    }

    /**
     * Removes only color spans that overlap the range. Italic and bold style spans are kept.
     */
    private static void clearColorSpans(Editable output, int start, int end) {
        ForegroundColorSpan[] spansToRemove = output.getSpans(start, end,
                ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spansToRemove) {
            output.removeSpan(span);
        }
    }
}
