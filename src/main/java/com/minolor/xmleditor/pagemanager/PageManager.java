/*
 * Splits a loaded XML or FB2 document into 50-line fragments held in static state and shows them
 * as a sliding window of up to two fragments. Each line in that window gets a single-line EditText
 * and a line-number view, placed in the caller's scroll containers. Scrolling to the bottom or top
 * edge, or tapping a numbered page button, starts a LoadPageTask that builds the next window's
 * views and swaps them in, while setInProcess blocks input until the swap ends. A page editor mode
 * replaces the window with one multi-line EditText whose text is kept in PageEditorHolder and
 * split back into fragments on close; a new-document mode does the same for text not yet tied to a
 * file. Static helpers over the same fragments serve search, replace-all, saving and the title,
 * and getInstance must have bound valid views before the instance methods are used.
 */
package com.minolor.xmleditor.pagemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.minolor.xmleditor.AppUtils;
import com.minolor.xmleditor.EditorActivity;
import com.minolor.xmleditor.R;
import com.minolor.xmleditor.SyntaxObject;
import com.minolor.xmleditor.XmlUtil;
import com.minolor.xmleditor.async.AsyncTask;
import com.minolor.xmleditor.dialogs.ChangeSizeDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance; most state is static so the static search, save and file helpers read the
 * same fragments the instance shows.
 */
public class PageManager {
    private static final String TAG = "Page_Manager";
    private static final boolean DEBUG = false;

    private static final String NEW_DOC_TEXT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    private static final String[] NEW_DOCUMENT_NAME = new String[]{"new.xml", "new.fb2"};
    private static final String BINARY_TAG = "[ Base64 data ]";
    private static final String PREF_MENU_PAGES_PANEL = "menu_pages_panel";

    private static final int TRANSPARENT = Color.argb(0, 0, 0, 0);
    private static final int NUMBERS = Color.argb(208, 136, 136, 136);
    private static final int TEXT_COLOR = Color.rgb(0, 0, 0);
    private static final int PROGRESS = Color.argb(216, 172, 172, 172);
    private static final int RED = Color.argb(255, 255, 0, 0);
    private static final int DISABLED_COLOR = Color.argb(255, 96, 96, 96);

    /**
     * Lines per fragment. Page N shows fragments N-2 and N-1, so at most 100 rows are on screen at
     * once.
     */
    private static final int ROWS_COUNTER = 50;
    /**
     * Rows that fit in the scroll view's height, refreshed on each finger release; addPagesViews
     * uses it to place focus about one screen from the fragment boundary.
     */
    private static int pageItemsNumber = 0;
    /**
     * 1-based page currently shown; 0 means no document is loaded, and loadPage then does nothing.
     */
    private static int pageIndex = 0;
    /**
     * Number of fragments, which is also the highest page number.
     */
    private static int lastPageIndex = 0;
    private static float density = 1.0f;
    private static int padding = 10;
    private static int progressSize = 50;
    /**
     * Picks the name suffix from NEW_DOCUMENT_NAME, so only 0 or 1 are valid.
     */
    private static int newDocIndex = 0;

    /**
     * True while a load or editor build runs; the touch, layout and click handlers ignore input
     * until finishProcess clears it.
     */
    private static boolean isProcess = false;
    /**
     * Direction of the latest load: true when stepping back a page. LoadPageTask reads it to put
     * the progress row at the top and to choose the focus row.
     */
    private static boolean topPage = false;
    /**
     * Set only once makePagesSelector has built buttons; setVisibilityPageSelector does nothing
     * until then.
     */
    private static boolean isPagesCreated = false;
    /**
     * User preference for showing the page buttons, restored in ini and persisted by
     * changePagesShown.
     */
    private static boolean menuPagesShow = true;

    enum SCROLL_STATE {DOWN, MOVE, NO_MOVE};
    enum MODE {LINES, EDIT, NEW};
    /**
     * Gesture state of the horizontal scroller; vertical paging is only tried while no horizontal
     * touch is under way.
     */
    private static SCROLL_STATE scrollState = SCROLL_STATE.NO_MOVE;
    /**
     * LINES is the paged row view; EDIT and NEW show one multi-line editor, over existing
     * fragments or over an unsaved new document.
     */
    private static MODE editorMode = MODE.LINES;

    /**
     * The document as 50-line chunks. A null entry inside a chunk is a line cleared in the row
     * view; it is dropped when the chunks are rebuilt or saved.
     */
    private static String[][] textFragments = null;
    /**
     * File target for a NEW-mode document, created on demand by getFileByMode.
     */
    private static EditedFile newModeFile = null;
    private static EditedFile currentFile = null;

    private static LinearLayout pagesLayout = null;
    /**
     * Indexed by zero-based fragment; button i shows label i + 1 and loads page i + 1.
     */
    private TextView[] pagesButtons = null;

    private static PageManager instance = null;
    private Context mContext = null;
    private Fragment fragment = null;
    private static SharedPreferences preferences = null;

    private ViewGroup mScroll = null;
    private ViewGroup mHorScroll = null;
    private LinearLayout editsLayout = null;
    private LinearLayout numbersLayout = null;
    private LinearLayout bar = null;
    private FrameLayout numBar = null;

    /**
     * Only the latest page load is kept, so a new one can cancel it.
     */
    private LoadPageTask task = null;

    /**
     * Static so the button background is built once and reused by every button across re-binds.
     */
    private static Drawable pageBackDrawable = null;

    private int viewHeight = 32;

    /**
     * Posted rather than run at once, so input stays blocked until the view changes made in the
     * same pass have been handled.
     */
    private final Runnable finishProcess = () -> setInProcess(false);

    private PageManager() { }

