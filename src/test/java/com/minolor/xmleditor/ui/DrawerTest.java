/*
 * Checks the navigation drawer of EditorActivity on Robolectric's emulated external storage. setUp
 * writes a tree of folders and files under docs and saves docs as the drawer's last folder in the
 * default preferences, so every started activity opens the drawer there. Helpers find the
 * DrawerFragment by the navigation_drawer id, record DrawerLayout state changes, click drawer
 * buttons and tap a child inside a list group; Screen reads back the drawer's entries, folder,
 * editor lines and menu. The tests cover listing order, folder navigation, opening a file and
 * remembering it across a restart, and the toggle.
 */
package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.res.Preferences;
import com.minolor.xmleditor.ui.main.DrawerFragment;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import res.ContentViewIds;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

  private ActivityController<EditorActivity> controller;

  private final File docs = new File(Environment.getExternalStorageDirectory(), "docs");

  @Before
  public void setUp() throws Exception {
    // Folder a gets two files and a subfolder sub, b gets one file, and docs itself gets two loose
    // files; pic.png shows that non-text files stay out of the list.
    Screen.write(new File(docs, "a"), "one.xml", "<one/>", "UTF-8");
    Screen.write(new File(docs, "a"), "two.fb2", "<FictionBook/>", "UTF-8");
    Screen.write(new File(docs, "a/sub"), "deep.xml", "<deep/>", "UTF-8");
    Screen.write(new File(docs, "b"), "three.xml", "<three/>", "UTF-8");
    Screen.write(docs, "loose.xml", "<loose/>", "UTF-8");
    Screen.write(docs, "pic.png", "png", "UTF-8");
    // commit writes synchronously, so the key is in place before any test starts the activity.
    Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("navigation_last_folder_path", docs.getPath()).commit();
  }

  @After
  public void tearDown() {
    Screen.finish(controller);
  }

  private static DrawerFragment drawer(EditorActivity activity) {
    // navigation_drawer shares its id with fragmentContainer, so this finds the fragment placed in
    // that container.
    return (DrawerFragment) activity.getSupportFragmentManager().findFragmentById(ContentViewIds.navigation_drawer);
  }

  private static List<Integer> states(DrawerLayout layout) {
    List<Integer> states = new java.util.ArrayList<>();
    // The list records states only from this point, so each test asserts on the changes its own
    // action caused.
    layout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerStateChanged(int newState) {
        states.add(newState);
      }
    });
    return states;
  }

  private static void click(EditorActivity activity, int id) {
    drawer(activity).requireView().findViewById(id).performClick();
    Screen.settle();
  }

  private static void tapChild(EditorActivity activity, int group, int child) {
    // Expanding and settling first lays out the group's children before their positions are
    // computed.
    ExpandableListView list = activity.findViewById(ContentViewIds.expandableList);
    list.expandGroup(group);
    Screen.settle();
    // Turns group and child into a flat list position, then subtracts the first visible position
    // to get the child view's index; e.g. group 1, child 0 with group 0 collapsed is flat position
    // 2 when the first visible is 0.
    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
    Screen.settle();
  }

  @Test
  public void listsSubfoldersThenTheFolderOwnFiles() {
    controller = Screen.start(null);
    EditorActivity activity = controller.get();
    String a = new File(docs, "a").getPath();
    // Groups are the subfolders a and b, each followed by its indented entries, subfolders before
    // files; a last group shown as &#8230; holds the files lying in docs itself, and pic.png is
    // absent.
    assertEquals(List.of(a, "  " + a + "/sub", "  " + a + "/one.xml", "  " + a + "/two.fb2",
        new File(docs, "b").getPath(), "  " + docs + "/b/three.xml",
        "&#8230;", "  " + docs + "/loose.xml"), Screen.drawerEntries(activity));
    // leftButton shows while the folder is below the storage root; the next test sees it turn GONE
    // at the root.
    assertEquals(docs.getPath(), Screen.drawerFolder(activity));
    assertEquals(View.VISIBLE, activity.findViewById(ContentViewIds.leftButton).getVisibility());
  }

  @Test
  public void folderEntryUpRootAndLongPressNavigate() {
    controller = Screen.start(null);
    EditorActivity activity = controller.get();
    // Group 0 is folder a and its child 0 is sub, so tapping that folder entry makes sub the
    // drawer folder, listing its one file under the &#8230; group.
    tapChild(activity, 0, 0);
    assertEquals(new File(docs, "a/sub").getPath(), Screen.drawerFolder(activity));
    assertEquals(List.of("&#8230;", "  " + docs + "/a/sub/deep.xml"), Screen.drawerEntries(activity));

    // rightButton goes up one level, from a/sub to a.
    click(activity, ContentViewIds.rightButton);
    assertEquals(new File(docs, "a").getPath(), Screen.drawerFolder(activity));

    // leftButton jumps to the storage root and hides itself there.
    click(activity, ContentViewIds.leftButton);
    String root = Environment.getExternalStorageDirectory().getPath();
    assertEquals(root, Screen.drawerFolder(activity));
    assertEquals(View.GONE, activity.findViewById(ContentViewIds.leftButton).getVisibility());

    // A long press is simulated by handing onContextItemSelected a menu item whose info points at
    // group 0; at the root that opens docs.
    ExpandableListView.ExpandableListContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(
        null, ExpandableListView.getPackedPositionForGroup(0), 0);
    drawer(activity).onContextItemSelected(new RoboMenuItem() {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        return info;
      }
    });
    Screen.settle();
    assertEquals(docs.getPath(), Screen.drawerFolder(activity));
  }

  @Test
  public void fileEntryClosesDrawerOpensFileAndIsRememberedAfterRestart() {
    controller = Screen.start(null);
    EditorActivity activity = controller.get();
    View drawerView = activity.findViewById(ContentViewIds.navigation_drawer);
    DrawerLayout layout = (DrawerLayout) drawerView.getParent();
    // Opening without animation finishes at once, before the listener is attached, so states only
    // sees the close that follows.
    layout.openDrawer(drawerView, false);
    Screen.settle();
    List<Integer> states = states(layout);
    // Group 1 is folder b, and its child 0 is three.xml.
    tapChild(activity, 1, 0);
    // The drawer starts sliding closed; Robolectric draws no frames to finish the slide.
    assertEquals(List.of(DrawerLayout.STATE_SETTLING), states);
    assertEquals(List.of("<three/>"), Screen.editorLines(activity));
    // Tapping the file stores its group position, 1, under navigation_selected_group_position; -1
    // is only the default for a missing key.
    assertEquals(1, Preferences.getPreferences(activity).getInt("navigation_selected_group_position", -1));

    // Finishing and starting again must restore the folder and re-expand group 1 from the saved
    // preferences.
    Screen.finish(controller);
    controller = Screen.start(null);
    activity = controller.get();
    assertEquals(docs.getPath(), Screen.drawerFolder(activity));
    assertTrue(((ExpandableListView) activity.findViewById(ContentViewIds.expandableList)).isGroupExpanded(1));
  }

  @Test
  public void toggleOpensAndClosesWithTheDrawerMenuAndTitle() {
    controller = Screen.start(null);
    EditorActivity activity = controller.get();
    View drawerView = activity.findViewById(ContentViewIds.navigation_drawer);
    DrawerLayout layout = (DrawerLayout) drawerView.getParent();
    List<Integer> states = states(layout);
    // The home item toggles the drawer, and onOptionsItemSelected returns true when the drawer
    // fragment handles it.
    assertTrue(drawer(activity).onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    // The drawer starts sliding open; Robolectric draws no frames, so the test finishes the slide.
    assertEquals(List.of(DrawerLayout.STATE_SETTLING), states);
    layout.openDrawer(drawerView, false);
    Screen.settle();
    assertTrue(layout.isDrawerOpen(drawerView));
    // With the drawer open, the action bar title becomes Open and the menu shrinks to the single
    // Open file item.
    assertEquals("Open", activity.getSupportActionBar().getTitle().toString());
    assertEquals(List.of("Open file"), Screen.menuItems(activity));
    // Opening the drawer must also store navigation_drawer_learned as true.
    assertTrue(Preferences.getPreferences(activity).getBoolean("navigation_drawer_learned", false));
  }
}
