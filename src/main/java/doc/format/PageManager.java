/*
 * Splits a document's lines into 50-line pages kept in static fields and shows two neighbouring
 * pages at a time as rows in a RecyclerView. It can also open a text editor for one page pair or
 * for a new document. attach must run first: it supplies the view model, pages panel and list, and
 * adds a scroll listener that loads the next or previous page when the list reaches an end.
 * Background tasks build the rows or editor session, and the view model's loading flag blocks
 * scroll paging while they run. Edits come back through the change listener into the pages or the
 * shared DocumentHolder. syncFromEditor then writes editor text into the page indices that
 * collectPages recorded.
 */
package doc.format;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SeekBarDialog;
import app.editor.EditorMode;
import app.editor.EditorViewModel;
import app.fb22.AppUtils;
import app.fb22.Fb2Parser;
import app.fb22.ReaderDrawables;
import app.fb22.SpanHighlighter;
import app.task.BackgroundTask;
import app.ui.adapters.EditTextAdapter;
import app.ui.adapters.FieldRowAdapter;

import com.minolor.xmleditor.ui.EditorActivity;

import doc.editor.DocumentHolder;
import doc.editor.EditorSession;
import doc.editor.LocalFile;
import doc.editor.TimedEntry;
import doc.editor.UriFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import text.watch.ChangeListener;
import text.watch.PageListener;

public class PageManager implements PageListener {

    /**
     * Single shared instance, built by getInstance and dropped by release so the next call builds
     * a fresh one.
     */
    private static PageManager instance;

    /**
     * The opened document; pendingFile is the save target of a new document, created lazily by
     * getFile.
     */
    private static LocalFile currentFile;
    private static LocalFile pendingFile;

    private final        Context     context;
    private              RecyclerView  recyclerView;
    private              PagesPanel   pagesPanel;
    private              EditorViewModel editor;
    private              LoadPageTask  loadTask;
    private              ChangeListener menuListener;

    // Document lines split into pages of 50 lines each
    private static       String[][]  pages;
    /**
     * One-based number of the later page in the shown pair; 0 means nothing is loaded, and
     * loadPage and openPageEditor then return early.
     */
    private static       int         currentPage   = 0;
    private static       int         pageCount     = 0;
    /**
     * Rows that fit in the list, derived in the scroll listener; showItems uses it to place the
     * earlier page's tail on screen.
     */
    private              int         visibleRows   = 0;
    /**
     * Set when paging toward the start, or by loadCurrentPage; showItems then puts the first row
     * of the later page at the top.
     */
    private              boolean     scrollingBack = false;
    /**
     * Index into defaultFileNames that newDocument picks and getFile uses for the new file's name.
     */
    private static       int         fileNameIndex = 0;

    public static final  String[]    defaultFileNames = { "new.xml", "new.fb2" };

    /**
     * menuListener stays null unless the context is the editor activity, and adapters then get no
     * change listener.
     */
    private PageManager(Context context) {
        this.context = context;
        if(context instanceof EditorActivity) {
            this.menuListener = createMenuListener((EditorActivity) context);
        }
        new ReaderDrawables(context);
    }