    /**
     * Creates the single instance on first use, then re-binds it to the given views on every call,
     * so the latest containers replace earlier ones.
     */
    public static PageManager getInstance(Context context, ViewGroup scroll,
           ViewGroup horScroll, LinearLayout edits, LinearLayout numbers, LinearLayout selector) {
        if (instance == null) {
            instance = new PageManager();
        }
        instance.ini(context, scroll, horScroll, edits, numbers, selector);
        return instance;
    }

    private void ini(Context context, ViewGroup scroll, ViewGroup horScroll,
             LinearLayout edits, LinearLayout numbers, LinearLayout selector) {
        // With no context the instance keeps its previous views and settings.
        if (context == null) {
            return;
        }

        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        menuPagesShow = preferences.getBoolean(PREF_MENU_PAGES_PANEL, menuPagesShow);

        pagesLayout = selector;
        editsLayout = edits;
        editsLayout.setDrawingCacheEnabled(false);
        numbersLayout = numbers;
        numbersLayout.setDrawingCacheEnabled(false);
        mScroll = scroll;
        mScroll.setDrawingCacheEnabled(false);
        mHorScroll = horScroll;
        mHorScroll.setDrawingCacheEnabled(false);
        scrollState = SCROLL_STATE.NO_MOVE;
        editorMode = MODE.LINES;

        newDocIndex = 0;

        // Sizes are rebuilt from the screen density on every bind; at density 2.0, rows are 64 px
        // and the padding is 20 px.
        density = mContext.getResources().getDisplayMetrics().density;
        padding = (int)(10f * density);
        viewHeight = (int)(32f * density);
        progressSize = (int)(50f * density);

        if (pageBackDrawable == null) {
            pageBackDrawable = AppUtils.getPageDrawable(mContext.getResources(), progressSize);
        }

        // The context must be an EditorActivity, or this cast fails.
        fragment = ((EditorActivity)mContext).getFragment();
        // The progress views are built once per bind and reused by every load.
        bar = getProgressBarLayout(mContext);
        numBar = getProgressFrame(mContext);

        // Paging is tried only in row mode with more than one fragment, on finger release, when
        // the horizontal scroller is idle, the drawer is closed, no load is running and rows
        // exist. Returning false lets the scroll view still handle the touch.
        mScroll.setOnTouchListener((v, event) -> {
            if (editorMode == MODE.LINES) {
                if (lastPageIndex > 1 && scrollState == SCROLL_STATE.NO_MOVE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        boolean valid = ((EditorActivity)context).isDrawerClosed() && !isProcess && isListsValid();
                        if (valid) {
                            // Refreshes the visible-row estimate; a 1280 px view with 64 px rows
                            // gives 20.
                            pageItemsNumber = mScroll.getHeight() / viewHeight;
                            checkNewPage();
                        }
                    }
                }
            }
            return false;
        });

