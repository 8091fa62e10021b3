/*
 * append splits a paragraph on newlines and then on spaces, and measures each word with the
 * TextPaint. Words collect in currentLine until the next one would reach maxWidth, and then the
 * line moves to currentPage. A page closes when the pending line would push consumedHeight past
 * maxHeight. A forced break closes the page and can start an anchor, and anchorLabels maps each
 * closed page number to the anchor active at the time. getPages returns the closed pages plus the
 * pending text, and the lookup methods convert between anchor order and page numbers.
 */
package app.preview;

import android.graphics.Point;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import app.fb22.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Splits text into pages of at most maxWidth by maxHeight; finished pages go to finishedPages, and
 * anchors map a point label to the page it starts.
 */
public class PageBuilder {
    private final int lineSpacingExtra;
    private final float lineSpacingMultiplier;
    private final int maxWidth;
    private final int maxHeight;
    private final List finishedPages;
    private SpannableStringBuilder currentLine;
    private SpannableStringBuilder currentPage;
    private int currentLineHeight;
    private int lineHeight;
    private int currentLineWidth;
    private int consumedHeight;
    private String currentAnchor;
    private LinkedHashMap anchorIndexes;
    private LinkedHashMap anchorLabels;
    private int position;
    private int targetPage;

    public PageBuilder(int width, int height, float lineSpacingMultiplier, int lineSpacingExtra){
        finishedPages = new ArrayList();
        currentLine = new SpannableStringBuilder();
        currentPage = new SpannableStringBuilder();
        currentAnchor = "";
        position = 0;
        targetPage = 0;
        maxWidth = width;
        maxHeight = height;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        this.lineSpacingExtra = lineSpacingExtra;
    }


    /**
     * Only the first call creates the maps and uses initialSize. It must run before append
     * receives a non-null point.
     */
    public void setItemCount(int initialSize){
        if(anchorIndexes == null) {
            anchorIndexes = new LinkedHashMap<>(initialSize);
            anchorLabels = new LinkedHashMap<>();
        }
    }

    /**
     * Records the active anchor under the index this page is about to get. The anchor stays active
     * for later pages until a forced break with a point replaces it.
     */
    private void startNewPage() {
        if(!TextUtils.isEmpty(currentAnchor)) {
            anchorLabels.put(finishedPages.size(), currentAnchor);
        }
        finishedPages.add(currentPage);
        currentPage = new SpannableStringBuilder();
        consumedHeight = 0;
    }
    private void startNewLine(int minLineHeight) {
        currentPage.append(currentLine);
        consumedHeight += currentLineHeight;
        currentLine = new SpannableStringBuilder();
        currentLineHeight = minLineHeight;
        currentLineWidth = 0;
    }

    private void newLine(){
        currentLine.append("\n");
        // The page check runs before the line moves, so a line that doesn't fit starts a new page.
        ensurePageSpace(); // height and line spacing
        startNewLine(lineHeight);
    }

    private void appendWords(String paragraphText, TextPaint paint){
        // The -1 limit keeps trailing empty strings, and every word but the last gets its space
        // back; "a b " yields "a ", "b " and "".
        String[] words = paragraphText.split(" ", -1);
        int k;
        for(k = 0; k < words.length - 1; ++k)
            appendWord(words[k] + " ", paint);
        appendWord(words[k], paint);
    }


    private void appendSpanned(Spanned spannedWord, TextPaint paint, int wordWidth) {
        currentLineHeight = Math.max(currentLineHeight, lineHeight);
        currentLine.append(makeBold(spannedWord, paint));
        currentLineWidth += wordWidth;
    }

    private void appendWord(String wordWithSpace, TextPaint paint){
        Spanned spannedWord = AppUtils.fromHtml(wordWithSpace);
        int wordWidth = (int)Math.ceil(paint.measureText(spannedWord.toString()));
        // The test is >= maxWidth: with maxWidth 100 and 90 used, a word 10 wide already starts a
        // new line.
        if(this.currentLineWidth + wordWidth >= maxWidth) {
            ensurePageSpace();
            startNewLine(lineHeight);
        }
        appendSpanned(spannedWord, paint, wordWidth);
   }

