package com.minolor.xmleditor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import res.ContentViewIds;

/** Reads what the editor's screen shows, once its background tasks and main thread are done. */
public final class Screen {

  private Screen() {
  }

  /** Runs the main thread until it and the background tasks have nothing left to do. */
  public static void settle() {
    ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
          && shadowOf(Looper.getMainLooper()).isIdle()) {
        shadowOf(Looper.getMainLooper()).idle();
        if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
          return;
        }
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  public static List<String> menuItems(EditorActivity activity) {
    Menu menu = ((Toolbar) activity.findViewById(ContentViewIds.toolbar)).getMenu();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.isVisible()) {
        titles.add(item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
      }
    }
    return titles;
  }

  public static MenuItem menuItem(EditorActivity activity, int id) {
    return ((Toolbar) activity.findViewById(ContentViewIds.toolbar)).getMenu().findItem(id);
  }

  /** The editor's rows: the text of each line field, in order. */
  public static List<String> editorLines(EditorActivity activity) {
    List<String> lines = new ArrayList<>();
    collectEdits(activity.findViewById(ContentViewIds.editor_container), lines);
    return lines;
  }

  private static void collectEdits(View view, List<String> lines) {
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
    ExpandableListView list = drawer.requireView().findViewById(ContentViewIds.expandableList);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    if (adapter != null) {
      for (int g = 0; g < adapter.getGroupCount(); g++) {
        entries.add(String.valueOf(adapter.getGroup(g)));
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
          entries.add("  " + adapter.getChild(g, c));
        }
      }
    }
    return entries;
  }

  public static String drawerFolder(EditorActivity activity) {
    Fragment drawer = activity.getSupportFragmentManager().findFragmentById(ContentViewIds.navigation_drawer);
    return String.valueOf(((android.widget.Button) drawer.requireView().findViewById(ContentViewIds.rightButton)).getText());
  }
}
