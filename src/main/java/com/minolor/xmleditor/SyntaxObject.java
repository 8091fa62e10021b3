/*
 * Builds XML syntax highlighting by layering ForegroundColorSpan and StyleSpan objects onto an
 * Editable in place. getXmlSyntax runs a fixed series of passes over the text. colorTag spans each
 * opening/closing pair, colorWord spans each token, colorValue spans each pair of quote marks, and
 * colorFromWord/colorToWord span from a marker to the end or from the start to a marker. Every
 * pass rescans a String copy of the whole text, so the call order decides the final colors, and
 * colorFromWord also strips the foreground spans it overlaps. getFromTag reuses the colorTag scan
 * to return the text between tags instead of coloring it.
 */
package com.minolor.xmleditor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public class SyntaxObject {
    public static final int tagColor =  Color.rgb(0x40, 0x80, 0x80);
    public static final int valColor = Color.rgb(0x30, 0x00, 0xFF);
    public static final int attrColor =  Color.rgb(0x80, 0x00, 0x80);
    public static final int commColor = Color.rgb(0xA0, 0xA0, 0xA0);
    public static final int docColor = Color.rgb(0xD0, 0xB0, 0x00);

    /**
     * Wraps the string in a new Editable from the default factory and highlights it; null or empty
     * input gives null rather than an empty Editable.
     */
    public static Editable getXmlSyntaxString(String fromString) {
        return TextUtils.isEmpty(fromString) ? null
                : getXmlSyntax(Editable.Factory.getInstance().newEditable(fromString));
    }

    /**
     * Mutates and returns the same Editable, and null or empty input returns null. The order of
     * the passes matters: colorFromWord removes every foreground span touching its range, so the
     * "<!" and "<!--" passes near the end wipe earlier colors from the first such marker onward.
     * Italic spans from colorValue survive, because only ForegroundColorSpan is removed.
     */
    public static Editable getXmlSyntax(Editable syntaxString) {
        if (TextUtils.isEmpty(syntaxString)) {
            return null;
        }

        // Base layer: everything from the first "<" to the end gets the tag color, with its old
        // color spans cleared, then everything up to and including the last "=" gets the attribute
        // color; later passes refine these.
        colorFromWord(syntaxString, "<", tagColor);
        colorToWord(syntaxString, "=", attrColor);


        //open close tag
        colorTag(syntaxString, new String[]{"<", ">"}, tagColor, false);
        // With off true the span starts right after "=" and stops before the closing string, so
        // for a="b"> it covers offsets 2 to 5, the quoted value.
        colorTag(syntaxString, new String[]{"=", ">"}, valColor, true);
        colorTag(syntaxString, new String[]{"=", "/>"}, valColor, true);
        colorTag(syntaxString, new String[]{" ", "="}, attrColor, true);
        colorTag(syntaxString, new String[]{"<", " "}, tagColor, false);
        colorTag(syntaxString, new String[]{"</", ">"}, tagColor, false);

        colorWord(syntaxString, "/>", tagColor, false, false);
        colorWord(syntaxString, ">", tagColor, false, false);

        colorTag(syntaxString, new String[]{"(", ")"}, Color.BLACK, false);
        colorTag(syntaxString, new String[]{"{", "}"}, Color.BLACK, false);
        // Text between a ">" and the next "<", both excluded, is element content and is set to
        // black.
        colorTag(syntaxString, new String[]{">", "<"}, Color.BLACK, true);
        colorWord(syntaxString, "[", Color.BLACK, false, false);
        colorWord(syntaxString, "]", Color.BLACK, false, false);
        colorWord(syntaxString, "(", Color.BLACK, false, false);
        colorWord(syntaxString, ")", Color.BLACK, false, false);
        colorWord(syntaxString, "{", Color.BLACK, false, false);
        colorWord(syntaxString, "}", Color.BLACK, false, false);
        colorWord(syntaxString, "=", Color.BLACK, false, false);
        //string values
        colorValue(syntaxString, "\"", valColor, false);
        colorValue(syntaxString, "'", valColor, false);
        colorTag(syntaxString, new String[]{"<?", "?>"}, docColor, false);
        colorFromWord(syntaxString, "<!", docColor);
        // Together with the next line this puts the comment color on everything from the first
        // "<!--" to the end and from the start to the end of the last "-->".
        colorFromWord(syntaxString, "<!--", commColor);
        colorToWord(syntaxString, "-->", commColor);
        colorTag(syntaxString, new String[]{"/*", "*/"}, commColor, false);
        colorFromWord(syntaxString, "</*", commColor);
        colorToWord(syntaxString, "*/>", commColor);

        return syntaxString;
    }

    /**
     * Colors one span from the first opening string to the last closing string in the whole text,
     * unlike colorTag, which spans each pair. Without off both markers are included; with off both
     * are left out. For a<b>c with "<" and ">", indexes 1 and 3 give span 1 to 4 without off and 2
     * to 3 with off.
     */
    public static Editable colorBrackets(Editable withColor, String[] fromBrackets,
                                         int color, boolean off) {
        if (withColor != null && withColor.length() > 0) {
            String forText = String.valueOf(withColor);
            if (forText.contains(fromBrackets[0]) &&
                    forText.contains(fromBrackets[1])) {
                int[] position = new int[]{0, fromBrackets[1].length()};
                if (off) {
                    position = new int[]{fromBrackets[0].length(), 0};
                }
                int indexOf = forText.indexOf(fromBrackets[0]);
                int lastIndexOf = forText.lastIndexOf(fromBrackets[1]);
                // A last closing string before the first opening one gives no range to color.
                if (indexOf != -1 && lastIndexOf != -1
                        && indexOf + position[0] <= lastIndexOf + position[1]) {
                    withColor.setSpan(new ForegroundColorSpan(color), indexOf + position[0],
                            lastIndexOf + position[1],
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return withColor;
    }

    /**
     * Colors from offset 0 through the end of the last occurrence of word; spans already in that
     * range are kept.
     */
    public static Editable colorToWord(Editable withToWord, String word, int color) {
        if (withToWord != null && withToWord.length() > 0) {
            String forText = String.valueOf(withToWord);
            if (forText.contains(word)) {
                int indexOf = forText.lastIndexOf(word);
                //word position
                if (indexOf != -1) {
                    withToWord.setSpan(new ForegroundColorSpan(color), 0, indexOf + word.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return withToWord;
    }

    /**
     * Colors from the first occurrence of word to the end of the text after removing every
     * ForegroundColorSpan overlapping that range, including spans that begin before it.
     */
    public static Editable colorFromWord(Editable withFromWord, String word, int color) {
        if (withFromWord != null && withFromWord.length() > 0) {
            String forText = String.valueOf(withFromWord);
            if (forText.contains(word)) {
                int indexOf = forText.indexOf(word);
                //word position
                if (indexOf != -1) {
                    removeOldSpans(withFromWord, indexOf, forText.length());
                    withFromWord.setSpan(new ForegroundColorSpan(color), indexOf, forText.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return withFromWord;
    }

    /**
     * Pairs successive occurrences of word: first with second, third with fourth, and so on,
     * adding a color span and an italic span for each pair. Without off the span runs through the
     * second marker (for x="ab", offsets 2 to 6); with off it starts one past the first marker and
     * ends at the second. The fixed offsets of 1 fit a one-character word.
     */
    public static Editable colorValue(Editable withColor, String word, int color, boolean off) {
        if (withColor != null && withColor.length() > 0) {
            String forText = String.valueOf(withColor);
            if (forText.contains(word)) {
                int[] indexes = new int[]{-1, -1};
                int length = forText.length() - 1;
                int count = 0;
                int indexOf = -1;
                int[] position = new int[]{0, 1};
                if (off) {
                    position = new int[]{1, 0};
                }
                do {
                    indexOf = forText.indexOf(word, indexOf + 1);
                    if (indexOf != -1) {
                        indexes[count] = indexOf;
                        count++;
                        if (count == 2) {
                            withColor.setSpan(new ForegroundColorSpan(color), indexes[0] + position[0],
                                    indexes[1] + position[1],
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            withColor.setSpan(new StyleSpan(Typeface.ITALIC), indexes[0] + position[0],
                                    indexes[1] + position[1],
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            count = 0;
                            indexes = new int[]{-1, -1};
                        }
                    }
                } while (indexOf != -1 && indexOf < length);
            }
        }
        return withColor;
    }

    /**
     * For each opening string, finds the next closing string and colors that range, then resumes
     * after the closing index, so pairs never overlap. Without off both markers are included (for
     * <a> <b>, spans 0 to 3 and 4 to 7); with off the span starts after the opening string and
     * ends before the closing one. An opening with no later closing gets no span.
     */
    public static Editable colorTag(Editable withColor, String[] fromTag, int color, boolean off) {
        if (withColor != null && withColor.length() > 0) {
            String forText = String.valueOf(withColor);
            if (forText.contains(fromTag[0]) && forText.contains(fromTag[1])) {
                int length = forText.length() - 1;
                int indexOf = -1;
                int lastIndexOf = -1;
                int[] position = new int[]{0, fromTag[1].length()};
                if (off) {
                    position = new int[]{fromTag[0].length(), 0};
                }
                do {
                    indexOf = forText.indexOf(fromTag[0], indexOf + 1);
                    if (indexOf != -1) {
                        // The closing search begins one past the opening index, not past the
                        // opening string's full length.
                        lastIndexOf = forText.indexOf(fromTag[1], indexOf + 1);
                        if (lastIndexOf != -1) {
                            withColor.setSpan(new ForegroundColorSpan(color), indexOf + position[0],
                                    lastIndexOf + position[1],
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            indexOf = lastIndexOf;
                        }
                    }
                } while (indexOf != -1 && indexOf < length);
            }
        }
        return withColor;
    }

    /**
     * Colors every occurrence of word, including overlapping ones, since the search advances by
     * one character; isBold also adds bold italic. With ignoreCase both text and word are
     * lowercased for matching, while the span length still comes from the original word.
     */
    public static Editable colorWord(Editable withColor, String word, int color,
                                     boolean isBold, boolean ignoreCase) {
        if (withColor != null && withColor.length() > 0) {
            String forWord, forText = String.valueOf(withColor);
            if (ignoreCase) {
                forText = forText.toLowerCase();
                forWord = word.toLowerCase();
            } else {
                forWord = word;
            }
            if (forText.contains(forWord)) {
                int length = forText.length() - 1;
                int indexOf = -1;
                do {
                    indexOf++;
                    indexOf = forText.indexOf(forWord, indexOf);
                    //word position
                    if (indexOf != -1) {
                        withColor.setSpan(new ForegroundColorSpan(color), indexOf, indexOf + word.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        if (isBold) {
                            withColor.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), indexOf, indexOf + word.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } while (indexOf != -1 && indexOf < length);
            }
        }
        return withColor;
    }

    /**
     * getSpans returns each color span overlapping from..to, and each is removed whole, even the
     * part outside the range.
     */
    private static void removeOldSpans(Editable fromString, int from, int to) {
        ForegroundColorSpan[] spans = fromString.getSpans(from, to, ForegroundColorSpan.class);
        for (ForegroundColorSpan foregroundColorSpan : spans) {
            fromString.removeSpan(foregroundColorSpan);
        }
    }

    /**
     * Runs the colorTag scan but collects the text between each opening and its next closing
     * string, markers excluded. For "a(b)c(d)" with "(" and ")" it returns {"b", "d"}. Null or
     * empty input, or no complete pair, gives null instead of an empty array.
     */
    public static String[] getFromTag(String fromString, String[] fromTag) {
        List<String> tokens = new ArrayList<>();
        if (fromString != null && fromString.length() > 0) {
            if (fromString.contains(fromTag[0]) && fromString.contains(fromTag[1])) {
                int length = fromString.length() - 1;
                int indexOf = -1;
                int lastIndexOf = -1;
                do {
                    indexOf = fromString.indexOf(fromTag[0], indexOf + 1);
                    if (indexOf != -1) {
                        lastIndexOf = fromString.indexOf(fromTag[1], indexOf + 1);
                        if (lastIndexOf != -1) {
                            tokens.add(fromString.substring(indexOf + fromTag[0].length(), lastIndexOf));
                            indexOf = lastIndexOf;
                        }
                    }
                } while (indexOf != -1 && indexOf < length);
            }
        }

        if (tokens.size() == 0) {
            return null;
        } else return tokens.toArray(new String[0]);
    }

}
