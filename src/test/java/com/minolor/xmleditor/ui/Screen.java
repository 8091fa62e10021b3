/*
 * Test helpers that drive EditorActivity under Robolectric and read back what its screen shows.
 * track sends every AsyncTask to one worker thread and counts unfinished tasks in a shared
 * counter. settle loops the paused main looper until that counter is zero and the looper stays
 * idle across a 20 ms frame. start and finish wrap the activity's lifecycle around those two
 * calls. The remaining methods read the toolbar menu, the editor rows, the lists, the drawer and
 * the snackbars, or write fixture files. settle waits only for tasks that were submitted after
 * track installed its executor.
 */
package com.minolor.xmleditor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.res.Preferences;
import res.ContentViewIds;

/** Reads what the editor's screen shows, once its background tasks and main thread are done. */
public final class Screen {

  private Screen() {
  }

  /**
   * Tasks submitted but not yet finished. The count is raised on the submitting thread before the
   * task is handed over, so settle never reads zero between a submission and the start of its run.
   */
  private static final AtomicInteger pending = new AtomicInteger();

  /**
   * A single thread, so tasks run one at a time in submission order. The executor is static and
   * never shut down, so every test in the JVM shares it.
   */
  private static final ExecutorService worker = Executors.newSingleThreadExecutor();

  /**
   * Mounts external storage and runs the program's background tasks one after another on a thread
   * that settle can wait for.
   */
  public static void track() {
    // StartTest expects the drawer to list this directory, which relies on storage reporting as
    // mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Each call replaces the executor that Robolectric's paused AsyncTask uses for every later
    // execute.
    ShadowPausedAsyncTask.overrideExecutor(command -> {
      pending.incrementAndGet();
      worker.execute(() -> {
        try {
          command.run();
        } finally {
          // The count drops even when the task throws; otherwise settle would spin through all its
          // rounds.
          pending.decrementAndGet();
        }
      });
    });
  }