        // Only records the gesture for the vertical listener; returning false keeps normal
        // scrolling.
        mHorScroll.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrollState = SCROLL_STATE.DOWN;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                scrollState = SCROLL_STATE.MOVE;
            } else {
                scrollState = SCROLL_STATE.NO_MOVE;
            }
            return false;
        });

        // Hides the page strip when its container's top lies strictly between 0 and 96 dp, and
        // shows it again otherwise unless an editor is open. Skipped while a load runs.
        mScroll.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!isProcess) {
                if (pagesLayout != null && pagesLayout.getParent() != null) {
                    ViewGroup group = (ViewGroup)pagesLayout.getParent();
                    if (group.getTop() > 0 && group.getTop() < density * 96) {
                        setVisibilityPageSelector(false);
                    } else if (!isPageEditor() && !pagesLayout.isShown()) {
                        setVisibilityPageSelector(true);
                    }
                }
            }
        });

        // Each bind starts with no page buttons; they are rebuilt when a document's lines are set.
        resetPagesSelector();
    }

    private boolean isListsValid() {
        return editsLayout != null && numbersLayout != null && editsLayout.getChildCount() > 0;
    }

    private boolean isTopPage() {
        return isScrollViewVisible(numbersLayout.getChildAt(0));
    }

    private boolean isBottomPage() {
        return isScrollViewVisible(numbersLayout.getChildAt(numbersLayout.getChildCount() - 1));
    }

    /**
     * getLocalVisibleRect reports whether any part of the view is visible; it overwrites the rect
     * filled from mScroll.
     */
    private boolean isScrollViewVisible(View view) {
        Rect rect = new Rect();
        mScroll.getHitRect(rect);
        return view.getLocalVisibleRect(rect);
    }

    /**
     * Loads the next page when the last row is in view and a later page exists. Moving back needs
     * pageIndex above 2, because page 2 already starts at fragment 0 and page 1 would add no
     * earlier rows. The bottom check wins when both ends are visible.
     */
    private void checkNewPage() {
        if (isBottomPage()) {
            if (pageIndex < lastPageIndex) {
                setInProcess(true);
                pageIndex++;
                topPage = false;
                loadPage(pageIndex, false);
            }
        } else {
            if (isTopPage()) {
                if (pageIndex > 2) {
                    setInProcess(true);
                    pageIndex--;
                    topPage = true;
                    loadPage(pageIndex, false);
                }
            }
        }
    }

    /**
     * Disables every container during a load; isProcess, set last, is the flag the handlers
     * actually check.
     */
    private void setInProcess(boolean process) {
        setEnabledLayout(mScroll, !process);
        setEnabledLayout(mHorScroll, !process);
        setEnabledLayout(editsLayout, !process);
        setEnabledLayout(numbersLayout, !process);
        setEnabledLayout(pagesLayout, !process);
        isProcess = process;
    }

    private void setEnabledLayout(ViewGroup layout, boolean enabled) {
        if (layout != null) {
            layout.setEnabled(enabled);
        }
    }

    /**
     * The check uses the static pageIndex, not index, so nothing loads when no document is open.
     * Any running load is cancelled first so only the newest one changes the views, and the mode
     * returns to LINES as soon as the load is queued.
     */
    private void loadPage(int index, boolean byClick) {
        if (mContext != null && pageIndex > 0 && editsLayout != null) {
            if (task != null) {
                task.cancel(true);
            }
            task = new LoadPageTask(byClick, ChangeSizeDialog.getOffsetValue(mContext));
            task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, index);
            editorMode = MODE.LINES;
        }
    }

    /**
     * Builds the editor for the current page's fragment window in a task; the trailing 0 is the
     * document type, which is unused for a page above zero.
     */
    public void setPageEditor(CharSequence sel_str, boolean case_insensitive) {
        if (editsLayout != null && mContext != null && pageIndex > 0) {
            editorMode = MODE.EDIT;
            setInProcess(true);
            new LoadPageEditorTask(sel_str,case_insensitive).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, pageIndex, 0);
        }
    }

    /**
     * Builds the new-document editor at once rather than in a task. Indexes {-1, -1} record that
     * no existing fragment is being edited.
     */
    public void setNewPageEditor(int doc_index) {
        if (editsLayout != null && mContext != null) {
            editorMode = MODE.NEW;
            setInProcess(true);
            PageEditorHolder.getInstance().setPageIndexes(new int[]{-1, -1});
            removeAllViews();
            setVisibilityPageSelector(false);
            newDocIndex = doc_index;
            editsLayout.addView(getPageEditorView(mContext, -1, doc_index, null, false, ChangeSizeDialog.getOffsetValue(mContext)));
            editsLayout.post(finishProcess);
        }
    }

    /**
     * Writes the editor text back into the fragments, then reloads the current page in row mode.
     */
    public void closePageEditor() {
        getEditorData();
        reLoad();
    }

    private void getEditorData() {
        if (editorMode != MODE.NEW) {
            String text = PageEditorHolder.getInstance().getText();
            int[] indexes = PageEditorHolder.getInstance().getPagesIndexes();
            String[] stringArray = AppUtils.getStringArray(text, false);

            // Two fragments were shown, so the edited lines are split evenly back into both slots;
            // 101 lines give 50 to the first and 51 to the second. setLinesArray then restores
            // normal fragment sizes.
            if (indexes[0] > -1) {
                String[][] halfArray = getHalfArray(stringArray);
                textFragments[indexes[0]] = halfArray[0];
                textFragments[indexes[1]] = halfArray[1];
            } else if (indexes[1] > -1) {
                textFragments[indexes[1]] = stringArray;
            }

            // Flattening and re-chunking restores 50-line fragments, drops null lines and rebuilds
            // the page buttons, since the line count may have changed.
            String[] linesBuffer = getAllExistsRows();
            setLinesArray(linesBuffer);

            // The edit may have removed a whole page; cutting 120 lines to 90 leaves 2 fragments,
            // so page 3 is clamped to 2.
            if (pageIndex > lastPageIndex) {
                pageIndex = lastPageIndex;
            }

            // Empties the held page text once it has been merged.
            PageEditorHolder.getInstance().setText("");
        } else {
            // New text is turned into fragments only while no document data exists.
            if (!hasFileData()) {
                String text = PageEditorHolder.getInstance().getNewText();
                textFragments = new String[1][0];
                textFragments[0] = AppUtils.getStringArray(text, false);
                // editorMode is still NEW here, so the current file becomes the new-mode file
                // record.
                currentFile = getFileByMode();

                String[] linesBuffer = getAllExistsRows();
                setLinesArray(linesBuffer);

                pageIndex = 1;
                pageItemsNumber = 1;
                PageEditorHolder.getInstance().setNewText("");
            }
        }
    }

    /**
     * The second half takes the odd line, so 7 lines split into 3 and 4. A null input yields two
     * null slots.
     */
    private String[][] getHalfArray(String[] array) {
        String[][] arrays = new String[2][];

        if (array != null) {
            int half = array.length / 2;
            int secondHalf = array.length - half;

            arrays[0] = new String[half];
            System.arraycopy(array, 0, arrays[0], 0, half);

            arrays[1] = new String[secondHalf];
            System.arraycopy(array, half, arrays[1], 0, secondHalf);
        }

        return arrays;
    }

    private void removeAllViews() {

        if (editsLayout != null) {
            editsLayout.removeAllViews();
        }
        if (numbersLayout != null) {
            numbersLayout.removeAllViews();
        }
    }

    private void addTopProgressBar() {
        if (editsLayout != null) {
            editsLayout.addView(bar, 0);
        }

        if (numbersLayout != null) {
            numbersLayout.addView(numBar, 0);
        }
    }

    private void removeProgressBar() {
        if (editsLayout != null) {
            editsLayout.removeView(bar);
        }
        if (numbersLayout != null) {
            numbersLayout.removeView(numBar);
        }
    }

    /**
     * Shows lineNumber + 1 in bold, 4 points smaller than the row text but with the same row
     * height, so it lines up with its EditText.
     */
    private TextView getTextViewNumber(Context context, int lineNumber, float fontSize) {

        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, 0);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setTextColor(NUMBERS);
        textView.setBackgroundColor(TRANSPARENT);
        textView.setTextSize(fontSize - 4);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight));
        textView.setText(AppUtils.fromHtml("<b>" + (lineNumber + 1) + "</b>"));

        return textView;
    }

    /**
     * The parameter shadows the static pageIndex; incrementing it turns the zero-based slot into
     * the 1-based label and click target.
     */
    private TextView getPageNumbered(Context context, int pageIndex) {

        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, 0);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setTextColor(PROGRESS);
        textView.setClickable(true);
        setPageSelectBackground(textView);
        textView.setTextSize(20);
        textView.setMinimumWidth(progressSize);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, progressSize);
        int margin = (int)(density * 2f);
        params.setMargins(margin, 0, margin, 0);
        textView.setLayoutParams(params);
        pageIndex++;
        textView.setText(AppUtils.fromHtml("<b>" + pageIndex + "</b>"));
        textView.setOnClickListener(new PageOnClickListener(pageIndex));

        return textView;
    }

    /**
     * Remembers the 1-based page its button opens.
     */
    private class PageOnClickListener implements View.OnClickListener {
        private final int index;

        public PageOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Ignored while a load runs. Darkens the tapped button and disables all buttons;
            // setSelectedPage re-enables the others after the load.
            if (!isProcess) {
                setInProcess(true);
                v.setBackgroundColor(DISABLED_COLOR);
                for (TextView textView: pagesButtons) {
                    textView.setEnabled(false);
                }
                PageManager.pageIndex = this.index;
                topPage = false;
                loadPage(PageManager.pageIndex, true);
            }
        }
    }

    /**
     * Sets the page without loading it; the next reLoad or scroll uses it.
     */
    public static void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * One row: a single-line, syntax-coloured editor over textFragments[arrayIndex][itemIndex],
     * whose watcher gets both indexes so changes can be tied to that exact slot.
     */
    private EditText getEditView(Context context, int arrayIndex, int itemIndex, float fontSize) {
        EditText editView = new EditText(context);
        editView.setPadding(padding, 0, padding, 0);
        editView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_CLASS_TEXT);
        editView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editView.setMaxLines(1);
        editView.setLines(1);
        editView.setSingleLine();
        editView.setFocusableInTouchMode(true);
        editView.setTextSize(fontSize);
        editView.setHorizontalScrollBarEnabled(false);
        editView.setVerticalScrollBarEnabled(false);
        editView.setHorizontallyScrolling(false);
        editView.setScrollContainer(true);
        editView.setDrawingCacheEnabled(false);
        editView.setBackgroundColor(TRANSPARENT);
        editView.setLayoutParams(new ViewGroup.LayoutParams(
                (int)ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight));
        editView.setText(SyntaxObject.getXmlSyntaxString(textFragments[arrayIndex][itemIndex]), TextView.BufferType.NORMAL);

        editView.addTextChangedListener(new TextEditWatcher(fragment, arrayIndex, itemIndex));

        return editView;
    }

    private EditText getPageEditorView(Context context, int pageIndex, int doc_index, CharSequence sel_str, boolean case_insensitive, float fontSize) {
        EditText editView = new EditText(context);
        editView.setPadding(padding, 0, padding, 0);
        editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        editView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editView.setSingleLine(false);
        editView.setTextSize(fontSize);
        editView.setHorizontalScrollBarEnabled(false);
        editView.setVerticalScrollBarEnabled(false);
        editView.setHorizontallyScrolling(false);
        editView.setScrollContainer(true);
        editView.setDrawingCacheEnabled(false);
        editView.setBackgroundColor(TRANSPARENT);
        editView.setGravity(Gravity.TOP);
        editView.setLayoutParams(new ViewGroup.LayoutParams(
                (int)ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editView.setTextColor(TEXT_COLOR);
        editView.setFocusableInTouchMode(true);

        // A page above zero edits existing fragments; the -1 from setNewPageEditor edits
        // new-document text instead.
        if (pageIndex > 0) {
            String strText = getSpreadLines(pageIndex, false, "", "").toString();
            // Held before anything below can throw, so closing a failed editor writes the page
            // text back unchanged.
            PageEditorHolder.getInstance().setText(strText);
            editView.setText(strText, TextView.BufferType.NORMAL);

            // Matches are coloured red, and the width is fixed to that of the horizontal
            // scroller's parent, so long lines wrap within it.
            if (!TextUtils.isEmpty(sel_str)) {
                editView.setLayoutParams(new ViewGroup.LayoutParams(((View)mHorScroll.getParent()).getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                editView.setText(SyntaxObject.colorWord(editView.getText(), sel_str.toString(),
                        Color.rgb(255, 8, 8), true, case_insensitive), TextView.BufferType.NORMAL);
            }
        } else {
            String strText = PageEditorHolder.getInstance().getNewText();

            // Empty held text means no new document was started yet, so a template is built. Type
            // 0 gets the XML declaration and a comment with the app version. Any other type gets
            // the FB2 asset template, with its placeholders replaced by the version and the Base64
            // book icon.
            if (TextUtils.isEmpty(strText)) {
                if (doc_index == 0) {
                    strText = NEW_DOC_TEXT + "\n<!-- " + AppUtils.getAppVer(context) + " -->";
                } else {
                    strText = AppUtils.getTextFromAssets(context, "new_fb2_doc.txt").replace("XML Editor", AppUtils.getAppVer(context))
                            .replace(BINARY_TAG, getBase64StringFromImageResources(context, R.drawable.book_icon_normal));
                }
            }

            editView.setText(strText, TextView.BufferType.NORMAL);

            // Stored back so reopening the editor keeps the same text.
            PageEditorHolder.getInstance().setNewText(strText);
        }

        PageTextWatcher textWatcher = new PageTextWatcher(fragment);
        editView.addTextChangedListener(textWatcher);

        return editView;
    }

    /**
     * Horizontal spinner with a preparing label, added above or below the rows while a page loads.
     */
    private LinearLayout getProgressBarLayout(Context context) {

        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, 0);
        textView.setLines(1);
        textView.setSingleLine();
        textView.setTextColor(PROGRESS);
        textView.setBackgroundColor(TRANSPARENT);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, progressSize));
        textView.setText(AppUtils.fromHtml(context.getString(R.string.preparing)));

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(padding, 0, padding, 0);
        layout.setBackgroundColor(TRANSPARENT);
        layout.addView(progressBar);
        layout.addView(textView);

        return layout;
    }

    /**
     * Empty spacer of the same height as the progress row, placed in the number column beside it.
     */
    private FrameLayout getProgressFrame(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(padding, progressSize));
        layout.setBackgroundColor(TRANSPARENT);
        return layout;
    }

    /**
     * Entry point for a freshly read file. The file record must exist before setLinesArray, which
     * writes the line count into it; page 1 is then loaded.
     */
    public void setFileItemsArray(File file, String[] array) {
        setInProcess(true);
        currentFile = new EditedFile(file.getPath());
        setLinesArray(array);
        pageIndex = 1;
        pageItemsNumber = 1;
        topPage = false;
        loadPage(pageIndex, false);
    }

    /**
     * 120 lines give 120 / 50 + 1 = 3 fragments of 50, 50 and 20 lines, and page buttons 1 to 3; 0
     * lines give one empty fragment. Needs currentFile to be set.
     */
    private void setLinesArray(String[] lines) {

        currentFile.setLines(lines.length);
        textFragments = setStringRows(lines, lines.length / ROWS_COUNTER + 1);
        lastPageIndex = textFragments.length;
        makePagesSelector(lastPageIndex);
    }

    /**
     * Buttons appear only for more than two fragments; with two, page 2 already shows both.
     */
    private void makePagesSelector(int size) {
        resetPagesSelector();

        if (pagesLayout != null && size > 2) {
            pagesButtons = new TextView[size];

            for (int i = 0; i < size; i++) {
                pagesButtons[i] = getPageNumbered(mContext, i);
                pagesLayout.addView(pagesButtons[i]);
            }

            // Moves the strip back to its first button; failures are ignored.
            try {pagesLayout.requestChildFocus(pagesButtons[0], pagesButtons[0]);} catch (Exception ignore) { }

            pagesLayout.setEnabled(true);
            isPagesCreated = true;
        }
    }

    /**
     * index is zero-based, one less than the page number. The strip is rebuilt if it was reset
     * while fragments remain. Every other button is re-enabled and greyed; the current one gets
     * its background back and red text but keeps its enabled state, so after a tap it stays
     * disabled.
     */
    private void setSelectedPage(int index) {
        if (pagesButtons == null && textFragments != null) {
            makePagesSelector(textFragments.length);
        }

        if (pagesButtons != null && index < pagesButtons.length) {
            for (int i = 0; i < pagesButtons.length; i++) {
                if (i != index) {
                    pagesButtons[i].setEnabled(true);
                    pagesButtons[i].setTextColor(PROGRESS);
                }
            }

            setPageSelectBackground(pagesButtons[index]);

            pagesButtons[index].setTextColor(RED);
            setVisibilityPageSelector(true);

            if (pagesLayout != null) {
                try {pagesLayout.requestChildFocus(pagesButtons[index], pagesButtons[index]);} catch (Exception ignore) { }
            }
        }
    }

    private void resetPagesSelector() {
        pagesButtons = null;
        isPagesCreated = false;

        if (pagesLayout != null) {
            setVisibilityPageSelector(false);
            pagesLayout.removeAllViews();
        }
    }

    /**
     * Hiding is always allowed, but showing also needs the user preference. Before buttons exist
     * the call does nothing.
     */
    private static void setVisibilityPageSelector(boolean visible) {
        if (isPagesCreated && pagesLayout != null &&
                (!visible || menuPagesShow)) {
            pagesLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears all document state and views but keeps newModeFile and the held editor text;
     * closeDocument clears those too. Input stays blocked for 330 ms after the views are removed.
     */
    public void release() {
        setInProcess(true);

        if (task != null) {
            task.cancel(true);
        }

        textFragments = null;
        currentFile = null;
        lastPageIndex = 0;
        pageIndex = 0;
        pageItemsNumber = 0;
        newDocIndex = 0;

        removeAllViews();
        resetPagesSelector();
        editorMode = MODE.LINES;

        if (editsLayout != null) {
            editsLayout.postDelayed(finishProcess, 330L);
        } else {
            setInProcess(false);
        }
    }

    /**
     * Copies lines into count chunks of ROWS_COUNTER, the last taking the remainder; with 120
     * lines, chunk 2 gets 120 - 100 = 20. Each line is tested for FictionBook content until one
     * matches, after which the file stays marked FB2.
     */
    private static String[][] setStringRows(String[] lines, int count) {
        String[][] strings = new String[count][];

        for (int i = 0; i < count; i++) {
            int len = (i + 1) * ROWS_COUNTER > lines.length ? (lines.length - i * ROWS_COUNTER) : ROWS_COUNTER;
            strings[i] = new String[len];

            for (int j = 0; j < len; j++) {
                strings[i][j] = lines[i * ROWS_COUNTER + j];

                if (!currentFile.isFb2()) {
                    currentFile.setAsFb2(XmlUtil.hasFictionBookData(strings[i][j]));
                }
            }
        }

        return strings;
    }

    /**
     * Rebuilds the view for one page from fragments N-2 and N-1, or fragment 0 alone for page 1,
     * as alternating row and number views, then swaps them into the containers.
     */
    private class LoadPageTask extends AsyncTask<Integer, Void, List<View>> {
        private final boolean fromSelector;
        private final float currFontSize;
        private int currPageIndex = 0;

        public LoadPageTask(boolean byClickFromSelector, int offsetFontValue) {
            fromSelector = byClickFromSelector;
            // The offset value is used directly as the text size.
            currFontSize = offsetFontValue;
        }

        @Override
        protected void onPreExecute() {
            // Puts the progress row where the new content will appear: above the rows when paging
            // back, below them otherwise.
            setProgressBar(topPage);
        }

        @Override
        protected List<View> doInBackground(Integer... integers) {
            // Kept for onPostExecute, which marks this page in the strip.
            currPageIndex = integers[0];
            List<View> views = new ArrayList<>();

            try {
                int start = getStartPageIndex(currPageIndex);

                // Checks for cancellation between fragments, so a superseded load stops early.
                for (int i = start; i < currPageIndex; i++) {
                    if (isCancelled()) break;
                    addRows(i, views, currFontSize);
                }
            } catch (Exception e) {
                // Any failure yields an empty list, which onPostExecute treats as nothing to show.
                views = new ArrayList<>();
            }

            if (isCancelled()) {
                views = new ArrayList<>();
            }

            return views;
        }

        @Override
        protected void onPostExecute(List<View> views) {
            removeProgressBar();

            // Only a non-empty, uncancelled result replaces the old rows; otherwise the previous
            // page stays and input is re-enabled.
            if (!isCancelled() && views.size() > 0) {
                removeAllViews();

                if (editsLayout != null) {
                    try {
                        addPagesViews(views, currPageIndex, topPage, fromSelector);
                        // currPageIndex is 1-based, buttons are zero-based.
                        setSelectedPage(currPageIndex - 1);
                        editsLayout.postDelayed(finishProcess, 330L);
                    } catch (Exception e) {
                        setInProcess(false);
                    }
                } else {
                    setInProcess(false);
                }

                editorMode = MODE.LINES;
            } else {
                setInProcess(false);
            }
        }

        private void setProgressBar(boolean isTopPage) {
            removeProgressBar();

            if (isTopPage) {
                addTopProgressBar();
            } else {
                if (editsLayout != null) editsLayout.addView(bar);
                if (numbersLayout != null) numbersLayout.addView(numBar);
            }
        }

        /**
         * Adds a pair per non-null line, edit view first, so even list positions are rows and odd
         * ones their numbers; addPagesViews relies on that order.
         */
        private void addRows(int arrayIndex, List<View> list, float fontSize) {

            if (textFragments[arrayIndex] != null) {
                for (int i = 0; i < textFragments[arrayIndex].length; i++) {
                    if (textFragments[arrayIndex][i] != null) {
                        list.add(getEditView(mContext, arrayIndex, i, fontSize));
                        list.add(getTextViewNumber(mContext, getLineNumber(arrayIndex, i), fontSize));
                    }
                }
            }
        }

        /**
         * Counts every slot of earlier fragments, null or not, so numbers follow slot positions;
         * item 3 of fragment 2 after two 50-slot fragments is 103, shown as 104.
         */
        private int getLineNumber(int arrayIndex, int itemIndex) {
            int result = 0;

            for (int i = 0; i < arrayIndex; i++) {
                if (textFragments[i] != null) {
                    result += textFragments[i].length;
                }
            }

            return result + itemIndex;
        }

        private void addPagesViews(List<View> list, int currPageIndex, boolean topPage, boolean fromSelector) {

            for (int i = 0; i < list.size(); i = i + 2) {
                if (editsLayout != null) editsLayout.addView(list.get(i));
                if (numbersLayout != null) numbersLayout.addView(list.get(i + 1));
            }

            int index = 0;
            if (currPageIndex > 1) {
                // Position 100 is the first row of the second loaded fragment, since the first
                // holds 50 rows of two views each. After paging back or a tap, focus goes
                // pageItemsNumber rows past that boundary; after paging forward, pageItemsNumber +
                // 1 rows before it. With 10 visible rows that is view 120 or view 78, clamped to
                // the list.
                index = topPage || fromSelector ? 100 + pageItemsNumber * 2 : 100 - (pageItemsNumber + 1) * 2;
                index = index >= list.size() ? list.size() - 1 : (index >= 0 ? index : 0);
            }
            if (editsLayout != null) {
                // Requesting focus for the child asks the parents to bring that row into view;
                // failures are ignored.
                try {editsLayout.requestChildFocus(list.get(index), list.get(index));} catch (Exception ignore) { }
            }
        }

        /**
         * Page 1 starts at fragment 0, and a page N above 1 starts at N - 2, so the loop covers at
         * most two fragments.
         */
        private int getStartPageIndex(int index) {
            return index > 1 ? index - 2 : index - 1;
        }
    }

    /**
     * On failure no editor is added, the mode stays EDIT as set by setPageEditor, and input is
     * still re-enabled.
     */
    private class LoadPageEditorTask extends AsyncTask<Integer, Void, EditText> {
        private final CharSequence sel_str;
        private final boolean case_insensitive;

        public LoadPageEditorTask(CharSequence selectionStr, boolean case_ins) {
            sel_str = selectionStr;
            case_insensitive = case_ins;
        }

        @Override
        protected void onPreExecute() {
            // Clears the rows and strip first, so the progress row is the only content.
            removeAllViews();
            setVisibilityPageSelector(false);
            addTopProgressBar();
        }

        @Override
        protected EditText doInBackground(Integer... integers) {
            EditText view = null;

            try {
                view = getPageEditorView(mContext, integers[0], integers[1], sel_str, case_insensitive, ChangeSizeDialog.getOffsetValue(mContext));
            } catch (Exception ignore) {
            }

            return view;
        }

        @Override
        protected void onPostExecute(EditText editView) {
            removeProgressBar();

            if (editView != null) {
                editsLayout.addView(editView);
                editView.setSelection(0);
                editorMode = MODE.EDIT;
            }

            editsLayout.post(finishProcess);
        }
    }

    /**
     * Records in PageEditorHolder which fragments the page covers, matching LoadPageTask's window,
     * so getEditorData can write the text back to the same slots. Without replace it returns their
     * non-null lines joined by newlines, with no trailing newline. With replace it rewrites the
     * lines in place and returns an empty builder.
     */
    public static StringBuilder getSpreadLines(int pageIndex, boolean replace, String regex, String new_str) {
        if (pageIndex < 2) {
            PageEditorHolder.getInstance().setPageIndexes(new int[]{-1, 0});
        } else {
            PageEditorHolder.getInstance().setPageIndexes(new int[]{pageIndex - 2, pageIndex - 1});
        }

        int[] indexes = PageEditorHolder.getInstance().getPagesIndexes();
        StringBuilder strBuilder = new StringBuilder();

        if (indexes[0] > -1) {
            appendReplaceLines(indexes[0], strBuilder, replace, regex, new_str);
        }

        appendReplaceLines(indexes[1], strBuilder, replace, regex, new_str);

        if (strBuilder.length() > 0) {
            strBuilder.deleteCharAt(strBuilder.length() - 1);
        }

        return strBuilder;
    }

    /**
     * Sets the edited flag whenever a replace is asked for, even if no line matches.
     */
    private static void appendReplaceLines(int arrayIndex, StringBuilder strBuilder, boolean replace, String regex, String new_str) {

        if (replace && currentFile != null) {
            currentFile.setEdited(true);
        }

        for (int i = 0; i < textFragments[arrayIndex].length; i++) {
            if (textFragments[arrayIndex][i] != null) {
                if (replace) {
                    textFragments[arrayIndex][i] = textFragments[arrayIndex][i].replaceAll(regex, new_str);
                } else {
                    strBuilder.append(textFragments[arrayIndex][i]).append("\n");
                }
            }
        }
    }

    /**
     * In NEW mode the held editor text is the whole document; otherwise all surviving lines are
     * joined by newlines, with no trailing one.
     */
    public static String getTextForSaving() {
        StringBuilder strBuilder = new StringBuilder();

        if (editorMode == MODE.NEW) {
            strBuilder.append(PageEditorHolder.getInstance().getNewText());
        } else {
            String[] linesBuffer = getAllExistsRows();

            for (String line: linesBuffer) {
                strBuilder.append(line).append("\n");
            }

            if (strBuilder.length() > 0) {
                strBuilder.deleteCharAt(strBuilder.length() - 1);
            }
        }

        return strBuilder.toString();
    }

    /**
     * Flattens the fragments in order, skipping null chunks and null lines; returns an empty array
     * when nothing is loaded.
     */
    private static String[] getAllExistsRows() {
        List<String> list = new ArrayList<>();

        if (textFragments != null) {
            for (String[] array: textFragments) {
                if (array != null) {
                    for (String s: array) {
                        if (s != null) {
                            list.add(s);
                        }
                    }
                }
            }
        }

        return list.toArray(new String[0]);
    }

    /**
     * Works on the stored fragments, not on views, so the current page must be reloaded to show
     * the result. The search text is used as a regular expression and replace as a regex
     * replacement string, so special characters in either take effect.
     */
    public static void replaceAll(View parent, String original, String replace, boolean case_insensitive, boolean whole_word) {
        if (textFragments == null) return;

        String findStr = getRegExpByCaseInsensitive(original, case_insensitive, whole_word);

        for (int i = 0; i < textFragments.length; i++) {
            if (textFragments[i] != null) {
                for (int j = 0; j < textFragments[i].length; j++) {
                    if (textFragments[i][j] != null) {
                        try {
                            textFragments[i][j] = textFragments[i][j].replaceAll(findStr, replace);
                        } catch (Exception e) {
                            AppUtils.showSnack(parent, e.getMessage(), false);
                            break;
                        }
                    }
                }
            }
        }

        // Marked edited whether or not anything matched.
        if (currentFile != null) {
            currentFile.setEdited(true);
        }
    }

    /**
     * Returns a flat list of page number and match count pairs. It walks from the last fragment
     * back two at a time, so each pair covers the page that shows fragments i - 1 and i. With 5
     * fragments, i = 4, 2 and 0 give pages 5, 3 and 1, the last counting only fragment 0. Pages
     * with no match are left out.
     */
    public static Integer[] findTextIndexes(String text, boolean case_insensitive, boolean whole_word) {
        List<Integer> list = new ArrayList<>();

        if (textFragments != null) {
            String regexp = getRegExpByCaseInsensitive(text, case_insensitive, whole_word);
            int count;
            int fragment_num;

            for (int i = textFragments.length - 1; i >= 0; i = i - 2) {
                count = 0;
                fragment_num = i;

                count += getFindNumber(i, regexp);
                if (i > 0) {
                    count += getFindNumber(i - 1, regexp);
                }

                if (count > 0) {
                    list.add(fragment_num + 1);
                    list.add(count);
                }
            }
        }

        return list.toArray(new Integer[0]);
    }

    private static int getFindNumber(int  arrayIndex, String regexp) {
        int result = 0;

        if (textFragments[arrayIndex] != null) {
            for (int j = 0; j < textFragments[arrayIndex].length; j++) {
                // Lines cleared in the editor are stored as null
                if (textFragments[arrayIndex][j] == null) {
                    continue;
                }
                // A limit of -1 keeps trailing empty pieces, so a match at the end of a line still
                // counts: splitting a,b, on a comma gives three pieces, that is two matches.
                String[] pieces = textFragments[arrayIndex][j].split(regexp, -1);
                if (pieces.length > 1) {
                    result += pieces.length - 1;
                }
            }
        }
        return result;
    }

    /**
     * The text is not quoted, so it acts as a pattern; Tag with both flags set gives (?i)\bTag\b.
     */
    public static String getRegExpByCaseInsensitive(String text, boolean case_insensitive, boolean whole_word) {
        if (whole_word) {
            text = "\\b" + text + "\\b";
        }

        return case_insensitive ? "(?i)" + text : text;
    }

    /**
     * In NEW mode a file record is made on first need, or again once the previous file no longer
     * exists. It gets a unique date-based name in the app's external folder and is marked edited,
     * so it counts as unsaved.
     */
    public static EditedFile getFileByMode() {
        if (editorMode == MODE.NEW) {
            if (newModeFile == null || !newModeFile.exists()) {
                String name = AppUtils.getUniqueDateString() + NEW_DOCUMENT_NAME[newDocIndex];
                newModeFile = new EditedFile(AppUtils.getExternalFolder("XML Editor"), name);
                newModeFile.setEdited(true);
            }
            return newModeFile;
        } else {
            return currentFile;
        }
    }

    public static EditedFile getCurrentFile() {
        return currentFile;
    }

    /**
     * After saving to a new path, swaps in a record for that path that keeps the previous line
     * count and FB2 flag.
     */
    public static void setFromSaveFile(File temp_file) {
        if (temp_file == null) return;

        if (editorMode == MODE.NEW) {
            newModeFile = replaceAsSavedFile(newModeFile, temp_file.getPath());
        } else {
            currentFile = replaceAsSavedFile(currentFile, temp_file.getPath());
        }
    }

    private static EditedFile replaceAsSavedFile(EditedFile oldFile, String filePath) {
        int lines = 0;
        boolean isFb2 = false;

        if (oldFile != null) {
            lines = oldFile.getLines();
            isFb2 = oldFile.isFb2();
        }

        EditedFile file = new EditedFile(filePath);
        file.setLines(lines);
        file.setAsFb2(isFb2);
        return file;
    }

    /**
     * itemIndex -1 means no row. An empty text stores null, so the line disappears on the next
     * rebuild or save.
     */
    public void setEdited(int arrayIndex, int itemIndex, CharSequence text) {
        if (itemIndex != -1) {
            if (TextUtils.isEmpty(text)) {
                textFragments[arrayIndex][itemIndex] = null;
            } else {
                textFragments[arrayIndex][itemIndex] = text.toString();
            }

            currentFile.setEdited(true);
        }
    }

    /**
     * Merges the open editor's text only when the document is marked edited.
     */
    public void setFromEditor() {
        if (isPageEditor() && isEditedText()) {
            getEditorData();
        }
    }

    /**
     * Keeps the editor's text in the holder slot for the current mode and marks that mode's file
     * edited.
     */
    public void setEditedPage(String text) {
        if (editorMode == MODE.NEW) {
            PageEditorHolder.getInstance().setNewText(text);

            if (newModeFile != null) {
                newModeFile.setEdited(true);
            }
        } else {
            PageEditorHolder.getInstance().setText(text);

            if (currentFile != null) {
                currentFile.setEdited(true);
            }
        }
    }

    public static boolean hasFileData() {
        return textFragments != null && currentFile != null;
    }

    public static boolean hasFb2Data() {
        return hasFileData() && currentFile.isFb2();
    }

    public static String[][] getTextFragments() {
        return textFragments;
    }

    public static boolean isEditedText() {
        return hasFileData() && currentFile.isEdited();
    }

    public static boolean hasCurrentFile() {
        return currentFile != null && currentFile.exists();
    }

    public static boolean hasNewModeFile() {
        return newModeFile != null;
    }

    /**
     * Reloads the current page from scratch; topPage false keeps the progress row below the rows.
     */
    public void reLoad() {
        setInProcess(true);
        topPage = false;
        removeAllViews();
        setVisibilityPageSelector(true);
        loadPage(pageIndex, false);
    }

    public static boolean isPageEditor() {
        return editorMode != MODE.LINES;
    }

    public static boolean isNewMode() {
        return editorMode == MODE.NEW;
    }

    public static boolean isEditMode() {
        return editorMode == MODE.EDIT;
    }

    public void closeDocument() {
        newModeFile = null;
        PageEditorHolder.getInstance().clearData();
        release();
    }

    private void setPageSelectBackground(View view) {
        if (view == null) return;

        AppUtils.setDrawable(view, pageBackDrawable);
    }

    /**
     * With a line count of 120 the title reads 120 | name, with the name in bold.
     */
    public static CharSequence getTitle(Context context) {
        if (currentFile != null) {
            String value = "<b>" + currentFile.getName() + "</b>";
            return AppUtils.fromHtml(currentFile.getLines() > 0 ? (currentFile.getLines() + " | " + value) : value);
        } else {
            return AppUtils.getAppVersion(context);
        }
    }

    /**
     * Returns an empty string if the resource cannot be decoded, since a null bitmap gives null
     * bytes.
     */
    public static String getBase64StringFromImageResources(Context context, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return getStringFromByteArray(convertBitmapToByteArray(bitmap));
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) return null;

        byte[] result = null;
        ByteArrayOutputStream oStream = null;

        try {
            oStream = new ByteArrayOutputStream();
            // JPEG at quality 75, so any transparency in the image is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, oStream);
            result = oStream.toByteArray();
        } catch (Exception ignore) {
        } finally {
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return result;
    }

    public static String getStringFromByteArray(byte[] byteArray) {
        String strValue = "";

        if (byteArray != null) {
            // The DEFAULT flag inserts line breaks into the encoded output.
            strValue = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        return strValue;
    }

    public static boolean isEnabledPagesPanel() {
        return isPagesCreated;
    }

    public static boolean isPagesShown() {
        return menuPagesShow;
    }

    /**
     * Toggles and persists the preference; showing the strip still needs its buttons to exist.
     */
    public static void changePagesShown() {
        menuPagesShow = !menuPagesShow;
        setVisibilityPageSelector(menuPagesShow);

        if (preferences != null) {
            preferences.edit().putBoolean(PREF_MENU_PAGES_PANEL, menuPagesShow).apply();
        }
    }
}