    private void ensurePageSpace() {
        if (consumedHeight + this.currentLineHeight > maxHeight)
            startNewPage();
     }

    private boolean hasPendingAnchor(){
        // When position is the last anchor, this also sets targetPage to the current anchor's
        // page; otherwise it only reports whether anchors remain past position.
        if (anchorIndexes.size() == position + 1) {
            Integer line = (Integer) anchorIndexes.get(currentAnchor);
            targetPage = line != null ? line : 0;
            return true;
        }
        return anchorIndexes.size() > position;
    }

    private SpannableString makeBold(Spanned wordWithSpace, TextPaint paint) {
        SpannableString word;
        word = new SpannableString(wordWithSpace);
        if(paint.isFakeBoldText())
            word.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
        return word;
    }

    public void append(String paragraphText, TextPaint paint, boolean forceLineBreak, Point point) {
        // getFontMetrics(null) returns the font's recommended line spacing, which is scaled,
        // offset and rounded up; 20 × 1.2 + 4 gives 28.
        lineHeight = (int)Math.ceil(paint.getFontMetrics(null) * lineSpacingMultiplier + lineSpacingExtra);
        // A forced break ends the line and closes the page. The point's label is then stored with
        // the index the next closed page will get. A repeated label keeps its first position in
        // anchorIndexes but takes the newer page. setItemCount must have run when point is
        // non-null.
        if(forceLineBreak){
            newLine();
            startNewPage();
            if(point != null){
                currentAnchor =  point.toString();
                 anchorIndexes.put(currentAnchor, finishedPages.size()) ;
            }
        }
        String[] lines = paragraphText.split("\n", -1);
        int k = 0;
        for(; k < lines.length - 1; ++k){
            appendWords(lines[k], paint);
            newLine();
        }
        appendWords(lines[k], paint);
    }

    public int getPageHeight(){
        return maxHeight;
    }

    public List<CharSequence> getPages(){
        // Works on copies, so the pending text stays pending. The pending page is split off first
        // when the open line would not fit under it.
        List<CharSequence> pageList = new ArrayList<>(finishedPages);
        SpannableStringBuilder page = new SpannableStringBuilder(currentPage);
        if(page.length() > 0 && consumedHeight + currentLineHeight > maxHeight){
            if(!TextUtils.isEmpty(currentAnchor)) {
                anchorLabels.put(pageList.size(), currentAnchor);
            }
            pageList.add(page);
            page = new SpannableStringBuilder();
        }
        page.append(currentLine);
        if(page.length() > 0) {
            if(!TextUtils.isEmpty(currentAnchor)) {
                anchorLabels.put(pageList.size(), currentAnchor);
            }
            pageList.add(page);
        }
        return pageList;
    }

    /**
     * Maps a page to its anchor label's position in insertion order. Returns -1 when the page has
     * no label or the maps were never created.
     */
    public int getItemForPage(int pagePosition){
        if(anchorIndexes != null && anchorLabels != null) {
            String label = (String) anchorLabels.get(pagePosition);
            if(label != null)
                return new LinkedList<>(anchorIndexes.keySet()).indexOf(label);
        }
        return -1;
    }
    /**
     * The reverse lookup: the page where the anchor at labelPosition starts, or -1 past the end or
     * before setItemCount.
     */
    public int getPageForItem(int labelPosition){
        return anchorIndexes != null && labelPosition < anchorIndexes.size() ?
                (int)new LinkedList<>(anchorIndexes.values()).get(labelPosition) : -1;
    }

    public int getTargetPage(){
        return targetPage;
    }

    public boolean isTargetReached() {
        // hasPendingAnchor runs first for its effect on targetPage. For example, targetPage 5
        // needs at least nine finished pages.
        return hasPendingAnchor() && targetPage + 3 < finishedPages.size();
    }

    /**
     * Requires a label for pos and more than pos + 9 closed pages, so pos 3 needs 13.
     */
    public boolean hasPage(int pos) {
        return anchorLabels.get(pos) != null && finishedPages.size() > pos + 9;
    }

    public void setTargetItem(int pos){
        position = pos;
        targetPage = 0;
    }

}
