/*
 * Shows the book text held by PageManager as swipeable pages sized to the screen, with a tab per
 * page and a section spinner in the action bar. onCreate restores the saved page for the same file
 * and starts a MakePagesTask. That task parses the text into an Fb2Document once, feeds the header
 * and then whole sections into a PagesSplitter in the background, and rebuilds the pager adapter
 * on the main thread. Swiping forward or picking an unloaded section starts another task, and the
 * task, setTaskBlock and setFromPagerStart fields keep callbacks from re-entering while the
 * adapter is swapped.
 */
package com.minolor.xmleditor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.minolor.xmleditor.async.AsyncTask;
import com.minolor.xmleditor.dialogs.ChangeSizeDialog;
import com.minolor.xmleditor.pagemanager.PageManager;
import com.minolor.xmleditor.viewpager.Fb2Document;
import com.minolor.xmleditor.viewpager.PageDepthTransformer;
import com.minolor.xmleditor.viewpager.PagesAdapter;
import com.minolor.xmleditor.viewpager.PagesSplitter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for showing processed book pages that fits to device screen.
 */
public class PreviewActivity extends AppCompatActivity
		implements AdapterView.OnItemSelectedListener {
	
	private static final boolean DEBUG = false;
	/**
	 * Appended to the splitter as marker text in place of the cover, only when the document has a
	 * cover bitmap.
	 */
	public static final String BOOK_COVER_TAG = "fb2_book_cover_image";
	
	private static final String TAG = "FB_Preview_Activity";
	private static final String PAGE_INDEX = "page_index";
	private static final String FILE_PATH = "file_path";
	/**
	 * Text size in pixels, shared by all instances; getTextPaint computes it once, and onPause
	 * resets it to 0 when finishing so the next opening re-reads the size setting.
	 */
	private static float textSizeSp;
	/**
	 * The ViewPager that will host the section contents.
	 */
	private ViewPager2 mViewPager;
	private FragmentStateAdapter mPagerAdapter;
	private TabLayout tabLayout;
	private TabLayoutMediator tabMediator;
	// used for taskManager
	private int pageIndex = 0;
	/**
	 * Spinner position last applied, compared in setSectionNav to skip selecting the same section
	 * again.
	 */
	private int sectionIndex = 0;
	/**
	 * While true, the next onItemSelected only records the position and returns, so selections
	 * made by code do not move the pager.
	 */
	private boolean setFromPagerStart = true;
	/**
	 * Set while a task runs or the adapter is being replaced; onPageSelected ignores every event
	 * until setInitState or the cancelled branch of onPostExecute clears it.
	 */
	private boolean setTaskBlock = false;
	private Spinner sectionsSpinner;
	private Point displaySize;
	private ProgressBar pb;
	/**
	 * Null means no task is running; each place that starts a task checks this first, so at most
	 * one runs at a time.
	 */
	private AsyncTask<Integer, Void, List<CharSequence>> task;
	private PagesSplitter pageSplitter;
	private SharedPreferences prefs;
	// fields for parsing
	private Fb2Document doc;
	/**
	 * sectIndex and bodyIndex form the cursor of the next section appendText adds; loading is
	 * complete once bodyIndex reaches the body count.
	 */
	private int sectIndex = 0;
	private int bodyIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_collection);
		
		// Set up the ViewPager with the sections adapter.
		mViewPager = findViewById(R.id.pager);
		mViewPager.setDrawingCacheEnabled(true);
		mViewPager.setPageTransformer(new PageDepthTransformer());
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Up navigation
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.hide();
		}
		// Each selected page is saved, the spinner follows it, and moving forward with sections
		// still unloaded appends one more section.
		mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				if (setTaskBlock) return;
				if (prefs != null)
					prefs.edit().putInt(PAGE_INDEX, position).apply();
				// for page scrolling
				if (pageIndex != position)
					setSectionNav(position);
				// Blocking first stops further callbacks from scheduling duplicate tasks during
				// the 100 ms delay; for example, going from page 5 to 6 with no task running
				// schedules one.
				if (task == null && pageIndex < position && !isFullProcessed()) {
					setTaskBlock = true;
					// scheduled execution
					mViewPager.postDelayed(() -> task = new MakePagesTask(false, false)
							.execute(0), 100);
				}
				pageIndex = position;
				if (actionBar != null)
					actionBar.hide();
				mViewPager.setEnabled(true);
			}
		});
		// set tabs
		tabLayout = findViewById(R.id.pager_title_strip);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabMediator = new TabLayoutMediator(tabLayout, mViewPager,
				(tab, position) -> tab.setText(String.valueOf(position + 1)));
		pb = findViewById(R.id.prgBarLoad);
		// init preferences
		String filePath = "";
		if (getIntent() != null && getIntent().getData() != null)
			filePath = getIntent().getData().toString();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String prefPath = prefs.getString(FILE_PATH, "");
		// Only an unchanged, non-empty file path resumes the saved page; a new or missing path
		// stores the path and resets the page to 0.
		if (TextUtils.isEmpty(prefPath) || TextUtils.isEmpty(filePath) ||
				!prefPath.equals(filePath)) {
			// saving new file path, set default page index
			prefs.edit().putInt(PAGE_INDEX, 0).apply();
			prefs.edit().putString(FILE_PATH, filePath).apply();
		} else {
			// get last saved page index
			pageIndex = prefs.getInt(PAGE_INDEX, 0);
		}
		// The first run parses the document and loads sections until the saved page exists;
		// show=true makes it display the progress bar and fill the spinner.
		task = new MakePagesTask(true, false)
				.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, pageIndex);
	}
	
	/**
	 * Syncs the section spinner with the section of the given page.
	 */
	private void setSectionNav(int position) {
		if (getSupportActionBar() != null) {
			// Negative section indexes are ignored, as is the section already shown.
			int secIndex = pageSplitter.getSectionIndex(position);
			if (secIndex > -1 && secIndex != sectionIndex) {
				setFromPagerStart = true; // set selected but not proceed with setOnItemSelected
				sectionIndex = secIndex;
				if (sectionsSpinner != null)
					sectionsSpinner.setSelection(secIndex);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing activity cancels its task and clears the cached text size; a pause that
		// is not final keeps both.
		if (isFinishing()) {
			textSizeSp = 0;
			if (task != null) {
				task.cancel(true);
				task = null;
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Maps a picked section to its first page; if that page is already in the adapter it jumps
	 * there, otherwise an idle activity starts a task that loads up to that section. For example,
	 * a section starting at page 120 with 80 pages loaded starts a task.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long parentId) {
		sectionIndex = position;
		if (setFromPagerStart) {
			setFromPagerStart = false;
			return;
		}
		int newIndex = pageSplitter.getSectionPoint(position);
		if (pageIndex != newIndex) {
			// && binds tighter than ||, so a full load jumps even when newIndex is outside the
			// adapter.
			if (isFullProcessed() || newIndex < mPagerAdapter.getItemCount() && newIndex > -1) {
				pageIndex = newIndex;
				mViewPager.setCurrentItem(newIndex, true);
			} else if (task == null) {
				// only if no other task is processing, and section is new
				// perform new page parting task
				pageSplitter.setLoadedSection(position);
				task = new MakePagesTask(true, true)
						.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, newIndex);
			}
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
	
	/**
	 * Set new adapter with updated number of pages.
	 */
	private void setNewAdapter() {
		if (mViewPager != null && pageSplitter != null) {
			List<CharSequence> data = pageSplitter.getPages();
			// An empty result still gets two pages, a marker and the parser's error text, and a
			// failure message is shown.
			if (data.size() == 0) {
				// if errors on parsing
				data.add("error_parsing");
				data.add(doc.getParsingError());
				AppUtils.showSnack(mViewPager, getText(R.string.failed_to_open), true);
			}
			mPagerAdapter = new PagesAdapter(this, data, getSupportActionBar());
			// The block and the hidden pager cover the adapter swap; onPostExecute makes the pager
			// visible again and setInitState clears the block.
			setTaskBlock = true;
			mViewPager.setVisibility(View.INVISIBLE);
			mViewPager.setAdapter(mPagerAdapter);
			// TabLayoutMediator throws if attached twice, and re-attaching rebuilds the tabs for
			// the new adapter's page count.
			if (tabMediator.isAttached())
				tabMediator.detach();
			tabMediator.attach();
		}
	}
	
	/**
	 * Init list of sections
	 */
	private void setSectionNavigation(List<CharSequence> sectTitles) {
		if (sectTitles != null && !sectTitles.isEmpty()) {
			if (sectionsSpinner != null) {
				// Setting the adapter fires an initial onItemSelected, which this flag turns into
				// a no-op.
				setFromPagerStart = true;
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
						R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				adapter.addAll(sectTitles);
				sectionsSpinner.setAdapter(adapter);
				sectionsSpinner.setOnItemSelectedListener(this);
			}
		}
	}
	
	/**
	 * Scales the cover to 80% of the page height, with bounds starting 0.125 of that height down.
	 * For a 1000 px page, height is 800 and the bounds run from 100 to 900, and a 400x600 cover
	 * gets width 533. Returns null when there is no document or cover.
	 */
	public BitmapDrawable getCoverDrawable() {
		BitmapDrawable drawable = null;
		if (doc != null && doc.getCoverBitmap() != null) {
			float ratio;
			float height = pageSplitter.getHeight() * 0.8f;
			ratio = height / doc.getCoverBitmap().getHeight();
			int scaledWidth = (int) (doc.getCoverBitmap().getWidth() * ratio);
			drawable = new BitmapDrawable(getResources(), doc.getCoverBitmap());
			// center cover picture
			drawable.setBounds(0, (int) (height * 0.125f),
					scaledWidth, (int) (height * 1.125f));
		}
		return drawable;
	}
	/**
	 * Decodes the error icon on each call and, unlike the cover, bases its bounds on the full page
	 * height.
	 */
	public BitmapDrawable getErrorParsingDrawable() {
		int height = pageSplitter.getHeight();
		Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.book_icon_error);
		float ratio = (height * 0.8f) / pic.getHeight();
		int scaledWidth = (int) (pic.getWidth() * ratio);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), pic);
		// center error icon: 0.8 of the height, with 0.1 above and below
		drawable.setBounds(0, (int) (height * 0.1f),
				scaledWidth, (int) (height * 0.9f));
		return drawable;
	}
	
	/**
	 * custom method to get sections from {@link Fb2Document} object
	 */
	private void appendText() {
		// Each call appends one section, preceded by the body title in bold and its epigraph when
		// the cursor is at the body's first section. The Point passed with a section title tells
		// the splitter which body and section starts there.
		if (!isFullProcessed()) {
			TextPaint textPaint = getTextPaint();
			if (sectIndex == 0) { // first section in sections, get title from body
				textPaint.setFakeBoldText(true);
				pageSplitter.append(doc.getBodies().get(bodyIndex).getTitle(), textPaint,
						true, null);
				textPaint.setFakeBoldText(false);
				pageSplitter.append(doc.getBodies().get(bodyIndex).getEpigraph(),
						textPaint, false, null);
			}
			// append section title and content
			textPaint.setFakeBoldText(true);
			// A body without sections adds only its title and epigraph; sectIndex 0 then equals
			// its size 0, so the cursor moves to the next body.
			if (doc.getBodies().get(bodyIndex).getSections().size() > 0) {
				Fb2Document.FBSection sect = doc.getBodies().get(bodyIndex).getSections().get(sectIndex);
				if (sect != null) {
					pageSplitter.append(sect.getTitle(), textPaint, true, new Point(bodyIndex, sectIndex));
					textPaint.setFakeBoldText(false);
					pageSplitter.append(sect.getEpigraph(), textPaint, false, null);
					pageSplitter.append(sect.getAnnotation(), textPaint, false, null);
					pageSplitter.append(sect.getSectionText(), textPaint, false, null);
					sectIndex++;
				}
			}
			if (sectIndex == doc.getBodies().get(bodyIndex).getSections().size()) {
				// move to next body and reset section index
				bodyIndex++;
				sectIndex = 0;
			}
		}
	}
	/**
	 * Size is density times the stored size offset, so density 2.0 and offset 16 give 32 px.
	 */
	private TextPaint getTextPaint() {
		TextPaint textPaint = new TextPaint();
		if (textSizeSp == 0)
			textSizeSp = getResources().getDisplayMetrics().density
					* ChangeSizeDialog.getOffsetValue(this);
		textPaint.setTextSize(textSizeSp);
		return textPaint;
	}
	/**
	 * True at once for a document with no bodies; doc must already be parsed.
	 */
	private boolean isFullProcessed() {
		return !(bodyIndex < doc.getBodies().size());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preview_menu, menu);
		MenuItem item = menu.findItem(R.id.secSpinner);
		// The spinner exists only after the menu is created, which is why other methods check it
		// for null.
		sectionsSpinner = (Spinner) item.getActionView();
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up returns to EditorActivity, building a new back stack when the activity is not in that
		// task.
		if (id == android.R.id.home) {
			Intent intent = new Intent(this, EditorActivity.class);
			if (NavUtils.shouldUpRecreateTask(this, intent)) {
				TaskStackBuilder.create(this).addNextIntent(intent).startActivities();
				finish();
			} else NavUtils.navigateUpTo(this, intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Subclass of background task for initializing {@link PagesSplitter} object and
	 * returning list of sections.
	 */
	private class MakePagesTask extends AsyncTask<Integer, Void, List<CharSequence>> {
		
		/**
		 * show marks a loading run that shows progress and fills the spinner; fromSplitter marks a
		 * jump to a picked section.
		 */
		private final boolean show;
		private final boolean fromSplitter;
		/**
		 * Page to display after loading; lazy forward loads pass 0.
		 */
		private int mPosition = 0;
		
		public MakePagesTask(boolean show, boolean fromSplitter) {
			this.show = show;
			this.fromSplitter = fromSplitter;
		}
		
		@Override
		protected void onPreExecute() {
			// prepare
			setTaskBlock = true;
			if (show) {
				if (pb != null)
					pb.setVisibility(View.VISIBLE);
				if (mViewPager != null)
					mViewPager.setEnabled(false);
			}
		}
		
		/**
		 * Runs off the main thread and mutates the shared doc, splitter and cursor, which is why
		 * only one task runs at a time.
		 */
		@Override
		protected List<CharSequence> doInBackground(Integer... params) {
			// background processing
			mPosition = params[0];
			List<CharSequence> sectTitles = new ArrayList<>();
			// The first run measures the text area as the screen minus 34 dp across and 92 dp
			// down, so 1080 px at density 3 gives 978 px. Only this run collects section titles;
			// later runs return an empty list, which setSectionNavigation ignores.
			if (doc == null) {
				// first time task initialising
				if (displaySize == null) {
					// get parse text area width and height
					displaySize = new Point();
					float dens = getResources().getDisplayMetrics().density;
					displaySize.x = (int) (getResources().getDisplayMetrics().widthPixels
							- dens * 34.0f);
					displaySize.y = (int) (getResources().getDisplayMetrics().heightPixels
							- dens * 92.0f);
				}
				pageSplitter = new PagesSplitter(displaySize.x, displaySize.y, 1, 0);
				// load document from memory
				doc = new XmlUtil().fb2Parsing(PageManager.getTextForSaving());
				
				if (doc.getBodies().size() > 0) {
					// fill sections list
					for (int i = 0; i < doc.getBodies().size(); i++) {
						for (int j = 0; j < doc.getBodies().get(i).getSections().size(); j++) {
							sectTitles.add(AppUtils.fromHtml(doc.getBodies()
									.get(i).getSections().get(j).getTitle()));
						}
					}
					pageSplitter.setSectionsArray(sectTitles.size());
					TextPaint textPaint = getTextPaint();
					textPaint.setFakeBoldText(false);
					// append author name and title and annotation if exists
					pageSplitter.append(doc.getAuthor(), textPaint, false, null);
					textPaint.setFakeBoldText(true);
					pageSplitter.append(doc.getTitle(), textPaint, false, null);
					textPaint.setFakeBoldText(false);
					pageSplitter.append(doc.getAnnotation(), textPaint, false, null);
					if (doc.getCoverBitmap() != null)
						pageSplitter.append(BOOK_COVER_TAG, textPaint, true, null);
					
					// process sections until the saved page is loaded
					while (!pageSplitter.isLoadedPageSection(pageIndex) && !isFullProcessed()) {
						appendText();
					}
				}
			} else {
				// A section jump loads until the splitter's current section is complete; a scroll
				// load adds exactly one section.
				if (fromSplitter) { // pageSplitter starts new section, process it
					while (!pageSplitter.isLoadedCurrentSection() && !isFullProcessed()) {
						appendText();
					}
				} else {
					// append next section
					appendText();
				}
			}
			return sectTitles;
		}
		/**
		 * A cancelled task or a missing pager just hides progress and frees the task slot.
		 */
		@Override
		protected void onPostExecute(List<CharSequence> sectTitles) {
			// show new adapter
			if (mViewPager != null && !isCancelled()) {
				int oldIndex = pageIndex;
				if (fromSplitter) {
					setNewAdapter();
					// pager starts new pageSplitter section, parted new pageSplitter section is ready to show
					pageIndex = pageSplitter.getSectionStartPageIndex();
					selectTab(pageIndex);
					mViewPager.setCurrentItem(pageIndex, true);
				} else if (mPosition <= 0 && mPagerAdapter != null) {
					if (isFullProcessed() || (oldIndex + 9) > mPagerAdapter.getItemCount()) {
						// refresh when all pages are processed or current page is near the end
						setNewAdapter();
						selectTab(oldIndex);
						mViewPager.setCurrentItem(oldIndex, false);
					}
				} else {
					// update new part of data
					setNewAdapter();
					selectTab(mPosition);
					mViewPager.setCurrentItem(mPosition, false);
				}
				if (mViewPager != null) {
					mViewPager.setVisibility(View.VISIBLE);
					// The spinner is filled after the pager becomes visible, and only for show
					// runs.
					mViewPager.post(() -> {
						if (show)
							setSectionNavigation(sectTitles);
					});
				}
				
				setInitState();
				
			} else {
				if (pb != null)
					pb.setVisibility(View.GONE);
				setTaskBlock = false;
				task = null;
			}
		}
		private void setInitState() {
			setTaskBlock = false;
			if (show) { // if initial, hide progress bar and enable pager
				if (pb != null)
					pb.setVisibility(View.GONE);
				if (mViewPager != null)
					mViewPager.setEnabled(true);
			}
			task = null;
		}
		/**
		 * Runs 100 ms later on the main thread; a tab that does not exist is skipped, and the
		 * spinner is synced anyway.
		 */
		private void selectTab(int position) {
			// scheduled setting tab
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (tabLayout != null) {
					TabLayout.Tab tab = tabLayout.getTabAt(position);
					if (tab != null)
						tab.select();
				}
				setSectionNav(position);
			}, 100);
		}
	}
}