    /**
     * A later call with another context still returns the instance bound to the first context.
     */
    public static PageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PageManager(context);
        }
        return instance;
    }

    /**
     * Must run before paging works, because loadPage and the task callbacks return early while
     * editor is null.
     */
    public static PageManager attach(Context context, EditorViewModel viewModel, PagesPanel host, RecyclerView view) {
        PageManager manager = getInstance(context);
        manager.setup(viewModel, host, view);
        return instance;
    }

    /**
     * Needs an open file, since currentFile is dereferenced without a check.
     */
    public static UriFile getFileInfo() {
        return new UriFile(currentFile.getPath(), currentFile.getUri());
    }

    /**
     * Resets the new-file name choice and starts in line mode each time the manager is attached to
     * a view.
     */
    private void setup(EditorViewModel viewModel, PagesPanel host, RecyclerView view) {
        editor       = viewModel;
        viewModel.setMode(EditorMode.LINES);
        pagesPanel   = host;
        recyclerView = view;
        fileNameIndex = 0;

        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Scroll paging is skipped during a load, outside line mode, and for a single
                // page, where there is nothing to page to.
                if (editor.isPageLoading() || editor.isNotLinesMode() || pageCount <= 1) {
                    return;
                }
                // For example, a height of 1000 with a padding of 50 gives 20 rows; 0 means the
                // list is not measured yet, so nothing happens.
                visibleRows = rv.getHeight() / ReaderDrawables.paddingLarge;
                if (visibleRows > 0) {
                    onScroll((LinearLayoutManager) rv.getLayoutManager());
                }
            }
        });
    }

    /**
     * currentFile is assigned before setPages, which writes the line count into it; page 1 then
     * loads only page index 0.
     */
    public void open(UriFile file, String[] content) {
        currentFile = new LocalFile(file.getPath());
        currentFile.setUri(file.getUri());
        setPages(content);
        currentPage   = 1;
        visibleRows   = 1;
        scrollingBack = false;
        loadPage(1, false);
    }

    @Override
    public void onPageChanged(int pageNumber) {
        // While a load runs, the pick is refused and the panel reselects the current page (index
        // currentPage - 1), so its selection matches the list.
        if (editor != null && !editor.isPageLoading()) {
            currentPage   = pageNumber;
            scrollingBack = false;
            loadPage(pageNumber, true);
        } else {
            notifyPageChanged(currentPage - 1);
        }
    }

    /**
     * Clears shared text and all paging state, and also forgets the pending new file, which reset
     * alone keeps.
     */
    public void release() {
        pendingFile = null;
        DocumentHolder.getShared().clear();
        reset();
        instance = null;
    }

    public void syncAndLoad() {
        syncFromEditor();
        loadCurrentPage();
    }

    /**
     * Runs only while the editor is showing (not line mode) and the file is flagged as changed.
     */
    public void syncEditorIfReady() {
        if (editor != null && editor.isNotLinesMode() && canSave()) {
            syncFromEditor();
        }
    }

    // Writes the text from the editor back into the pages it was taken from
    private void syncFromEditor() {
        // In edit mode, indexes come from collectPages. With two indexes, editor text of 101 lines
        // goes back as 50 and 51 lines. Re-paginating through collectAllLines restores 50-line
        // pages and drops nulls, and currentPage is clamped if the page count shrank.
        if (editor != null && !editor.isNewMode()) {
            String text = DocumentHolder.getShared().getPageText();
            int[] indexes = DocumentHolder.getShared().getIndexes();
            String[] lines = AppUtils.splitLines(text, false);
            if (pages != null) {
                if (indexes[0] > -1 && indexes[1] > -1) {
                    String[][] halves = splitPages(lines);
                    pages[indexes[0]] = halves[0];
                    pages[indexes[1]] = halves[1];
                } else if (indexes[0] > -1) {
                    pages[indexes[0]] = lines;
                } else if (indexes[1] > -1) {
                    pages[indexes[1]] = lines;
                }
            }
            setPages(collectAllLines());
            if (currentPage > pageCount) currentPage = pageCount;
            DocumentHolder.getShared().setPageText("");
        } else if (!isLoaded()) {
            String text = DocumentHolder.getShared().getContent();
            pages = new String[1][];
            pages[0] = AppUtils.splitLines(text, false);
            currentFile = getFile();
            setPages(collectAllLines());
            currentPage = 1;
            visibleRows = 1;
            DocumentHolder.getShared().setContent("");
        }
    }

    /**
     * In new mode, a file named timestamp plus the chosen default name is made in an "XML Editor"
     * folder. That folder is under Documents on Android 11 or later, otherwise an external
     * subfolder. The file is flagged changed so it counts as unsaved, and it is reused while it
     * exists on disk.
     */
    public LocalFile getFile() {
        if (editor != null && editor.isNewMode()) {
            if (pendingFile == null || !pendingFile.exists()) {
                String suffix = AppUtils.getTimestamp() + defaultFileNames[fileNameIndex];
                pendingFile = AppUtils.isAndroid11OrLater()
                        ? new LocalFile(AppUtils.getDocumentsDir("XML Editor"), suffix)
                        : new LocalFile(AppUtils.getExternalSubDir("XML Editor"), suffix);
                pendingFile.setChanged(true);
            }
            return pendingFile;
        }
        return currentFile;
    }

    /**
     * A null file is ignored; otherwise the active file, pending or current, is rebuilt at the new
     * path.
     */
    public void setFile(File file) {
        if (file == null) return;
        if (editor != null && editor.isNewMode()) {
            pendingFile = recreateFile(pendingFile, file.getPath());
        } else {
            currentFile = recreateFile(currentFile, file.getPath());
        }
    }

    private static LocalFile recreateFile(LocalFile existing, String path) {
        // Carries the line count and FictionBook flag across to the rebuilt file; other state of the
        // old file is not copied.
        int     lineCount   = existing != null ? existing.getLineCount() : 0;
        boolean fictionBook = existing != null && existing.isFictionBook();
        LocalFile rebuilt = new LocalFile(path);
        rebuilt.setLineCount(lineCount);
        rebuilt.setFictionBook(fictionBook);
        return rebuilt;
    }

    /**
     * New mode returns the editor content as is; otherwise lines are joined with newlines, with no
     * trailing newline, and lines nulled by updateLine are left out.
     */
    public String getText() {
        StringBuilder builder = new StringBuilder();
        if (editor != null && editor.isNewMode()) {
            builder.append(DocumentHolder.getShared().getContent());
        } else {
            for (String line : collectAllLines()) {
                builder.append(line).append("\n");
            }
            if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private void setLoading(boolean active) {
        if (editor != null) editor.setPageLoading(active);
    }

    /**
     * index is zero-based, so page number n selects panel item n - 1.
     */
    private void notifyPageChanged(int index) {
        if (pagesPanel != null && pages != null) pagesPanel.selectPage(index, pages.length, this);
    }

    /**
     * animate reaches LoadPageTask as keepPosition; any running load is cancelled so only the
     * newest request fills the list.
     */
    private void loadPage(int pageNumber, boolean animate) {
        if (context == null || editor == null) return;
        if (currentPage <= 0) return;
        // The page loading flag blocks scroll paging and page picks until the task ends.
        setLoading(true);
        editor.setMode(EditorMode.LINES);
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new LoadPageTask(animate);
        loadTask.execute(new Integer[] { pageNumber });
    }

    /**
     * The loading flag is raised first and lowered only by clearAdapter at the end; pendingFile is
     * kept.
     */
    public void reset() {
        setLoading(true);
        if (loadTask != null) loadTask.cancel(true);
        pages = null;
        currentFile = null;
        pageCount = 0;
        currentPage = 0;
        visibleRows = 0;
        fileNameIndex = 0;
        if (editor != null) editor.setMode(EditorMode.LINES);
        pagesPanel.hide();
        clearAdapter();
    }

    private void clearAdapter() {
        if (recyclerView != null) recyclerView.setAdapter(null);
        setLoading(false);
    }

    private void setPages(String[] lines) {
        // Needs currentFile and pagesPanel set beforehand; the file records the total line count,
        // which getTitle shows.
        currentFile.setLineCount(lines.length);
        // 120 lines give 3 pages of 50, 50 and 20; exactly 100 lines also give 3, the last empty.
        pageCount = (lines.length / 50) + 1;
        pages = splitIntoPages(lines, pageCount);
        pagesPanel.update(pages.length, this);
    }

    /**
     * The last page takes what remains, e.g. 20 rows for 120 lines.
     */
    private static String[][] splitIntoPages(String[] lines, int count) {
        String[][] result = new String[count][];
        for (int page = 0; page < count; page++) {
            int size = (page + 1) * 50 > lines.length
                    ? lines.length - (page * 50)
                    : 50;
            result[page] = new String[size];
            for (int row = 0; row < result[page].length; row++) {
                result[page][row] = lines[(page * 50) + row];
                // Lines are tested only until one is recognised, after which the flag stays true.
                if (!currentFile.isFictionBook()) {
                    currentFile.setFictionBook(Fb2Parser.isFictionBook(result[page][row]));
                }
            }
        }
        return result;
    }

    /**
     * Each non-null line of every page goes through the built pattern. If the pattern or
     * replacement throws, its message is shown and the rest of that page is skipped. The loop
     * still continues with the next page, and the file is flagged changed even when nothing
     * matched.
     */
    public static void replaceAll(View view, String query, String replacement, boolean ignoreCase, boolean wholeWord) {
        if (pages == null) return;
        String regex = buildPattern(query, ignoreCase, wholeWord);

        for (int page = 0; page < pages.length; page++) {
            if (pages[page] == null) continue;
            for (int row = 0; row < pages[page].length; row++) {
                String source = pages[page][row];
                if (source == null) continue;
                try {
                    pages[page][row] = source.replaceAll(regex, replacement);
                } catch (Exception e) {
                    AppUtils.showSnackbar(view, e.getMessage(), false);
                    break;
                }
            }
        }
        if (currentFile != null) currentFile.setChanged(true);
    }

    // Returns pairs of (page number, match count), each pair covering two neighbouring pages
    public static Integer[] findMatches(String query, boolean ignoreCase, boolean wholeWord) {
        List<Integer> results = new ArrayList<>();
        if (pages != null) {
            String regex = buildPattern(query, ignoreCase, wholeWord);
            // Walks down from the last page in steps of two; with 5 pages the pairs are page 5
            // (indices 4, 3), page 3 (indices 2, 1) and page 1 (index 0 alone), and only pairs
            // with matches are added.
            for (int page = pages.length - 1; page >= 0; page -= 2) {
                int count = countMatches(page, regex);
                if (page > 0) count += countMatches(page - 1, regex);
                if (count > 0) {
                    results.add(page + 1);
                    results.add(count);
                }
            }
        }
        return results.toArray(new Integer[0]);
    }

    private static int countMatches(int page, String pattern) {
        if (pages == null || pages[page] == null) return 0;
        int matches = 0;
        for (String line : pages[page]) {
            if (line == null) continue;
            // The -1 limit keeps trailing empty parts, so "a,b,a" split on "a" gives 3 parts and
            // counts 2 matches.
            String[] parts = line.split(pattern, -1);
            if (parts.length > 1) matches += parts.length - 1;
        }
        return matches;
    }

    /**
     * The query is used raw as a regex; "foo" with both options becomes "(?i)\bfoo\b".
     */
    public static String buildPattern(String query, boolean ignoreCase, boolean wholeWord) {
        String pattern = query;
        if (wholeWord) pattern = "\\b" + pattern + "\\b";
        return ignoreCase ? "(?i)" + pattern : pattern;
    }

    // Selects the page pair shown around the given page number and joins or replaces its lines
    public static StringBuilder collectPages(int pageNumber, boolean apply, String query, String replacement) {
        if (pages != null) {
            // Page p is shown with the page before it, as the line view loads them: with 5 pages,
            // page 3 selects indices {1, 2}, page 6 gives {4, -1}, and anything above 6 gives
            // {-1, -1}; syncFromEditor later writes back into these indices.
            if (pageNumber > 1) {
                int previous = -1;
                if (pageNumber <= pages.length + 1) previous = pageNumber - 2;

                int next = pageNumber - 1;
                if (pageNumber > pages.length) next = -1;

                DocumentHolder.getShared().setIndexes(new int[] { previous, next });
            } else {
                // Page 1 or lower selects only the first page.
                DocumentHolder.getShared().setIndexes(new int[] { -1, 0 });
            }
        } else {
            // With no pages, both indexes are -1 and an empty builder is returned.
            DocumentHolder.getShared().setIndexes(new int[] { -1, -1 });
        }
        // With apply true, lines are replaced in place and the builder stays empty; otherwise
        // lines are joined with newlines and the last one is removed.
        int[] indexes = DocumentHolder.getShared().getIndexes();
        StringBuilder builder = new StringBuilder();
        if (indexes[0] > -1) appendPage(indexes[0], builder, apply, query, replacement);
        if (indexes[1] > -1) appendPage(indexes[1], builder, apply, query, replacement);
        if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
        return builder;
    }

    private static String[] collectAllLines() {
        List<String> lines = new ArrayList<>();
        if (pages != null) {
            for (String[] page : pages) {
                if (page == null) continue;
                for (String line : page) {
                    if (line != null) lines.add(line);
                }
            }
        }
        return lines.toArray(new String[0]);
    }

    /**
     * The query goes to replaceAll directly, without buildPattern's flags, and any apply flags the
     * file changed.
     */
    private static void appendPage(int page, StringBuilder builder, boolean apply, String query, String replacement) {
        if (pages == null) return;
        if (apply && currentFile != null) currentFile.setChanged(true);
        for (int row = 0; row < pages[page].length; row++) {
            if (pages[page][row] == null) continue;
            if (apply) {
                pages[page][row] = pages[page][row].replaceAll(query, replacement);
            } else {
                builder.append(pages[page][row]).append("\n");
            }
        }
    }

    public static LocalFile getCurrentFile() {
        return currentFile;
    }

    /**
     * A file of 120 lines gives "120 | <b>name</b>" rendered from HTML; a count of 0 leaves out
     * the prefix, and no file gives the version text.
     */
    public static CharSequence getTitle(Context context) {
        if (currentFile != null) {
            String title = "<b>" + currentFile.getName() + "</b>";
            if (currentFile.getLineCount() > 0) title = currentFile.getLineCount() + " | " + title;
            return AppUtils.fromHtml(title);
        }
        return AppUtils.getVersionHtml(context);
    }

    /**
     * Also needs the file to exist on disk, which a new unsaved file may not.
     */
    public static boolean hasFile() {
        return currentFile != null && currentFile.exists();
    }

    public static boolean isFictionBook() {
        return isLoaded() && currentFile.isFictionBook();
    }

    public static boolean isLoaded() {
        return pages != null && currentFile != null;
    }

    public static boolean canSave() {
        // True only when pages exist and an edit path here has set the file's changed flag.
        return isLoaded() && currentFile.isChanged();
    }

    private ChangeListener createMenuListener(FragmentActivity activity) {
        return new ChangeListener() {
            @Override
            public void onChanged(int page, int row, String value) {
                updateLine(page, row, value);
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onTextUpdated(String text) {
                updateText(text);
                activity.invalidateOptionsMenu();
            }
        };
    }

    /**
     * An empty value stores null, which removes the line from joined text and from the rows. A row
     * of -1 is ignored, and currentFile must be set.
     */
    private void updateLine(int page, int row, String value) {
        if (row <= -1 || pages == null) return;
        if (TextUtils.isEmpty(value)) {
            pages[page][row] = null;
        } else {
            // Unchanged text returns before the file is flagged as changed.
            if (value.equals(pages[page][row])) return;
            pages[page][row] = value;
        }
        currentFile.setChanged(true);
    }

    private void updateText(String text) {
        // New mode keeps the whole document in the holder's content; pendingFile may not exist
        // yet, in which case no flag is set.
        if (editor != null && editor.isNewMode()) {
            DocumentHolder.getShared().setContent(text);
            if (pendingFile == null) return;
            pendingFile.setChanged(true);
        } else {
            // In page mode the shared holder keeps the edited text for syncFromEditor.
            DocumentHolder.getShared().setPageText(text);
            if (currentFile == null) return;
            currentFile.setChanged(true);
        }
    }

    /**
     * An odd count puts the extra line in the second half: 7 lines give 3 and 4.
     */
    private String[][] splitPages(String[] lines) {
        String[][] halves = new String[2][];
        if (lines == null) return halves;
        int first = lines.length / 2;
        int second = lines.length - first;
        halves[0] = new String[first];
        System.arraycopy(lines, 0, halves[0], 0, first);
        halves[1] = new String[second];
        System.arraycopy(lines, first, halves[1], 0, second);
        return halves;
    }

    /**
     * True when the last visible row is the adapter's last item; with no adapter it is false.
     */
    private boolean isAtEnd(LinearLayoutManager layoutManager) {
        if (layoutManager == null || recyclerView == null) return false;
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter != null && lastVisible >= adapter.getItemCount() - 1;
    }

    private boolean isAtStart(LinearLayoutManager layoutManager) {
        return layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0;
    }

    /**
     * At the end the pair moves one page forward, at the start one page back, and within the first
     * or last page nothing loads.
     */
    private void onScroll(LinearLayoutManager layoutManager) {
        int nextPage;
        if (isAtEnd(layoutManager)) {
            if (currentPage >= pageCount) return;
            nextPage = ++currentPage;
            scrollingBack = false;
        } else if (isAtStart(layoutManager)) {
            if (currentPage <= 1) return;
            nextPage = --currentPage;
            scrollingBack = true;
        } else {
            return;
        }
        loadPage(nextPage, false);
    }

    /**
     * Indexes {-1, -1} tell syncFromEditor that no page pair is being edited.
     */
    public void newDocument(int nameIndex) {
        if (context == null || editor == null) return;
        setLoading(true);
        editor.setMode(EditorMode.NEW);
        DocumentHolder.getShared().setIndexes(new int[] { -1, -1 });
        fileNameIndex = nameIndex;
        LoadEditorTask task = new LoadEditorTask(null, false);
        // Parameters are {-1, name index} for a new document and {currentPage, -1} in openPageEditor.
        task.execute(new Integer[] { -1, fileNameIndex });
    }

    /**
     * The query and case flag go to the editor session along with the current page number.
     */
    public void openPageEditor(CharSequence query, boolean ignoreCase) {
        if (context == null || editor == null) return;
        if (currentPage <= 0) return;
        setLoading(true);
        editor.setMode(EditorMode.EDIT);
        LoadEditorTask task = new LoadEditorTask(query, ignoreCase);
        task.execute(new Integer[] { currentPage, -1 });
    }

    /**
     * Only stores the number; loadCurrentPage or syncAndLoad then shows it.
     */
    public static void setCurrentPageIndex(int pageIndex) {
        currentPage = pageIndex;
    }

    public void loadCurrentPage() {
        if (editor != null) editor.setPagesPanelVisible(true);
        // Forces showItems to land on the later page's first row.
        scrollingBack = true;
        loadPage(currentPage, false);
    }

    /**
     * Builds highlighted rows for a page pair off the UI thread and installs them in the list.
     */
    private class LoadPageTask extends BackgroundTask {

        /**
         * One-based page number requested, kept for onResult and showItems.
         */
        private int index = 0;
        private final boolean keepPosition;

        public LoadPageTask(boolean keepPosition) {
            super("Load_Page_Task");
            this.keepPosition = keepPosition;
        }

        @Override
        protected void onPreExecute() {
        }

        // Loads the requested page together with the page before it
        protected List<TimedEntry> loadItems(Integer... params) {
            List<TimedEntry> items = new ArrayList<>();
            if (params != null) {
                this.index = params[0];
                try {
                    // Loads zero-based pages index-2 and index-1, e.g. 3 and 4 for page 5, or only
                    // 0 for page 1. An exception or cancellation gives an empty list, which
                    // onResult ignores.
                    for (int page = previousIndex(this.index); page < this.index; page++) {
                        if (isCancelled()) break;
                        addPageItems(page, items);
                    }
                } catch (Exception e) {
                    items = new ArrayList<>();
                }
                if (isCancelled()) items = new ArrayList<>();
            }
            return items;
        }

        private int previousIndex(int current) {
            return current > 1 ? current - 2 : current - 1;
        }

        private void addPageItems(int page, List<TimedEntry> items) {
            if (pages == null || pages[page] == null) return;
            for (int row = 0; row < pages[page].length; row++) {
                if (pages[page][row] == null) continue;
                TimedEntry item = new TimedEntry(
                        page,
                        row,
                        SpanHighlighter.highlightXmlText(pages[page][row], true),
                        positionOf(page, row)
                );
                items.add(item);
            }
        }

        /**
         * One-based line number in the whole document, counting array lengths with null slots;
         * with full pages, page index 2 row 4 gives 50 + 50 + 4 + 1 = 105.
         */
        private int positionOf(int page, int row) {
            int position = 0;
            if (pages != null) {
                for (int current = 0; current < page; current++) {
                    if (pages[current] != null) position += pages[current].length;
                }
            }
            return position + row + 1;
        }

        /**
         * Errors while showing are ignored, but the loading flag is always lowered; clearing
         * loadTask stops the next loadPage from cancelling a finished task.
         */
        protected void onResult(List<TimedEntry> items) {
            if (context != null && editor != null) {
                if (!isCancelled() && !items.isEmpty()) {
                    try {
                        showItems(items, index, scrollingBack, keepPosition);
                        notifyPageChanged(index - 1);
                        editor.showLineMode();
                    } catch (Exception e) {
                    }
                }
                setLoading(false);
            }
            loadTask = null;
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return loadItems((Integer[]) objArr);
        }

        @Override
        protected void onPostExecute(Object list) {
            onResult((List<TimedEntry>) list);
        }

        private void showItems(List<TimedEntry> list, int page, boolean scroll, boolean keepPosition) {
            if (context != null && editor != null && recyclerView != null) {
                // Each load replaces the adapter with a new one built from the rows and the stored
                // display value.
                FieldRowAdapter adapter = new FieldRowAdapter(list, SeekBarDialog.getDisplayedValue(context), menuListener);
                recyclerView.setAdapter(adapter);
                editor.setMode(EditorMode.LINES);
                int selectedIndex = 0;
                if (page > 1) {
                    // Index 50 is the first row of the later page when the earlier one has 50
                    // non-null lines; otherwise the target sits visibleRows + 1 rows above it,
                    // e.g. 39 when visibleRows is 10.
                    selectedIndex = (scroll || keepPosition) ? 50 : 50 - visibleRows - 1;
                    // A short list, e.g. 30 rows, clamps 50 to 29, and a visibleRows of 60 clamps
                    // to 0.
                    if (selectedIndex >= list.size()) {
                        selectedIndex = list.size() - 1;
                    } else if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                }
                if (recyclerView.getLayoutManager() != null) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(selectedIndex, 0);
                }
            }
        }
    }

    /**
     * Builds one editor session off the UI thread and installs it in the same list as the line
     * rows. A failed session yields an empty list, so the adapter is kept, but loading still ends.
     */
    private class LoadEditorTask extends BackgroundTask {

        private final CharSequence text;

        private final boolean ignoreCase;

        public LoadEditorTask(CharSequence text, boolean ignoreCase) {
            super("Load_Page_Editor_Task");
            this.text = text;
            this.ignoreCase = ignoreCase;
        }

        @Override
        protected void onPreExecute() {
            // The pages panel is hidden while the editor is open; loadCurrentPage shows it again.
            if (editor != null) editor.setPagesPanelVisible(false);
        }

        protected List<EditorSession> createEditorItems(Integer... params) {
            List<EditorSession> items = new ArrayList<>();
            try {
                // params are {page, -1} for a page pair or {-1, name index} for a new document.
                items.add(new EditorSession(context, params[0], params[1], text, ignoreCase));
            } catch (Exception e) {
            }
            return items;
        }

        protected void showEditor(List<EditorSession> items) {
            if (context != null && editor != null) {
                if (items != null && !items.isEmpty() && recyclerView != null) {
                    EditTextAdapter adapter = new EditTextAdapter(items, SeekBarDialog.getDisplayedValue(context), menuListener);
                    recyclerView.setAdapter(adapter);
                    // The session decides the editor mode.
                    editor.setMode(items.get(0).getMode());
                }
                setLoading(false);
            }
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return createEditorItems((Integer[]) objArr);
        }

        @Override
        protected void onPostExecute(Object items) {
            showEditor((List<EditorSession>) items);
        }
    }
}
