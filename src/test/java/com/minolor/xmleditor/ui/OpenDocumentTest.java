/*
 * Robolectric tests for opening documents in EditorActivity: from the launch file, from the drawer
 * list, and from the document picker. They also cover encoding detection and re-reading, the
 * long-line dialog, pages loaded in 50-line chunks, and editing and closing. Each test opens its
 * file through open, which stores the controller for tearDown. PageManager holds the loaded
 * document statically, so its state is checked after each step, and closing or finishing the
 * activity must unload it.
 */
package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.res.Preferences;
import doc.format.PageManager;
import doc.format.PagesPanel;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import res.ContentViewIds;

@RunWith(RobolectricTestRunner.class)
public class OpenDocumentTest {

  private ActivityController<EditorActivity> controller;

  private final File docs = new File(Environment.getExternalStorageDirectory(), "docs");

  /**
   * 9 characters repeated 700 times gives a single 6300-character line, long enough to raise the
   * long-lines dialog.
   */
  private static final String LONG_LINE = "<b>x</b> ".repeat(700);

  @After
  public void tearDown() {
    // closeReleasesTheDocument finishes its last controller itself and sets the field to null, so
    // it must not be finished twice.
    if (controller != null) {
      Screen.finish(controller);
    }
  }

  /**
   * Passing null starts the activity with no document, as the drawer and picker tests need.
   */
  private EditorActivity open(File file) {
    controller = Screen.start(file);
    return controller.get();
  }

  @Test
  public void intentFileShowsFirstPageOfNumberedLines() throws Exception {
    EditorActivity activity = open(Screen.write(docs, "items.xml", Screen.lines(120), "UTF-8"));
    List<String> lines = Screen.editorLines(activity);
    assertEquals("<item n=\"1\">value 1</item>", lines.get(0));
    // The title starts with the line count followed by the file name; Screen.lines(120) gave 120
    // lines.
    assertTrue(String.valueOf(activity.getSupportActionBar().getTitle()).startsWith("120 | items.xml"));
    assertTrue(Screen.menuItems(activity).contains("Close"));
    assertTrue(Screen.lists(activity).get(0).isEnabled());
  }

  @Test
  public void missingIntentFileShowsNotFound() {
    EditorActivity activity = open(new File(docs, "none.xml"));
    assertTrue(Screen.snackbars(activity).contains("File not found\n" + new File(docs, "none.xml").getPath()));
    assertFalse(PageManager.isLoaded());
  }

  @Test
  public void failedReadShowsLoadFailed() {
    // A directory named like a document exists but cannot be read as text, which drives the
    // read-failure path.
    File folder = new File(docs, "folder.xml");
    folder.mkdirs();
    EditorActivity activity = open(folder);
    assertTrue(Screen.snackbars(activity).contains("The file could not be read."));
    assertFalse(PageManager.isLoaded());
  }

  @Test
  public void drawerTapOpensFile() throws Exception {
    File file = Screen.write(docs, "tap.xml", "<a>\n<b/>\n</a>", "UTF-8");
    // commit writes synchronously, so the drawer already sees this folder when the activity starts
    // on the next line.
    Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("navigation_last_folder_path", docs.getPath()).commit();
    EditorActivity activity = open(null);
    ExpandableListView list = activity.findViewById(ContentViewIds.expandableList);
    // The last group is expected to be the remembered folder, whose first child is tap.xml.
    int group = list.getExpandableListAdapter().getGroupCount() - 1;
    list.expandGroup(group);
    Screen.settle();
    // performItemClick needs the flat list position, and the view to pass is the visible child at
    // flat minus the first visible position.
    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
    assertEquals(file.getPath(), list.getExpandableListAdapter().getChild(group, 0));
    list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
    Screen.settle();
    assertEquals(List.of("<a>", "<b/>", "</a>"), Screen.editorLines(activity));
  }

  @Test
  public void windows1251IsDetected() throws Exception {
    String text = "Привет, мир! Это проверка кодировки.\nВторая строка текста на русском языке.";
    EditorActivity activity = open(Screen.write(docs, "ru.txt", text + "\n" + text, "windows-1251"));
    assertEquals("Привет, мир! Это проверка кодировки.", Screen.editorLines(activity).get(0));
  }

  @Test
  public void encodingPickRereadsTheFile() throws Exception {
    // "é" is two bytes in UTF-8; read back as ISO-8859-1 each byte becomes its own character,
    // giving "Ã©".
    EditorActivity activity = open(Screen.write(docs, "u.xml", "<a>é</a>", "UTF-8"));
    MenuItem encoding = Screen.menuItem(activity, ContentViewIds.action_encoding);
    activity.onOptionsItemSelected(encoding);
    MenuItem latin = null;
    for (int i = 0; i < encoding.getSubMenu().size(); i++) {
      // Submenu items name their charset in the intent action, so the item is found by that name
      // rather than by its position.
      if ("ISO-8859-1".equals(encoding.getSubMenu().getItem(i).getIntent().getAction())) {
        latin = encoding.getSubMenu().getItem(i);
      }
    }
    activity.onOptionsItemSelected(latin);
    Screen.settle();
    assertEquals("<a>Ã©</a>", Screen.editorLines(activity).get(0));
  }

