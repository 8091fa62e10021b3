/*
 * Shows a parsed book-like document as swipeable pages: a background task parses the text held by
 * PageManager, lays it out page by page through PageBuilder, and feeds the pages to a ViewPager2
 * with numbered tabs. Layout is incremental: a cursor of section and paragraph indexes advances
 * one paragraph per render step, and forward swipes or spinner jumps start new tasks to render
 * more. The fields loading and loadTask keep page callbacks and new tasks from overlapping a
 * running load. The current page is saved in preferences together with the file path, so reopening
 * the same path resumes there.
 */
package com.minolor.xmleditor.ui.preview;

import app.fb2.Fb2Document;

import app.fb22.Fb2Parser;
import app.fb22.AppUtils;

import doc.format.PageManager;
import app.binding.ViewPagerTabsBinding;
import app.dialog.SeekBarDialog;
import app.pager.FadeScalePageTransformer;
import app.preview.PageBuilder;
import app.preview.PreviewPagerAdapter;
import app.res.Preferences;
import res.MenuIds;
import res.ResDrawables;
import res.ResStrings;
import res.ContentViewIds;
import res.LayoutIds;
import app.task.BackgroundTask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.minolor.xmleditor.ui.EditorActivity;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Page the reader is on; restored from preferences in onCreate and used as the page the first
     * load must reach.
     */
    private int pageIndex = 0;
    /**
     * Spinner position last reported, whether picked by the user or set from code.
     */
    private int selectedIndex = 0;
    /**
     * When true, the next onItemSelected call is swallowed, because setting an adapter or a
     * selection from code also fires that callback; it starts true so the call from the first
     * adapter is ignored.
     */
    private boolean ignoreSelection = true;

    private Fb2Document document;
    private PageBuilder paginator;

    private Point viewSize;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TabLayoutMediator tabMediator;
    private FragmentStateAdapter pagerAdapter;
    private ProgressBar progressBar;
    private Spinner spinner;
    private PageLoadTask loadTask;
    /**
     * True while a task runs or while the pager is being rebuilt; onPageSelected ignores page
     * changes during that time.
     */
    private boolean loading = false;
    /**
     * Cursor for renderNextItem: the next paragraph to lay out within section renderedSections,
     * where renderedSections equal to the section count means all content is laid out.
     */
    private int paragraphIndex = 0;
    private int renderedSections = 0;

    private SharedPreferences prefs;

    /**
     * Builds the view, hides the action bar, wires page and tab callbacks, decides which page to
     * resume, then starts the first load, which parses the document.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPagerTabsBinding binding = ViewPagerTabsBinding.inflate(getLayoutInflater());
        binding.setLifecycleOwner(this);
        setContentView(binding.getRoot());

        viewPager = binding.viewPager;
        AppUtils.disableDrawingCache(viewPager);
        viewPager.setPageTransformer(new FadeScalePageTransformer());

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.hide();
        }

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                // Page changes caused by a rebuild or a programmatic jump are not saved and start
                // no load.
                if(loading) {
                    return;
                }

                if(prefs != null) {
                    prefs.edit().putInt("page_index", position).apply();
                }

                if(pageIndex != position) {
                    syncSpinnerToPage(position);
                }

                // Only a forward move with no task pending and content left adds more pages;
                // loading is set at once so swipes during the 100 ms delay cannot queue a second
                // task.
                if(loadTask == null && pageIndex < position && !isAllSectionsRendered()) {
                    loading = true;

                    viewPager.postDelayed(() -> startPageLoad(), 100);
                }

                pageIndex = position;

                if(actionBar != null) {
                    actionBar.hide();
                }

                viewPager.setEnabled(true);
            }

            private void startPageLoad() {
                // A background step with no progress bar: index 0 makes applyLoadedPages rebuild
                // the pager only when the reader is near the last built page.
                loadTask = new PageLoadTask(false, false);
                loadTask.execute(new Integer[]{0});
            }
        });

        tabLayout = binding.tabLayout;

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tabs are labelled by page number, so position 0 shows "1".
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabLabel(tab, position));

        progressBar = binding.progressBar;

        String path = "";

        if(getIntent() != null && getIntent().getData() != null) {
            path = getIntent().getData().toString();
        }

        prefs = Preferences.getPreferences(this);

        String oldPath = prefs.getString("file_path", "");

        // A different or empty path resets the saved page to 0; only the same non-empty path
        // restores the saved page.
        if(TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(path) || !oldPath.equals(path)) {
            prefs.edit().putInt("page_index", 0).apply();
            prefs.edit().putString("file_path", path).apply();
        } else {
            pageIndex = prefs.getInt("page_index", 0);
        }

        // The visible first load shows the progress bar and renders until the restored page
        // exists.
        loadTask = new PageLoadTask(true, false);
        loadTask.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new Integer[]{pageIndex});
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch(newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.preview, menu);

        // The spinner exists only once the menu is created, so every later use checks it for null.
        spinner = (Spinner) menu.findItem(ContentViewIds.spinner).getActionView();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                Intent upIntent = new Intent(this, EditorActivity.class);

                // When the editor is not in the back stack, a new task stack is built with it
                // before this activity closes.
                if(NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntent(upIntent).startActivities();
                    finish();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Text size in pixels, computed once in createTextPaint; 0 means not yet computed.
     */
    private float textSize = 0;

    @Override
    protected void onPause() {
        super.onPause();

        // Only when the activity is finishing is the running load cancelled and the cached text
        // size cleared, so a paused but living activity keeps loading.
        if(isFinishing()) {
            textSize = 0;

            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

    /**
     * Appends one paragraph to the paginator and advances the cursor; callers loop on it until
     * their own stop condition holds.
     */
    private void renderNextItem() {
        if(!isAllSectionsRendered()) {
            TextPaint textPaint = createTextPaint();

            // paragraphIndex 0 marks the start of a section, so its title and epigraph are
            // appended before its first paragraph.
            if(paragraphIndex == 0) {
                textPaint.setFakeBoldText(true);
                paginator.append(document.getSections().get(renderedSections).getTitle(), textPaint, true, null);

                textPaint.setFakeBoldText(false);
                paginator.append(document.getSections().get(renderedSections).getEpigraph(), textPaint, false, null);
            }

            textPaint.setFakeBoldText(true);

            if(!document.getSections().get(renderedSections).getParagraphs().isEmpty()) {
                Fb2Document.Paragraph paragraph = document.getSections().get(renderedSections).getParagraphs().get(paragraphIndex);
                if (paragraph != null) {
                    // Only a paragraph title carries its section and paragraph indexes as a Point,
                    // which ties that item to the page it lands on.
                    paginator.append(paragraph.getTitle(), textPaint, true, new Point(renderedSections, paragraphIndex));

                    textPaint.setFakeBoldText(false);
                    paginator.append(paragraph.getEpigraph(), textPaint, false, null);
                    paginator.append(paragraph.getAnnotation(), textPaint, false, null);
                    paginator.append(paragraph.getText(), textPaint, false, null);

                    paragraphIndex++;
                }
            }

            // renderedSections is compared against the section count, so it moves to the next
            // section here. A section with no paragraphs passes straight through because its size
            // equals the reset paragraphIndex of 0.
            if(paragraphIndex == document.getSections().get(renderedSections).getParagraphs().size()) {
                renderedSections++;
                paragraphIndex = 0;
            }
        }
    }

    /**
     * A new paint each call, sized once from the dialog's value times screen density; for example
     * 16 at density 2.0 gives 32 px.
     */
    private TextPaint createTextPaint() {
        TextPaint textPaint = new TextPaint();
        if(textSize == 0) {
            textSize = SeekBarDialog.getDisplayedValue(this) * getResources().getDisplayMetrics().density;
        }
        textPaint.setTextSize(textSize);
        return textPaint;
    }

    private boolean isAllSectionsRendered() {
        return renderedSections >= document.getSections().size();
    }

    /**
     * Converts the zero-based pager position to the one-based label.
     */
    private static void setTabLabel(TabLayout.Tab tab, int position) {
        tab.setText(String.valueOf(position + 1));
    }

    /**
     * Replaces the adapter with one holding every page built so far, then rebuilds the tabs for
     * it.
     */
    private void populateViewPager() {
        if(viewPager != null && paginator != null) {
            List<CharSequence> pages = paginator.getPages();
            // With no pages, the adapter gets two entries, a marker string and the parser's error
            // text, and a snackbar reports the error.
            if(pages.isEmpty()) {
                pages.add("error_parsing");
                pages.add(document.getErrorText());
                AppUtils.showSnackbar(viewPager, getText(ResStrings.error), true);
            }

            pagerAdapter = new PreviewPagerAdapter(this, pages, getSupportActionBar());

            // The callbacks fired by setAdapter must be ignored; the calling task clears the flag
            // after jumping to the right page.
            loading = true;

            // The pager stays hidden until applyLoadedPages has set the current page, so the jump
            // from page 0 is not seen.
            viewPager.setVisibility(View.INVISIBLE);
            viewPager.setAdapter(pagerAdapter);

            // The mediator is detached first because attaching it again without detaching is not
            // allowed.
            if (tabMediator.isAttached()) {
                tabMediator.detach();
            }

            tabMediator.attach();
        }
    }

    /**
     * Moves the spinner to the paragraph shown on the page; -1 from the paginator means no
     * paragraph maps to that page and the spinner is left alone.
     */
    private void syncSpinnerToPage(int pageIndex) {
        if(getSupportActionBar() != null) {
            int position = paginator.getItemForPage(pageIndex);

            if(position > -1 && position != selectedIndex) {
                // Marks the coming callback as programmatic, so it does not start a jump back.
                ignoreSelection = true;

                selectedIndex = position;

                if(spinner != null) {
                    spinner.setSelection(position);
                }
            }
        }
    }

    /**
     * Gets the titles only from the load that parsed the document; later loads return an empty
     * list, so the spinner is filled once.
     */
    private void fillSpinner(List<CharSequence> list) {
        if(list == null || list.isEmpty()) {
            return;
        }

        if(spinner != null) {
            ignoreSelection = true;

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, LayoutIds.spinnerItem);
            adapter.setDropDownViewResource(LayoutIds.spinnerDropDownItem);
            adapter.addAll(list);

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;

        if(ignoreSelection) {
            ignoreSelection = false;
            return;
        }

        // If the page is already built, or nothing remains to render, jump straight to it.
        // Otherwise record the target and render until it is reached. A selection made while
        // another task runs or waits to start is dropped.
        int page = paginator.getPageForItem(position);

        if(pageIndex != page) {
            if(isAllSectionsRendered() || (page < pagerAdapter.getItemCount() && page > -1)) {
                pageIndex = page;
                viewPager.setCurrentItem(page, true);
            } else if(loadTask == null && !loading) {
                // The target lets the seek loop in loadPages stop once the paginator reports that
                // this paragraph is laid out.
                paginator.setTargetItem(position);

                loadTask = new PageLoadTask(true, true);
                loadTask.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new Integer[]{page});
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Scales the cover to 80% of the page height with the aspect ratio kept, and places it between
     * 10% and 90% of that height; for a 1000 px page and a 500×400 image, k is 1.6 and the bounds
     * are 0, 100, 800, 900.
     */
    public BitmapDrawable createCoverDrawable() {
        BitmapDrawable drawable = null;

        if(document != null && document.getCoverImage() != null) {
            int height = paginator.getPageHeight();
            float k = height * 0.8f / document.getCoverImage().getHeight();
            int width = (int) (document.getCoverImage().getWidth() * k);
            drawable = new BitmapDrawable(getResources(), document.getCoverImage());
            drawable.setBounds(0,(int) (height * 0.1f), width, (int) (height * 0.9f));
        }

        return drawable;
    }

    /**
     * Same sizing as the cover, applied to the bundled placeholder bitmap.
     */
    public BitmapDrawable createPlaceholderDrawable() {
        int height = paginator.getPageHeight();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResDrawables.placeholder);
        float k = height * 0.8f / bitmap.getHeight();
        int width = (int) (bitmap.getWidth() * k);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0,(int) (height * 0.1f), width, (int) (height * 0.9f));

        return drawable;
    }

    /**
     * One load step: userVisible controls the progress bar, pager disabling and spinner filling;
     * seekOnly renders until the spinner's target paragraph is reached.
     */
    private class PageLoadTask extends BackgroundTask {

        private final boolean userVisible;
        private final boolean seekOnly;
        /**
         * The page passed in as the first parameter; 0 or less means a background step rather than
         * a jump.
         */
        private int requestedIndex = 0;

        public PageLoadTask(boolean userVisible, boolean seekOnly) {
            this.userVisible = userVisible;
            this.seekOnly = seekOnly;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPages((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because loadPages always returns a list of titles.
            applyLoadedPages((List<CharSequence>) result);
        }

        @Override
        protected void onPreExecute() {
            loading = true;

            if(userVisible) {
                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                if(viewPager != null) {
                    viewPager.setEnabled(false);
                }
            }
        }

        /**
         * Works in one of three modes: the first call parses, lays out the front matter and
         * renders up to the restored page; a seek renders up to the target; any other call renders
         * a single paragraph.
         */
        protected List<CharSequence> loadPages(Integer... params) {
            List<CharSequence> titles = new ArrayList<>();

            // The document is parsed once. A parse failure leaves a document that holds only the
            // error, so no pages are built and the error page shows it.
            if(params == null) {
                return titles;
            }

            requestedIndex = params[0];

            if(document == null) {
                if(viewSize == null) {
                    viewSize = new Point();

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Page area: screen size minus the fixed margins around the page
                    viewSize.x = (int)(metrics.widthPixels - 34 * metrics.density);
                    // For example, a screen 2340 px tall at density 3 gives 2340 - 276 = 2064 px.
                    viewSize.y = (int) (metrics.heightPixels - 92 * metrics.density);
                }

                paginator = new PageBuilder(viewSize.x, viewSize.y, 1, 0);

                try {
                    // A parse failure leaves a document holding only the error text.
                    document = new Fb2Parser().parse(PageManager.getInstance(PreviewActivity.this).getText());
                } catch (Exception e) {
                    document = new Fb2Document();
                    document.appendError(e.toString());
                }

                if(document == null) {
                    return titles;
                }

                if(!document.getSections().isEmpty()) {
                    for (int i = 0; i < document.getSections().size(); i++) {
                        for (int j = 0; j < document.getSections().get(i).getParagraphs().size(); j++) {
                            titles.add(AppUtils.fromHtml(document.getSections().get(i).getParagraphs().get(j).getTitle()));
                        }
                    }

                    // The item count is every paragraph across all sections in order, matching the
                    // spinner positions.
                    paginator.setItemCount(titles.size());

                    TextPaint textPaint = createTextPaint();

                    textPaint.setFakeBoldText(false);
                    paginator.append(document.getAuthor(), textPaint, false, null);

                    textPaint.setFakeBoldText(true);
                    paginator.append(document.getTitle(), textPaint, false, null);

                    textPaint.setFakeBoldText(false);
                    paginator.append(document.getAnnotation(), textPaint, false, null);

                    if(document.getCoverImage() != null) {
                        // The cover goes in as this literal marker string in place of text.
                        paginator.append("fb2_book_cover_image", textPaint, true, null);
                    }

                    // Stops at the first run that makes the restored page exist, so resuming at
                    // page 0 lays out only the opening pages.
                    while(!paginator.hasPage(pageIndex) && !isAllSectionsRendered()) {
                        renderNextItem();
                    }
                }
            } else if(seekOnly) {
                while(!paginator.isTargetReached() && !isAllSectionsRendered()) {
                    renderNextItem();
                }
            } else {
                renderNextItem();
            }

            return titles;
        }

        /**
         * Runs after the load; rebuilds the pager, jumps to the needed page, shows the pager, then
         * clears the flags so new loads may start.
         */
        protected void applyLoadedPages(List<CharSequence> titles) {
            // A cancelled task only resets its flags and the progress bar.
            if(viewPager == null || isCancelled()) {
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                loading = false;
                loadTask = null;

                return;
            }

            // A background step rebuilds the pager only when the reader is within 9 pages of the
            // last built page; for example, on page 12 with 20 pages, 21 > 20 triggers a rebuild,
            // while page 5 does not.
            final int PRELOAD_OFFSET = 9;
            int pageNumber = pageIndex;

            if(seekOnly) {
                populateViewPager();
                // pageIndex here is the activity's field, and syncSpinnerToPage below is this
                // task's own version, which also selects the tab.
                PreviewActivity.this.pageIndex = paginator.getTargetPage();
                syncSpinnerToPage(pageIndex);
                viewPager.setCurrentItem(PreviewActivity.this.pageIndex, false);
            } else if(requestedIndex <= 0 && pagerAdapter != null) {
                if(isAllSectionsRendered() || pageNumber + PRELOAD_OFFSET > pagerAdapter.getItemCount()) {
                    populateViewPager();
                    syncSpinnerToPage(pageNumber);
                    viewPager.setCurrentItem(pageNumber, false);
                }
            } else {
                populateViewPager();
                syncSpinnerToPage(requestedIndex);
                viewPager.setCurrentItem(requestedIndex, false);
            }

            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);

                // Posted so the spinner is filled after the pager has laid out its new pages.
                viewPager.post(() -> updateSpinner(titles));
            }

            // Cleared only after the jump, so the page callbacks from populateViewPager stay
            // ignored.
            loading = false;

            if(userVisible) {
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if(viewPager != null) {
                    viewPager.setEnabled(true);
                }
            }

            // Clearing the task lets onPageSelected and onItemSelected start the next one.
            loadTask = null;
        }

        private void updateSpinner(List<CharSequence> titles) {
            if(userVisible) {
                PreviewActivity.this.fillSpinner(titles);
            }
        }

        /**
         * Selects the matching tab, then updates the spinner through the activity's method of the
         * same name.
         */
        private void syncSpinnerToPage(int index) {
            if(tabLayout != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                if(tab != null) {
                    tab.select();
                }
            }

            PreviewActivity.this.syncSpinnerToPage(index);
        }
    }
}
