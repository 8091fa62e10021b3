/*
 * Robolectric tests for saving documents from EditorActivity. openEdited loads a three-line
 * Cyrillic document and edits its second row, so every test starts with unsaved changes. Tests
 * cover Save as with a chosen encoding, the stored encoding position, an empty name, and the
 * folder picker, including across a rotation. They also cover a write failure, the Back and
 * new-intent prompts, and sharing through the FileProvider. They check the written bytes, the
 * snackbars, PageManager's save state and the drawer folder.
 */
package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.fb22.AppUtils;
import app.res.Preferences;
import doc.format.PageManager;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import res.ContentViewIds;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

  private ActivityController<EditorActivity> controller;

  private final File docs = new File(Environment.getExternalStorageDirectory(), "docs");

  @After
  public void tearDown() {
    Screen.finish(controller);
  }

  /**
   * Child 1 of row 1 is the EditText of the second line, "<b>слово</b>"; replacing it makes
   * PageManager report unsaved changes.
   */
  private EditorActivity openEdited() throws Exception {
    controller = Screen.start(Screen.write(docs, "ru.xml", "<a>\n<b>слово</b>\n</a>", "UTF-8"));
    EditorActivity activity = controller.get();
    EditText row = (EditText) ((ViewGroup) Screen.lists(activity).get(0).getChildAt(1)).getChildAt(1);
    row.setText("<b>новое слово</b>");
    Screen.settle();
    return activity;
  }

  /**
   * The positions of the spinner entries follow the second array of charset names, so an index in
   * that array is a spinner position; -1 means the name is absent.
   */
  private static int charsetIndex(String name) {
    return Arrays.asList(app.fb22.AppUtils.getCharsetNames()[1]).indexOf(name);
  }

  @Test
  public void saveAsWritesTheTextInTheChosenEncoding() throws Exception {
    EditorActivity activity = openEdited();
    assertTrue(PageManager.canSave());
    Screen.select(activity, ContentViewIds.action_save_as);
    AlertDialog dialog = Screen.alert(activity, "save_as_dialog");
    View form = dialog.getWindow().getDecorView();
    // The submit button shows the target folder, which starts at the open file's folder and is
    // also what opens the folder picker.
    assertEquals(docs.getPath(), ((Button) form.findViewById(ContentViewIds.submitButton)).getText().toString());
    ((EditText) form.findViewById(ContentViewIds.inputField)).setText("out.txt");
    ((Spinner) form.findViewById(ContentViewIds.categorySpinner)).setSelection(charsetIndex("windows-1251"));
    Screen.settle();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screen.settle();

    File out = new File(docs, "out.txt");
    // Decoding the bytes as windows-1251 gives back the Cyrillic text only if the file was written
    // in that encoding.
    assertEquals("<a>\n<b>новое слово</b>\n</a>",
        new String(Files.readAllBytes(out.toPath()), Charset.forName("windows-1251")));
    assertTrue(Screen.snackbars(activity).contains("Saved: " + out.getPath()));
    // After a save the document is no longer dirty, and the saved file becomes the current file.
    assertFalse(PageManager.canSave());
    assertEquals(out.getPath(), PageManager.getCurrentFile().getPath());
    assertEquals(docs.getPath(), Screen.drawerFolder(activity));
    assertEquals(charsetIndex("windows-1251"),
        Preferences.getPreferences(activity).getInt("save_encoding_position", -1));

    // The next dialog starts from the last encoding.
    Screen.select(activity, ContentViewIds.action_save_as);
    Spinner spinner = Screen.alert(activity, "save_as_dialog").getWindow().getDecorView()
        .findViewById(ContentViewIds.categorySpinner);
    assertEquals(charsetIndex("windows-1251"), spinner.getSelectedItemPosition());
  }

  @Test
  public void emptyNameSavesNothing() throws Exception {
    EditorActivity activity = openEdited();
    Screen.select(activity, ContentViewIds.action_save_as);
    AlertDialog dialog = Screen.alert(activity, "save_as_dialog");
    ((EditText) dialog.getWindow().getDecorView().findViewById(ContentViewIds.inputField)).setText("");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screen.settle();
    // Only the original ru.xml remains, so the empty name wrote no file.
    assertEquals(1, docs.list().length);
    assertTrue(PageManager.canSave());
  }

  @Test
  public void folderPickerReturnsTheChosenSubfolder() throws Exception {
    // Created before the editor opens, so the picker lists it.
    new File(docs, "sub").mkdirs();
    EditorActivity activity = openEdited();
    Screen.select(activity, ContentViewIds.action_save_as);
    AlertDialog dialog = Screen.alert(activity, "save_as_dialog");
    Button browse = dialog.getWindow().getDecorView().findViewById(ContentViewIds.submitButton);
    browse.performClick();
    Screen.settle();
    AlertDialog picker = Screen.alert(activity, "folder_select_dialog");
    ListView list = Screen.find(picker.getWindow().getDecorView(), ListView.class, v -> true);
    // The list has two entries, with the subfolder first; tapping it enters the empty subfolder,
    // which leaves the list empty.
    assertEquals(2, list.getAdapter().getCount());
    assertEquals(new File(docs, "sub"), list.getAdapter().getItem(0));
    list.performItemClick(list.getChildAt(0), 0, 0);
    Screen.settle();
    assertEquals(0, list.getAdapter().getCount());
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screen.settle();
    assertEquals(new File(docs, "sub").getPath(), browse.getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screen.settle();
    // The name field still holds the original name, so the file lands in the chosen subfolder as
    // ru.xml.
    assertTrue(new File(docs, "sub/ru.xml").exists());
    assertEquals(new File(docs, "sub").getPath(), Screen.drawerFolder(activity));
  }

  @Test
  public void openFolderPickerSurvivesRotation() throws Exception {
    EditorActivity activity = openEdited();
    Screen.select(activity, ContentViewIds.action_save_as);
    Screen.alert(activity, "save_as_dialog").getWindow().getDecorView()
        .findViewById(ContentViewIds.submitButton).performClick();
    Screen.settle();
    // recreate rebuilds the activity as a configuration change does; the open picker must be shown
    // again afterwards.
    controller.recreate();
    Screen.settle();
    assertNotNull(Screen.alert(controller.get(), "folder_select_dialog"));
  }

  @Test
  public void writeThatFailsWhenFlushedIsReportedAsAnError() throws Exception {
    EditorActivity activity = openEdited();
    // The device that is always full: the few bytes are buffered and fail only when flushed.
    activity.onSave("/dev/full", "UTF-8");
    Screen.settle();
    List<String> shown = Screen.snackbars(activity);
    assertTrue(shown.toString(), shown.get(0).startsWith("IO Exception"));
    // The failed write must leave the document marked as unsaved.
    assertTrue(PageManager.canSave());
  }

  @Test
  public void backWithUnsavedEditsOffersExit() throws Exception {
    EditorActivity activity = openEdited();
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Screen.settle();
    // Back with unsaved edits shows the save dialog, with a neutral Exit button that finishes the
    // activity without saving.
    AlertDialog dialog = Screen.alert(activity, "save_as_dialog");
    assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    Screen.settle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void cancelReopensTheIncomingFile() throws Exception {
    EditorActivity activity = openEdited();
    File incoming = Screen.write(docs, "next.xml", "<next/>", "UTF-8");
    // A new file arriving while edits are unsaved first raises the save dialog; its negative
    // button drops the edits and opens the new file.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(incoming)));
    Screen.settle();
    Screen.alert(activity, "save_as_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Screen.settle();
    assertEquals(java.util.List.of("<next/>"), Screen.editorLines(activity));
  }

  @Test
  public void shareSendsTheFileThroughTheProvider() throws Exception {
    controller = Screen.start(Screen.write(docs, "s.xml", "<s/>", "UTF-8"));
    EditorActivity activity = controller.get();
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new android.content.pm.ActivityInfo();
    info.activityInfo.packageName = "mail";
    info.activityInfo.name = "mail.Send";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_SEND).setType("text/*"), info);
    Screen.select(activity, ContentViewIds.action_share);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertNotNull(chooser);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that intent carries the
    // content uri in EXTRA_STREAM.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", stream.getScheme());
    assertEquals("com.example.xmleditor.provider", stream.getAuthority());

    // From a context that is not an activity, the chooser starts in a task of its own.
    AppUtils.shareFile(activity.getApplicationContext(), PageManager.getCurrentFile());
    chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
    // Masking checks only the NEW_TASK bit, whatever other flags the chooser carries.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}
