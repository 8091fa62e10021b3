/*
 * A single Robolectric test used as a runner: it builds the intent from a system property,
 * installs Screen's tracking executor before the build, settles once and prints the title, menu,
 * drawer and editor rows through Screen's readers. Then it lists each dialog fragment whose dialog
 * is showing. The drawer preference is not set and the activity is never finished, so the screen
 * is printed exactly as the first settle leaves it.
 */
package launch;

import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.minolor.xmleditor.ui.EditorActivity;
import com.minolor.xmleditor.ui.Screen;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program in Robolectric, the host here: builds EditorActivity, hands it the file given
 * by -Dfile as an ACTION_VIEW intent, brings it to RESUMED and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

  @Test
  public void launch() {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    // A missing or empty property keeps the plain MAIN intent with no file.
    String path = System.getProperty("file", "");
    if (!path.isEmpty()) {
      // getAbsoluteFile resolves a relative path against the JVM's working directory, since
      // Uri.fromFile needs a full path to form a file: URI.
      intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path).getAbsoluteFile()));
    }
    Screen.track();
    EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    Screen.settle();
    System.out.println("Title: " + activity.getSupportActionBar().getTitle());
    System.out.println("Menu: " + String.join(", ", Screen.menuItems(activity)));
    System.out.println("Drawer folder: " + Screen.drawerFolder(activity));
    for (String entry : Screen.drawerEntries(activity)) {
      System.out.println("  " + entry);
    }
    System.out.println("Editor lines:");
    for (String line : Screen.editorLines(activity)) {
      System.out.println("  " + line);
    }
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // Fragments with no dialog yet, or whose dialog is not showing, are skipped.
      if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
          && ((DialogFragment) fragment).getDialog().isShowing()) {
        System.out.println("Dialog: " + fragment.getTag() + " " + describe(((DialogFragment) fragment).getDialog()));
      }
    }
  }

  private static String describe(Dialog dialog) {
    if (dialog instanceof android.app.AlertDialog) {
      // Robolectric's shadow keeps the title and message that were given to the AlertDialog, which
      // the platform class has no getters for.
      org.robolectric.shadows.ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog);
      return "\"" + shadow.getTitle() + "\" " + shadow.getMessage();
    }
    // Other dialog types only print their default string.
    return dialog.toString();
  }
}
