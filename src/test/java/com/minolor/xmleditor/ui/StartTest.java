/*
 * Robolectric tests of how EditorActivity starts, read through Screen's helpers. The first test
 * builds the activity itself, after track, so the drawer and first-run dialogs are left as they
 * come. The second uses Screen.start, which closes the drawer and lets the opening snackbar
 * expire. tearDown hands each test's controller to Screen.finish, so every test must assign it.
 */
package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.drawerlayout.widget.DrawerLayout;

import app.res.Preferences;
import com.minolor.xmleditor.ui.main.DrawerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import res.ContentViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /**
   * Set by each test; tearDown passes it to Screen.finish.
   */
  private ActivityController<EditorActivity> controller;

  @After
  public void tearDown() {
    Screen.finish(controller);
  }

  @Test
  public void firstStartShowsMainScreenAndAsksToPickAFile() {
    // The executor must be installed before building, or settle would not wait for the activity's
    // start-up tasks.
    Screen.track();
    controller = Robolectric.buildActivity(EditorActivity.class).setup();
    Screen.settle();
    EditorActivity activity = controller.get();
    assertEquals("XML Editor 1.0", activity.getTitle().toString());
    // A start from an empty preference store records a counter of 1.
    assertEquals(1, Preferences.getPreferences(activity).getInt("starting_app_counter", 0));
    assertTrue(activity.getSupportFragmentManager().findFragmentById(ContentViewIds.navigation_drawer)
        instanceof DrawerFragment);
    // The drawer opens by itself on the first start, with its own title, listing external storage.
    assertTrue(((DrawerLayout) activity.findViewById(ContentViewIds.navigation_drawer).getParent())
        .isDrawerOpen(activity.findViewById(ContentViewIds.navigation_drawer)));
    assertEquals("Open", activity.getSupportActionBar().getTitle().toString());
    assertEquals(Environment.getExternalStorageDirectory().getPath(), Screen.drawerFolder(activity));
    assertTrue(Screen.editorLines(activity).isEmpty());

    // Confirming the dialog asks the system to pick a document, seen here as the next activity
    // started for a result.
    Screen.alert(activity, "os_version_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screen.settle();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT,
        shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    // No info dialog appears on the first start.
    assertNull(Screen.dialog(activity, "info_dialog_fragment"));
  }

  @Test
  public void laterStartShowsEditorMenuAndTenthStartShowsAbout() {
    // Since a start from 0 records 1, presetting 9 makes this start count as the tenth, which
    // should bring up the info dialog.
    Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
        .putInt("starting_app_counter", 9).commit();
    controller = Screen.start(null);
    EditorActivity activity = controller.get();
    assertEquals("XML Editor 1.0", activity.getSupportActionBar().getTitle().toString());
    // containsAll ignores order and any extra items; each title must be visible and enabled,
    // because Screen marks disabled items with a suffix.
    assertTrue(Screen.menuItems(activity).containsAll(java.util.List.of("Open file",
        "New document", "Text size", "About")));
    assertNull(Screen.dialog(activity, "os_version_dialog"));
    assertNotNull(Screen.dialog(activity, "info_dialog_fragment"));
  }
}
