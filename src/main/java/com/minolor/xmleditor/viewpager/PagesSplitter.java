/*
 * Splits text into pages for a fixed view size by measuring words with a TextPaint, wrapping them
 * into lines and stacking lines into pages. Words go onto currentLine until the width would be
 * reached; finished lines go onto currentPage, and when the next line would overflow the height
 * the page is moved to pages. sectionMap records each section's first page index and pagesMap
 * records each page's section, so setSectionsArray must run before append is given a section point
 * and before any section query. getPages returns the finished pages plus the unfinished tail.
 */
package com.minolor.xmleditor.viewpager;

import android.graphics.Point;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.minolor.xmleditor.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class PagesSplitter {

    private final List<CharSequence> pages = new ArrayList<>();

    private final int pageWidth;
    private final int pageHeight;
    private final float lineSpacingMultiplier;
    private final int lineSpacingExtra;

    private SpannableStringBuilder currentLine = new SpannableStringBuilder();
    private SpannableStringBuilder currentPage = new SpannableStringBuilder();

    private int pageContentHeight;
    private int textLineHeight;
    private int currentLineHeight;
    private int currentLineWidth;

    private LinkedHashMap<String, Integer> sectionMap;
    private LinkedHashMap<Integer, String> pagesMap;
    private String lastSection = "";
    private int currentSessionIndex = 0;
    private int currentSessionStartPageIndex = 0;

    public PagesSplitter(int viewWidth, int viewHeight, float multiplier, int extra) {
        pageWidth = viewWidth;
        pageHeight = viewHeight;
        lineSpacingMultiplier = multiplier;
        lineSpacingExtra = extra;
    }

    public void append(String text, TextPaint textPaint, boolean newSection, Point sec_point) {
        // Recommended font spacing times the multiplier plus the extra, rounded up: 20.3 × 1.2 + 4
        // = 28.36 gives 29.
        textLineHeight = (int) Math.ceil(textPaint.getFontMetrics(null) * lineSpacingMultiplier + lineSpacingExtra);

        if (newSection) {
            // A new section ends the current line and starts a new page; the page closed here is
            // added even when it is empty.
            appendNewLine();
            addNewPage();
            //map the section to its first page
            if (sec_point != null) {
                lastSection = sec_point.toString();
                // pages.size() is the index the next page will get, which is the section's first
                // page.
                sectionMap.put(lastSection, pages.size());
            }
        }

        // Limit -1 keeps trailing empty pieces, so "a\n" gives ["a", ""] and its final newline
        // still breaks the line; the last piece gets no newline, so the next append continues that
        // line.
        String[] lines = text.split("\n", -1);

        int i = 0;
        for (; i < lines.length-1; i++) {
            appendText(lines[i], textPaint);
            appendNewLine();
        }
        appendText(lines[i], textPaint);
    }

    private void appendText(String text, TextPaint textPaint) {
        String[] words = text.split(" ", -1);

        int i = 0;
        for (; i < words.length-1; i++) {
            // Every word except the last keeps its following space, so the space counts toward the
            // measured width.
            appendWord(words[i] + " ", textPaint);
        }
        appendWord(words[i], textPaint);
    }

    private void appendNewLine() {
        currentLine.append("\n");
        checkForPageEnd();
        appendLineToPage(textLineHeight);
    }

    private void checkForPageEnd() {
        // Uses the height of the line about to be committed; if it does not fit, the page so far
        // is closed before the line is added.
        if (pageContentHeight + currentLineHeight > pageHeight) {
            addNewPage();
        }
    }

    private void addNewPage(){
        if (!TextUtils.isEmpty(lastSection)) pagesMap.put(pages.size(), lastSection);
        pages.add(currentPage);
        currentPage = new SpannableStringBuilder();
        pageContentHeight = 0;
    }

    private void appendWord(String w, TextPaint textPaint) {
        // Width is measured on the plain string of the converted word, not on the raw input.
        Spanned word = AppUtils.fromHtml(w);
        int wordwidth = (int) Math.ceil(textPaint.measureText(word.toString()));

        // Wraps before a word that would reach or pass the width: at width 500, a line at 480 plus
        // a 30-wide word gives 510, so the line is committed first.
        if (currentLineWidth + wordwidth >= pageWidth) {
            checkForPageEnd();
            appendLineToPage(textLineHeight);
        }
        appendTextToLine(word, textPaint, wordwidth);
    }

    private void appendLineToPage(int newLineHeight) {

        currentPage.append(currentLine);

        // Adds the committed line's height; the next line starts at newLineHeight.
        pageContentHeight += currentLineHeight;
        currentLine = new SpannableStringBuilder();
        currentLineHeight = newLineHeight;
        currentLineWidth = 0;
    }

    private void appendTextToLine(Spanned text, TextPaint textPaint, int width) {
        // Keeps a line as tall as its tallest text when paints of different sizes share it.
        currentLineHeight = Math.max(currentLineHeight, textLineHeight);

        currentLine.append(renderToSpannable(text, textPaint));
        currentLineWidth += width;
    }

    public boolean isLoadedPageSection(int pageIndex) {
        // True when the page has a section and pages.size() > pageIndex + 9; for pageIndex 3 that
        // means at least 13 finished pages.
        return pagesMap.get(pageIndex) != null && pages.size() > (pageIndex+9);
    }

    public boolean isLoadedCurrentSection(){
        // checkLoadedSection may update the start index, which must then have more than three
        // finished pages after it.
        return checkLoadedSection() && (currentSessionStartPageIndex+3<pages.size());
    }
    
    public void setLoadedSection(int sessionIndex){
        currentSessionIndex = sessionIndex;
        currentSessionStartPageIndex = 0;//set zero for next in sequence section
    }
    
    public int getSectionStartPageIndex() {
        return currentSessionStartPageIndex;
    }

    // get current pages with last uncompleted
    public List<CharSequence> getPages() {
        // A copy, so the tail pages can be added to the result without changing the finished list.
        List<CharSequence> splittedPages = new ArrayList<>(pages);

        SpannableStringBuilder lastPage = new SpannableStringBuilder(currentPage);

        // If the unfinished page plus the pending line would overflow, the page goes out alone and
        // the line starts another page, as checkForPageEnd does.
        if ((lastPage.length() > 0) && (pageContentHeight + currentLineHeight > pageHeight)) {
            // Tail pages are also entered in pagesMap; repeated calls overwrite the same indexes.
            if (!TextUtils.isEmpty(lastSection)) pagesMap.put(splittedPages.size(), lastSection);
            splittedPages.add(lastPage);
            lastPage = new SpannableStringBuilder();
        }
        lastPage.append(currentLine);

        if (lastPage.length() > 0) {
            if (!TextUtils.isEmpty(lastSection)) pagesMap.put(splittedPages.size(), lastSection);
            splittedPages.add(lastPage);
        }
        return splittedPages;
    }

    private SpannableString renderToSpannable(Spanned text, TextPaint textPaint) {
        SpannableString result = new SpannableString(text);

        // A fake-bold paint becomes a bold span over the word, so the boldness travels with the
        // text.
        if (textPaint.isFakeBoldText())
            result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), 0);

        return result;
    }

    public int getHeight() {
        return pageHeight;
    }

    public void setSectionsArray(int size){
        // Only the first call creates the maps; later calls keep existing entries, and size only
        // sets the initial capacity.
        if (sectionMap != null) return;
        sectionMap = new LinkedHashMap<>(size);
        pagesMap = new LinkedHashMap<>();
    }

    public int getSectionPoint(int index) {
        // Index counts sections in the order they were added; the result is that section's first
        // page, or -1 when the index is out of range or the maps were never created.
        if (sectionMap!= null && index < sectionMap.size())
            return new LinkedList<>(sectionMap.values()).get(index);
        else return -1;
    }

    private boolean checkLoadedSection(){
        // When exactly currentSessionIndex + 1 sections have started, the last one is the wanted
        // one, and its first page becomes the start index.
        if (sectionMap.size() == currentSessionIndex+1) {
            currentSessionStartPageIndex = sectionMap.get(lastSection);
            return true;
        }
        // Otherwise the section counts as loaded only if a later section has already started.
        return sectionMap.size() > currentSessionIndex;
    }

    public int getSectionIndex(int currentPos) {
        if (sectionMap == null || pagesMap == null) return -1;
        String section = pagesMap.get(currentPos);
        if (section != null){
            // Position of the page's section in insertion order; -1 when the page has no section.
            return new LinkedList<>(sectionMap.keySet()).indexOf(section);
        }else return -1;
    }
}