  /**
   * Runs the main thread, with a frame's time for layout, until it and the background tasks have
   * nothing left to do.
   */
  public static void settle() {
    // True once an idle round has already advanced the clock by one frame. Only a second idle
    // round in a row returns. For example, round 1 is idle, so the clock moves 20 ms and framed is
    // set; round 2 is still idle, so settle returns. If that frame posts work, the next round runs
    // it first.
    boolean framed = false;
    // The loop is capped at 1000 rounds of at most about 5 ms sleep each. When the cap is reached
    // it returns without failing.
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
        if (framed) {
          return;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        framed = true;
        continue;
      }
      framed = false;
      try {
        // Gives the worker time to finish. Results it posts to the main looper are run by the next
        // round's idle().
        Thread.sleep(5);
      } catch (InterruptedException e) {
        // Restores the interrupt flag and stops waiting rather than swallowing the interruption.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Starts the editor, with the drawer closed, so the editor menu shows. */
  public static ActivityController<EditorActivity> start(File file) {
    // The executor must be installed before the activity is built, so the tasks it starts during
    // setup are counted.
    track();
    Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("navigation_drawer_learned", true).commit();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    // With a null file the intent carries no data and the activity starts empty; otherwise a VIEW
    // intent carries a file: URI.
    if (file != null) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    }
    ActivityController<EditorActivity> controller =
        Robolectric.buildActivity(EditorActivity.class, intent).setup();
    settle();
    // Without a file the drawer opens by itself; the user closes it.
    View drawer = controller.get().findViewById(ContentViewIds.navigation_drawer);
    ((DrawerLayout) drawer.getParent()).closeDrawer(drawer, false);
    settle();
    // Two seconds pass, so the short snackbar of the opening is gone before the test acts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    settle();
    return controller;
  }

  /**
   * Leaves the activity for good, which releases the document the program keeps in statics. The
   * snackbars time out first, so none stays queued for the next test.
   */
  public static void finish(ActivityController<EditorActivity> controller) {
    // Four seconds of main-looper time pass before finishing, enough for snackbars that show for a
    // second and a half or more to time out.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    controller.get().finish();
    // finish() alone does not run the lifecycle under Robolectric, so the controller drives pause,
    // stop and destroy itself.
    controller.pause().stop().destroy();
    settle();
  }

  /**
   * Any existing file is overwritten, because FileOutputStream truncates it. An unknown charset
   * name throws UnsupportedEncodingException, which is an IOException. The result of mkdirs is
   * ignored, so a directory that cannot be made fails only at the open.
   */
  public static File write(File dir, String name, String text, String charset) throws IOException {
    dir.mkdirs();
    File file = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes(charset));
    }
    return file;
  }

  /**
   * Builds count item elements joined by newlines with no trailing newline. For example, lines(2)
   * gives <item n="1">value 1</item>, a newline, then <item n="2">value 2</item>. A count of 0
   * gives an empty string.
   */
  public static String lines(int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i <= count; i++) {
      sb.append("<item n=\"").append(i).append("\">value ").append(i).append("</item>");
      if (i < count) {
        sb.append('\n');
      }
    }
    return sb.toString();
  }

  /**
   * The texts of the snackbars that show in the window of the view over the next two seconds;
   * the program shows one after another, each for a second and a half or more.
   */
  public static List<String> snackbars(View view) {
    List<String> texts = new ArrayList<>();
    // 40 steps of 50 ms cover the two seconds. Each distinct text is kept once, in the order first
    // seen, so the same message shown twice counts once.
    for (int i = 0; i < 40; i++) {
      View text = view.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
      if (text != null && !texts.contains(((TextView) text).getText().toString())) {
        texts.add(((TextView) text).getText().toString());
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    return texts;
  }

  public static List<String> snackbars(Activity activity) {
    return snackbars(activity.getWindow().getDecorView());
  }

  /**
   * Null when no fragment has the tag.
   */
  public static DialogFragment dialog(EditorActivity activity, String tag) {
    return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  public static AlertDialog alert(EditorActivity activity, String tag) {
    // The caller must be sure the tagged fragment exists and has created its dialog, which must be
    // a platform AlertDialog for the cast.
    return (AlertDialog) dialog(activity, tag).getDialog();
  }

  public static void select(EditorActivity activity, int itemId) {
    // Calls the activity's handler directly, so a hidden or disabled item is still acted on. An
    // unknown id passes null.
    activity.onOptionsItemSelected(menuItem(activity, itemId));
    settle();
  }

  public static List<String> menuItems(EditorActivity activity) {
    Menu menu = ((Toolbar) activity.findViewById(ContentViewIds.toolbar)).getMenu();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      // Hidden items are left out, and disabled ones get a suffix, for example "Open file
      // (disabled)".
      if (item.isVisible()) {
        titles.add(item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
      }
    }
    return titles;
  }

  public static MenuItem menuItem(EditorActivity activity, int id) {
    // Menu.findItem also searches submenus and gives null when no item has the id.
    return ((Toolbar) activity.findViewById(ContentViewIds.toolbar)).getMenu().findItem(id);
  }

  /** The editor's rows: the text of each line field, in order. */
  public static List<String> editorLines(EditorActivity activity) {
    List<String> lines = new ArrayList<>();
    collectEdits(activity.findViewById(ContentViewIds.editor_container), lines);
    return lines;
  }

  /** The first view of the type under root that the test accepts, depth first. */
  public static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> test) {
    // The root itself is tested first, so a matching container wins over its matching children.
    // Null is returned when nothing matches.
    if (type.isInstance(root) && test.test(type.cast(root))) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type, test);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The editor's lists: the lines, then the page buttons. */
  public static List<RecyclerView> lists(EditorActivity activity) {
    List<RecyclerView> lists = new ArrayList<>();
    collectLists(activity.findViewById(ContentViewIds.editor_container), lists);
    return lists;
  }

  private static void collectLists(View view, List<RecyclerView> lists) {
    // The search stops descending at a RecyclerView, so a list nested in another list is not
    // collected.
    if (view instanceof RecyclerView) {
      lists.add((RecyclerView) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectLists(((ViewGroup) view).getChildAt(i), lists);
      }
    }
  }

  private static void collectEdits(View view, List<String> lines) {
    // isShown is false when the view or any ancestor is not visible, so rows on hidden parts of
    // the layout are skipped.
    if (view instanceof EditText && view.isShown()) {
      lines.add(((EditText) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectEdits(((ViewGroup) view).getChildAt(i), lines);
      }
    }
  }

  /** The drawer's folder list: each group with its entries. */
  public static List<String> drawerEntries(EditorActivity activity) {
    List<String> entries = new ArrayList<>();
    Fragment drawer = activity.getSupportFragmentManager().findFragmentById(ContentViewIds.navigation_drawer);
    // requireView throws if the drawer fragment has no view yet.
    ExpandableListView list = drawer.requireView().findViewById(ContentViewIds.expandableList);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    // An empty list is returned until the drawer has set an adapter.
    if (adapter != null) {
      for (int g = 0; g < adapter.getGroupCount(); g++) {
        entries.add(String.valueOf(adapter.getGroup(g)));
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
          // Children are indented by two spaces under their group, with each item written through
          // string concatenation.
          entries.add("  " + adapter.getChild(g, c));
        }
      }
    }
    return entries;
  }

  public static String drawerFolder(EditorActivity activity) {
    Fragment drawer = activity.getSupportFragmentManager().findFragmentById(ContentViewIds.navigation_drawer);
    // The drawer's rightButton text is what StartTest compares with the external storage path.
    return String.valueOf(((android.widget.Button) drawer.requireView().findViewById(ContentViewIds.rightButton)).getText());
  }
}
