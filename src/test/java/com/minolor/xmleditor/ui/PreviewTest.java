/*
 * Robolectric tests for the FB2 preview. An editor is opened on a generated book; its preview
 * action is taken, and PreviewActivity is built from the intent the editor started. The generated
 * book has a description, a cover image and three chapters of different lengths. Tests turn pages
 * through the ViewPager2 and read each page's text from its fragment. They check page order and
 * tab labels, the chapter spinner, action-bar toggling, the error pages for a broken book, and
 * that the last page shown is restored when the preview is recreated.
 */
package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.viewpager2.widget.ViewPager2;

import app.res.Preferences;
import com.google.android.material.tabs.TabLayout;
import com.minolor.xmleditor.ui.preview.PreviewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import res.ContentViewIds;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

  private ActivityController<EditorActivity> editor;

  /**
   * Built by hand in startPreview from the editor's started intent, since Robolectric does not
   * launch it; tearDown destroys it before finishing the editor.
   */
  private ActivityController<PreviewActivity> preview;

  private final File docs = new File(Environment.getExternalStorageDirectory(), "docs");

  @After
  public void tearDown() {
    if (preview != null) {
      preview.get().finish();
      preview.pause().stop().destroy();
    }
    Screen.finish(editor);
  }

  /**
   * A 40×60 red bitmap compressed to JPEG and base64-encoded gives real image data, so the cover
   * page can show a drawable.
   */
  private static String cover() {
    Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
  }

  /**
   * Chapter 2 gets 80 paragraphs and the others 2, so one chapter runs over several pages while
   * the book stays small.
   */
  private static String book() {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
        + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">\n"
        + "<description>\n<title-info>\n<author>\n<first-name>Anna</first-name>\n<last-name>Writer</last-name>\n</author>\n"
        + "<book-title>The Test Book</book-title>\n<annotation>\n<p>A short annotation.</p>\n</annotation>\n"
        + "<coverpage><image l:href=\"#cover.jpg\"/></coverpage>\n</title-info>\n</description>\n<body>\n");
    for (int s = 1; s <= 3; s++) {
      sb.append("<section>\n<title><p>Chapter ").append(s).append("</p></title>\n");
      int paragraphs = s == 2 ? 80 : 2;
      for (int p = 1; p <= paragraphs; p++) {
        sb.append("<p>Paragraph ").append(p).append(" of chapter ").append(s)
            .append(" has some words to fill the page.</p>\n");
      }
      sb.append("</section>\n");
    }
    sb.append("</body>\n<binary id=\"cover.jpg\" content-type=\"image/jpeg\">").append(cover())
        .append("</binary>\n</FictionBook>");
    return sb.toString();
  }

  /**
   * Preview must be enabled for an .fb2 file; the started intent is checked to name
   * PreviewActivity before it is used to build the activity.
   */
  private PreviewActivity startPreview(String text) throws Exception {
    editor = Screen.start(Screen.write(docs, "book.fb2", text, "UTF-8"));
    EditorActivity activity = editor.get();
    assertTrue(Screen.menuItem(activity, ContentViewIds.action_preview).isEnabled());
    Screen.select(activity, ContentViewIds.action_preview);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
    preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
    Screen.settle();
    return preview.get();
  }

  private static ViewPager2 pager(PreviewActivity activity) {
    return activity.findViewById(ContentViewIds.viewPager);
  }

  /**
   * FragmentStateAdapter tags each fragment "f" plus its item id, which is the position by
   * default; setCurrentItem without smooth scroll plus settle makes sure the fragment exists
   * before it is looked up.
   */
  private static TextView page(PreviewActivity activity, int position) {
    pager(activity).setCurrentItem(position, false);
    Screen.settle();
    return activity.getSupportFragmentManager().findFragmentByTag("f" + position).requireView()
        .findViewById(ContentViewIds.messageText);
  }

  @Test
  public void bookSplitsIntoNumberedPagesWithTheDescriptionFirst() throws Exception {
    PreviewActivity activity = startPreview(book());
    int pages = pager(activity).getAdapter().getItemCount();
    assertTrue(pages > 3);
    String first = page(activity, 0).getText().toString();
    assertTrue(first.contains("Anna"));
    assertTrue(first.contains("The Test Book"));
    assertTrue(first.contains("A short annotation."));
    TabLayout tabs = activity.findViewById(ContentViewIds.tabLayout);
    // Tab labels are one-based, so the tab at position 1 reads "2".
    assertEquals("2", tabs.getTabAt(1).getText().toString());
    // The cover page shows the image.
    assertNotNull(page(activity, 1).getCompoundDrawables()[1]);
    assertTrue(page(activity, 3).getText().toString().contains("Chapter 1"));
    // Moving forward splits more of the book.
    page(activity, pages - 1);
    // Advancing the main looper by 200 ms lets delayed splitting run; the count may grow but never
    // drops below the earlier value.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    Screen.settle();
    assertTrue(pager(activity).getAdapter().getItemCount() >= pages);
  }

  @Test
  public void chapterPickGoesToItsFirstPage() throws Exception {
    PreviewActivity activity = startPreview(book());
    Spinner spinner = Screen.find(activity.getWindow().getDecorView(), Spinner.class, v -> true);
    // One spinner entry per section, the third ending with its title.
    assertEquals(3, spinner.getAdapter().getCount());
    assertTrue(spinner.getAdapter().getItem(2).toString().endsWith("Chapter 3"));
    // The spinner sits in the action bar, which a tap on the page shows.
    page(activity, 0).performClick();
    Screen.settle();
    spinner.setSelection(2);
    Screen.settle();
    int current = pager(activity).getCurrentItem();
    assertTrue(page(activity, current).getText().toString().contains("Chapter 3"));
  }

  @Test
  public void tapTogglesTheActionBar() throws Exception {
    PreviewActivity activity = startPreview(book());
    // The action bar starts hidden, so the page is not covered.
    assertFalse(activity.getSupportActionBar().isShowing());
    page(activity, 0).performClick();
    assertTrue(activity.getSupportActionBar().isShowing());
    page(activity, 0).performClick();
    assertFalse(activity.getSupportActionBar().isShowing());
  }

  @Test
  public void brokenBookShowsTheErrorPage() throws Exception {
    // Tags left open make the book unreadable, which must yield two error pages and a snackbar.
    PreviewActivity activity = startPreview("<FictionBook>\n<description>\n<title-info><author></FictionBook>");
    assertEquals(2, pager(activity).getAdapter().getItemCount());
    assertNotNull(page(activity, 0).getCompoundDrawables()[1]);
    assertFalse(page(activity, 1).getText().toString().trim().isEmpty());
    assertTrue(Screen.snackbars(activity).contains("The book could not be opened."));
  }

  @Test
  public void upReturnsAndThePageIsRemembered() throws Exception {
    PreviewActivity activity = startPreview(book());
    page(activity, 3);
    // The page index is stored as soon as the page is shown, not on exit.
    assertEquals(3, Preferences.getPreferences(activity).getInt("page_index", 0));
    // Up leads to the editor, the parent that the manifest names; Robolectric does not move up.
    assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    assertEquals(EditorActivity.class.getName(),
        NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    // Copying the intent and rebuilding the activity acts as a relaunch; page 3 must come back
    // from the stored index.
    Intent again = new Intent(preview.getIntent());
    preview.get().finish();
    preview.pause().stop().destroy();
    preview = Robolectric.buildActivity(PreviewActivity.class, again).setup();
    Screen.settle();
    assertEquals(3, pager(preview.get()).getCurrentItem());
  }
}
