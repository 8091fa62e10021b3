/*
 * Robolectric tests that drive EditorActivity through menu selections, dialogs and key events,
 * then check both the rows on screen and the document text kept by PageManager. Each test stores
 * its ActivityController in the shared field, and tearDown finishes it so the next test starts
 * without a loaded document. The tests cover three things: the single-field page editor writing
 * its text back on Back, a new FB2 document built from the template, and the font-size dialog
 * whose size takes effect only when it is dismissed.
 */
package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.InputType;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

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
public class EditTest {

  /**
   * Set by every test before anything else runs, because tearDown passes it to Screen.finish
   * unconditionally.
   */
  private ActivityController<EditorActivity> controller;

  private final File docs = new File(Environment.getExternalStorageDirectory(), "docs");

  @After
  public void tearDown() {
    Screen.finish(controller);
  }

  /**
   * In page-editor mode the first list from Screen.lists holds one EditText with the whole page,
   * so child 0 is that field and not a row container as in row mode.
   */
  private static EditText pageEditor(EditorActivity activity) {
    RecyclerView rows = Screen.lists(activity).get(0);
    return (EditText) rows.getChildAt(0);
  }

  @Test
  public void pageEditorWritesItsTextBackOnBack() throws Exception {
    controller = Screen.start(Screen.write(docs, "items.xml", Screen.lines(120), "UTF-8"));
    EditorActivity activity = controller.get();
    // After selecting action_undo, the assertions below expect the rows to be replaced by a single
    // EditText that shows the page text, coloured and typed as plain text.
    Screen.select(activity, ContentViewIds.action_undo);
    EditText editor = pageEditor(activity);
    assertTrue(editor.getText().toString().startsWith("<item n=\"1\">value 1</item>\n<item n=\"2\">"));
    // Foreground spans inside the first five characters show that syntax colouring ran on the page
    // text.
    assertTrue(editor.getText().getSpans(0, 5, ForegroundColorSpan.class).length > 0);
    // Masking with TYPE_MASK_CLASS keeps only the class bits, so flags such as multi-line do not
    // affect the comparison.
    assertEquals(InputType.TYPE_CLASS_TEXT, editor.getInputType() & InputType.TYPE_MASK_CLASS);
    // Binding the same editor again is not an edit.
    Screen.lists(activity).get(0).getAdapter().notifyDataSetChanged();
    Screen.settle();
    // A rebind must leave the document unchanged, so saving is still not offered here.
    assertFalse(PageManager.canSave());
    editor.setText(editor.getText().toString().replace("value 7<", "changed 7<"));
    Screen.settle();

    // Back is what commits the page editor's text into PageManager; without it the document would
    // still hold "value 7".
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Screen.settle();
    String[] lines = PageManager.getInstance(activity).getText().split("\n");
    assertEquals(120, lines.length);
    assertEquals("<item n=\"7\">changed 7</item>", lines[6]);
    assertTrue(PageManager.canSave());
    assertTrue(Screen.editorLines(activity).contains("<item n=\"7\">changed 7</item>"));
  }

  @Test
  public void newFb2DocumentComesFromTheTemplate() {
    controller = Screen.start(null);
    EditorActivity activity = controller.get();
    // In this activity, action_redo is what opens the dialog for choosing a new document type.
    Screen.select(activity, ContentViewIds.action_redo);
    AlertDialog choice = Screen.alert(activity, "new_document_dialog");
    // Position 1 is the second entry in the list, which the assertions below expect to be the FB2
    // template.
    choice.getListView().performItemClick(null, 1, 1);
    choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screen.settle();

    String text = pageEditor(activity).getText().toString();
    assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FictionBook"));
    assertTrue(text.contains("<program-used>XML Editor 1.0 (1)</program-used>"));
    // The template's placeholder must be replaced by real inline data in the binary element
    // checked on the next line.
    assertFalse(text.contains("[ Base64 data ]"));
    assertTrue(text.contains("<binary id=\"cover.jpg\" content-type=\"image/jpeg\">/9j/"));
    File file = PageManager.getInstance(activity).getFile();
    assertTrue(file.getName().endsWith("_new.fb2"));
    // A document made from a template counts as changed before any edit, which is why Save as is
    // already enabled.
    assertTrue(PageManager.getInstance(activity).getFile().isChanged());
    assertTrue(Screen.menuItem(activity, ContentViewIds.action_save_as).isEnabled());
  }

  @Test
  public void fontSizeAppliesWhenTheDialogCloses() throws Exception {
    controller = Screen.start(Screen.write(docs, "a.xml", "<a>\n<b/>\n</a>", "UTF-8"));
    EditorActivity activity = controller.get();
    Screen.select(activity, ContentViewIds.action_font_size);
    AlertDialog dialog = Screen.alert(activity, "font_size_dialog");
    // The title reports the current size before any change; 18 is the size the test expects at
    // first start.
    assertEquals("Text size: 18", shadowOf(dialog).getTitle().toString());
    SeekBar bar = Screen.find(dialog.getWindow().getDecorView(), SeekBar.class, v -> true);
    assertEquals(10, bar.getMax());
    // Calling the listener directly stands in for a user drag; progress 6 is written to
    // preferences at once, not on dismiss.
    shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 6, true);
    assertEquals(6, Preferences.getPreferences(activity).getInt("dialog_progress_bar_value", 0));
    dialog.dismiss();
    Screen.settle();
    // Back in row mode, each row is a ViewGroup and child 1 of the first row is its EditText.
    EditText row = (EditText) ((android.view.ViewGroup) Screen.lists(activity).get(0).getChildAt(0)).getChildAt(1);
    // getTextSize returns pixels, so the expected 20 sp for progress 6 is scaled by scaledDensity
    // before comparing.
    assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01);
  }

}