  @Test
  public void longLinesAskAndSplitOnOk() throws Exception {
    EditorActivity activity = open(Screen.write(docs, "long.xml", LONG_LINE + "\n<c/>", "UTF-8"));
    AlertDialog dialog = Screen.alert(activity, "long_lines_dialog");
    assertTrue(dialog.isShowing());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screen.settle();
    String[] lines = PageManager.getInstance(activity).getText().split("\n");
    // Splitting before each tag turns every "<b>x</b> " into "<b>x" and "</b> ": 700 × 2 = 1400
    // lines, plus "<c/>" makes 1401.
    assertEquals(1401, lines.length);
    assertEquals("<b>x", lines[0]);
  }

  @Test
  public void longLinesShowAsReadOnCancel() throws Exception {
    EditorActivity activity = open(Screen.write(docs, "long.xml", LONG_LINE + "\n<c/>", "UTF-8"));
    Screen.alert(activity, "long_lines_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Screen.settle();
    // Cancel keeps the long line whole, so the text still has its two original lines.
    assertEquals(2, PageManager.getInstance(activity).getText().split("\n").length);
  }

  @Test
  public void openFileMenuCopiesPickedDocument() throws Exception {
    EditorActivity activity = open(null);
    Screen.select(activity, ContentViewIds.action_open_file);
    // The picker request is captured and then answered with receiveResult, because Robolectric
    // starts no real picker.
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
    File picked = Screen.write(new File(activity.getCacheDir(), "in"), "picked.xml", "<p/>", "UTF-8");
    // A content uri from FileProvider stands in for what a document picker returns.
    Uri uri = FileProvider.getUriForFile(activity, "com.example.xmleditor.provider", picked);
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    Screen.settle();
    // The picked document is copied into the "XML Editor" folder, and the drawer then shows that
    // folder.
    File copy = new File(Environment.getExternalStorageDirectory(), "XML Editor/picked.xml");
    assertTrue(copy.exists());
    assertEquals(copy.getParent(), Screen.drawerFolder(activity));
  }

  @Test
  public void pagesLoadByPanelAndScrolling() throws Exception {
    EditorActivity activity = open(Screen.write(docs, "items.xml", Screen.lines(120), "UTF-8"));
    assertTrue(PagesPanel.isShown());
    RecyclerView pages = Screen.lists(activity).get(1);
    // 120 lines in 50-line pages make three pages: 50, 50 and 20 lines.
    assertEquals(3, pages.getAdapter().getItemCount());
    RecyclerView rows = Screen.lists(activity).get(0);
    assertEquals(50, rows.getAdapter().getItemCount());
    rows.scrollToPosition(49);
    Screen.settle();
    // The end of page 1 loads page 2 below it.
    assertEquals(100, rows.getAdapter().getItemCount());
    pages.findViewHolderForAdapterPosition(2).itemView.performClick();
    Screen.settle();
    assertEquals("<item n=\"101\">value 101</item>", Screen.editorLines(activity).get(0));

    // action_stop toggles the pages panel, stores the choice in preferences and switches the menu
    // title between the two labels.
    Screen.select(activity, ContentViewIds.action_stop);
    assertEquals(View.GONE, pages.getVisibility());
    assertFalse(Preferences.getPreferences(activity).getBoolean("menu_pages_panel", true));
    assertEquals("Show pages", Screen.menuItem(activity, ContentViewIds.action_stop).getTitle().toString());
    Screen.select(activity, ContentViewIds.action_stop);
    assertEquals(View.VISIBLE, pages.getVisibility());
    assertEquals("Hide pages", Screen.menuItem(activity, ContentViewIds.action_stop).getTitle().toString());
  }

  @Test
  public void editingALineChangesTheDocument() throws Exception {
    EditorActivity activity = open(Screen.write(docs, "e.xml", "<a>\n<b/>\n</a>", "UTF-8"));
    assertFalse(PageManager.canSave());
    // The row is found by its text, which avoids depending on its child index.
    EditText row = Screen.find(activity.findViewById(ContentViewIds.editor_container), EditText.class,
        e -> "<b/>".equals(e.getText().toString()));
    row.setText("<c/>");
    Screen.settle();
    assertTrue(PageManager.canSave());
    // The document text is the rows joined with "\n", with no trailing newline.
    assertEquals("<a>\n<c/>\n</a>", PageManager.getInstance(activity).getText());
  }

  @Test
  public void closeReleasesTheDocument() throws Exception {
    EditorActivity activity = open(Screen.write(docs, "c.xml", "<a/>", "UTF-8"));
    Screen.select(activity, ContentViewIds.action_close);
    assertFalse(PageManager.isLoaded());
    assertTrue(Screen.editorLines(activity).isEmpty());

    // Leaving the activity for good closes the document too.
    Screen.finish(controller);
    controller = Screen.start(Screen.write(docs, "d.xml", "<d/>", "UTF-8"));
    assertTrue(PageManager.isLoaded());
    Screen.finish(controller);
    // Cleared so tearDown does not finish this controller again.
    controller = null;
    assertFalse(PageManager.isLoaded());
  }

}
