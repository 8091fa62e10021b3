/*
 * Robolectric tests for the find/replace dialog of EditorActivity, run against a 150-line document
 * in which "item" appears on just two lines. openFind builds and opens that document, opens the
 * dialog and keeps its decor view in the shared form field. The helpers then locate inputs and
 * buttons within that view. Tests check the list of matching pages, opening a page with its hits
 * marked, replacing on one page or everywhere, the counts shown and the preferences stored, and
 * the message shown when nothing matches.
 */
package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import app.res.Preferences;
import doc.format.PageManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import res.ContentViewIds;

@RunWith(RobolectricTestRunner.class)
public class FindTest {

  /**
   * Finished in tearDown; openFind sets it, so every test must call openFind first.
   */
  private ActivityController<EditorActivity> controller;

  private EditorActivity activity;

  /**
   * Decor view of the find/replace dialog; input, button and findReplaceField all search within
   * it.
   */
  private View form;

  @After
  public void tearDown() {
    Screen.finish(controller);
  }

  /** 150 lines with "item" on line 5 (page 1) and line 120 (page 3). */
  private void openFind() throws Exception {
    StringBuilder text = new StringBuilder();
    for (int i = 1; i <= 150; i++) {
      text.append(i == 5 || i == 120 ? "<item>" + i + "</item>" : "<line>" + i + "</line>");
      text.append(i < 150 ? "\n" : "");
    }
    File docs = new File(Environment.getExternalStorageDirectory(), "docs");
    controller = Screen.start(Screen.write(docs, "find.xml", text.toString(), "UTF-8"));
    activity = controller.get();
    // In this activity, action_replace is the menu item that shows the find_change_dialog.
    Screen.select(activity, ContentViewIds.action_replace);
    form = Screen.dialog(activity, "find_change_dialog").getDialog().getWindow().getDecorView();
  }

  private EditText input(int id) {
    return form.findViewById(id);
  }

  /**
   * CheckBox is a subclass of Button, so it is excluded; otherwise a checkbox whose label starts
   * with the same word could match. Matching by prefix allows labels that carry a count, such as
   * "Replace all (4)".
   */
  private Button button(String text) {
    return Screen.find(form, Button.class,
        b -> !(b instanceof CheckBox) && b.getText().toString().startsWith(text));
  }

  private void search(String text) {
    // These ids come from app.res.ContentViewIds, a different class from the res.ContentViewIds
    // imported for menu ids.
    input(app.res.ContentViewIds.input_second).setText(text);
    button("Find").performClick();
    Screen.settle();
  }

  @Test
  public void findListsPagesAndOpensThePageWithMarks() throws Exception {
    openFind();
    search("item");
    ListView list = Screen.find(form, ListView.class, v -> true);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("Page 1 | 2 (2)", list.getAdapter().getItem(0));
    assertEquals("Page 3 | 4 (2)", list.getAdapter().getItem(1));
    assertEquals("item", Preferences.getPreferences(activity).getString("fcd_search_text", ""));

    // Tapping an entry is expected to close the dialog and show that page in the editor.
    list.performItemClick(list.getChildAt(0), 0, 0);
    Screen.settle();
    assertEquals(null, Screen.dialog(activity, "find_change_dialog"));
    EditText editor = (EditText) Screen.lists(activity).get(0).getChildAt(0);
    String text = editor.getText().toString();
    assertTrue(text.startsWith("<line>1</line>\n"));
    int at = text.indexOf("<item>5");
    assertTrue(at > 0);
    // The range at + 1 to at + 5 lies inside "item" in "<item>5", so exactly one bold-italic span
    // must cover the hit.
    StyleSpan[] marks = editor.getText().getSpans(at + 1, at + 5, StyleSpan.class);
    assertEquals(1, marks.length);
    assertEquals(Typeface.BOLD_ITALIC, marks[0].getStyle());
  }

  @Test
  public void replaceOnAPageChangesThatPageOnly() throws Exception {
    openFind();
    ((CheckBox) form.findViewById(app.res.ContentViewIds.checkbox_third)).setChecked(true);
    Screen.settle();
    EditText replace = findReplaceField();
    assertEquals(View.VISIBLE, replace.getVisibility());
    replace.setText("entry");
    search("item");
    ListView list = Screen.find(form, ListView.class, v -> true);
    list.performItemClick(list.getChildAt(1), 1, 1);
    Screen.settle();
    String[] lines = PageManager.getInstance(activity).getText().split("\n");
    assertEquals("<item>5</item>", lines[4]);
    assertEquals("<entry>120</entry>", lines[119]);
    assertTrue(Preferences.getPreferences(activity).getBoolean("fcd_check_replacement", false));
    assertEquals("entry", Preferences.getPreferences(activity).getString("fcd_replacement_text", ""));
  }

  /**
   * The replacement field has no id lookup here; it is taken as the sibling placed right after the
   * search input in the same parent.
   */
  private EditText findReplaceField() {
    EditText find = input(app.res.ContentViewIds.input_second);
    android.view.ViewGroup parent = (android.view.ViewGroup) find.getParent();
    return (EditText) parent.getChildAt(parent.indexOfChild(find) + 1);
  }

  @Test
  public void replaceAllShowsTheTotalAndReplacesEverywhere() throws Exception {
    openFind();
    ((CheckBox) form.findViewById(app.res.ContentViewIds.checkbox_third)).setChecked(true);
    findReplaceField().setText("entry");
    search("item");
    Button all = button("Replace all");
    // The total is 4 because each of the two matching lines holds "item" twice, in its opening and
    // in its closing tag.
    assertEquals("Replace all (4)", all.getText().toString());
    all.performClick();
    Screen.settle();
    String text = PageManager.getInstance(activity).getText();
    assertFalse(text.contains("item"));
    assertTrue(text.contains("<entry>5</entry>") && text.contains("<entry>120</entry>"));
    // Replace all changes the document, so it becomes savable.
    assertTrue(PageManager.canSave());
  }

  @Test
  public void searchWithoutMatchesSaysSo() throws Exception {
    openFind();
    search("absent");
    assertTrue(Screen.snackbars(form).contains("No matches found"));
    // With no matches there is nothing to replace, so the Replace all button is hidden entirely
    // rather than disabled.
    assertEquals(View.GONE, button("Replace all").getVisibility());
  }
}
