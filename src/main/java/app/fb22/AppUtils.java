/*
 * Static helpers for the app's Android screens: sharing a file, showing snackbars and HTML text,
 * building version strings, listing charsets, locating storage folders, reading assets, making
 * timestamps and handling the storage permission. Most methods return at once, or return null,
 * empty or -1, when given null. splitLines runs a line through splitByDelimiter, then chunkWords,
 * then splitLongStrings, each splitting only lines longer than 4096 characters.
 * requestStoragePermission and requestPermission ask for the single permission held in
 * storagePermissions with request code 77. checkPermissionGranted then reads the answer.
 */
package app.fb22;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;

import app.dialog.FinishActivityDialog;
import app.dialog.ExitConfirmDialog;
import app.res.ResStrings;

public abstract class AppUtils
{
   /**
    * One-element array, so index 0 is the permission both checked and requested.
    */
   private static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

   public static void shareFile(Context context, File file)
   {
      if (context == null || file == null)
      {
         return;
      }

      // NEW_TASK allows a non-activity context to start the activity. READ_URI_PERMISSION lets the
      // receiving app open the content URI without file access of its own.
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      sendIntent.setType("text/*");

      try
      {
         // Any exception here, for example when the file lies outside the provider's configured
         // paths, ends the method with nothing shared.
         Uri uri = FileProvider.getUriForFile(context, "com.example.xmleditor.provider", file);
         sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

         // When no app accepts the intent nothing is started, which avoids an
         // ActivityNotFoundException.
         if (sendIntent.resolveActivity(context.getPackageManager()) != null)
         {
            Intent chooser = Intent.createChooser(sendIntent, context.getText(ResStrings.shareChooserTitle));
            // Needed because the context may not be an activity: the chooser is what starts here.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
         }
      }
      catch (Exception ex)
      {
      }
   }

   public static void disableDrawingCache(View view)
   {
      if (view == null)
      {
         return;
      }

      // The drawing-cache call is only made on API levels before 28 (Pie); on later levels the
      // view is left as it is.
      if (isBeforePie())
      {
         view.setDrawingCacheEnabled(false);
      }
   }

   public static void showSnackbar(View view, CharSequence s, boolean longTime)
   {
      final int SHORT_TIME = 1500;

      final int LONG_TIME = 3000;

      if (view != null)
      {
         // The duration is passed to Snackbar in milliseconds, 1500 for a short message and 3000
         // for a long one.
         int actionTime = (!longTime) ? SHORT_TIME : LONG_TIME;

         Snackbar snackbar = Snackbar.make(view, s, actionTime);

         // Clears any action button, so the snackbar only shows the text.
         snackbar.setAction(null, null);

         snackbar.show();
      }
   }

   public static Spanned fromHtml(String html)
   {
      if (html == null)
      {
         // return an empty spannable if the html is null
         return new SpannableString("");
      }
      else if (isNougatOrLater())
      {
         return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
      }
      else
      {
         return Html.fromHtml(html);
      }
   }

   /**
    * Returns the app name, a space, the version name and the version code in brackets, for example
    * "Name 1.2 (12)". If the package lookup fails, it returns the bare app name. It returns null
    * for a null context.
    */
   public static String getVersionText(Context context)
   {
      if (context != null)
      {
         String text = context.getString(ResStrings.appName);

         try
         {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String version = pInfo.versionName;
            int versionNumber = pInfo.versionCode;

            text = text + " " + version;
            text = text + " (" + versionNumber + ")";
         }
         catch (PackageManager.NameNotFoundException e)
         {
         }

         return text;
      }

      return null;
   }

   /**
    * Like getVersionText but with the name in bold and no version code, for example "<b>Name</b>
    * 1.2", parsed through fromHtml.
    */
   public static Spanned getVersionHtml(Context context)
   {
      if (context != null)
      {
         String text = context.getString(ResStrings.appName);

         text = "<b>" + text + "</b>";

         try
         {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String version = pInfo.versionName;

            text += " " + version;
         }
         catch (PackageManager.NameNotFoundException e)
         {
         }

         return fromHtml(text);
      }

      return null;
   }

   /**
    * Fills the submenu of item with one entry per usable charset and does nothing if the item has
    * no submenu.
    */
   public static void populateCharsetMenu(MenuItem item)
   {
      if (item == null)
      {
         return;
      }

      SubMenu subMenu = item.getSubMenu();

      if (subMenu == null)
      {
         return;
      }

      SortedMap<String, Charset> map = Charset.availableCharsets();

      // Entries from an earlier call are removed, so calling again does not duplicate them.
      if (subMenu.size() > 0)
      {
         subMenu.clear();
      }

      if (map != null)
      {
         int counter = 0;

         for (SortedMap.Entry<String, Charset> entry : map.entrySet())
         {
            Charset cs = entry.getValue();

            // A charset is kept only if it can encode, is supported by name and is registered;
            // getCharsetNames uses the same test.
            if (cs.canEncode() && Charset.isSupported(cs.name()) && cs.isRegistered())
            {
               // Each entry gets group 2, the parent item's id and increasing order, so the menu
               // keeps the alphabetical order of availableCharsets.
               MenuItem mi = subMenu.add(2, item.getItemId(), counter++, cs.displayName());

               // The canonical charset name goes in as the intent action, so the item carries the
               // chosen charset.
               mi.setIntent(new Intent(cs.name()));
            }
         }
      }
   }

   /**
    * Returns two parallel arrays: [0] holds display names and [1] holds canonical names, both in
    * the same index order.
    */
   public static String[][] getCharsetNames()
   {
      SortedMap<String, Charset> map = Charset.availableCharsets();

      List<String> displayNames = new ArrayList<String>();
      List<String> csNames = new ArrayList<String>();

      if (map != null)
      {
         for (SortedMap.Entry<String, Charset> entry : map.entrySet())
         {
            Charset cs = entry.getValue();

            if (cs.canEncode() && Charset.isSupported(cs.name()) && cs.isRegistered())
            {
               displayNames.add(cs.displayName());
               csNames.add(cs.name());
            }
         }
      }

      return(new String[][]{ displayNames.toArray(new String[0]), csNames.toArray(new String[0]) });
   }

   /**
    * Expects canonical names, such as element [1] of getCharsetNames. It returns the index of the
    * JVM default charset, or -1 if the array is null or lacks it.
    */
   public static int indexOfDefaultCharset(String[] names)
   {
      if (names != null)
      {
         String charsetName = Charset.defaultCharset().name();

         for (int i = 0; i < names.length; ++i)
         {
            // Matching is exact and case-sensitive, and a null element would throw here.
            if (names[i].equals(charsetName))
            {
               return(i);
            }
         }
      }

      return(-1);
   }

   /**
    * Returns the named folder inside the public Documents folder, creating both as needed. The
    * mkdirs results are not checked, so the folder may still be missing.
    */
   public static File getDocumentsDir(String dirName)
   {
      File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

      if (!dir.exists())
      {
         dir.mkdirs();
      }

      File file = new File(dir, dirName);

      if (!file.exists())
      {
         file.mkdirs();
      }

      return(file);
   }

   public static String getExternalStoragePath()
   {
      File rootDir = getExternalStorageDir();

      return(rootDir.getAbsolutePath());
   }

   public static File getExternalSubDir(String dirName)
   {
      File rootDir = getExternalStorageDir();

      File file = new File(rootDir, dirName);

      if (!file.exists())
      {
         file.mkdirs();
      }

      return(file);
   }

   @SuppressWarnings("deprecation")
   public static File getExternalStorageDir()
   {
      File file = Environment.getExternalStorageDirectory();

      return(file);
   }

   /**
    * Reads the "starting_app_counter" int and yields 0 when prefs is null or the key is absent.
    */
   public static int getAppStartCount(SharedPreferences prefs)
   {
      return ((prefs != null) ? prefs.getInt("starting_app_counter", 0) : 0);
   }

   /**
    * Hard cap: any string over 4096 characters is cut into fixed 4096-character pieces, with the
    * last piece shorter.
    */
   private static String[] splitLongStrings(String[] lines)
   {
      final int MAX_SIZE = 4096;

      List<String> tmpList = new ArrayList<String>();

      for (String s : lines)
      {
         if (s.length() > MAX_SIZE)
         {
            // Ceiling division, for example a 10000-character string gives (10000 + 4095) / 4096 =
            // 3 pieces: 4096, 4096 and 1808 characters.
            int count = (s.length() + MAX_SIZE - 1) / MAX_SIZE;

            for (int i = 0; i < count; ++i)
            {
               int end = (i + 1) * MAX_SIZE;
               end = (end > s.length()) ? s.length() : end;

               tmpList.add(s.substring(i * MAX_SIZE, end));
            }
         }
         else
         {
            tmpList.add(s);
         }
      }

      return tmpList.toArray(new String[0]);
   }

   /**
    * Returns null for null input. Without checkLength it only splits at newlines; "a\n\nb\n" gives
    * "a", "", "b" and "".
    */
   public static String[] splitLines(String s, boolean checkLength)
   {
      if (s == null)
      {
         return null;
      }

      // -1 for keeping all trailing breaks
      String[] lines = s.split("[\\n]", -1);

      if (checkLength)
      {
         // Lines over 4096 characters are split first at '<', then at whitespace into chunks, and
         // finally by length. So with checkLength, every returned string has at most 4096
         // characters.
         lines = splitByDelimiter(lines, "<");

         lines = chunkWords(lines);

         return splitLongStrings(lines);
      }

      return lines;
   }

   /**
    * Only lines longer than 4096 characters are split. Each piece after the first gets the
    * delimiter back at its front, so "a<b<c" becomes "a", "<b", "<c".
    */
   private static String[] splitByDelimiter(String[] lines, String delim)
   {
      final int MAX_SIZE = 4096;

      List<String> tmpList = new ArrayList<String>();

      for (String s : lines)
      {
         if (s.length() > MAX_SIZE)
         {
            String[] tmp = s.split(delim, -1);

            for (int i = 0; i < tmp.length; ++i)
            {
               // A line starting with the delimiter splits with an empty first piece; that piece
               // is dropped by the check below, while the later pieces are never empty because
               // they start with the delimiter.
               s = (i > 0) ? (delim + tmp[i]) : tmp[i];

               if (!s.isEmpty())
               {
                  tmpList.add(s);
               }
            }
         }
         else
         {
            tmpList.add(s);
         }
      }

      return tmpList.toArray(new String[0]);
   }

   /**
    * Returns the whole asset decoded with the platform default charset. The result is "" if the
    * asset cannot be opened or read, or is empty.
    */
   public static String readAsset(Context context, String filename)
   {
      String text = "";

      try (InputStream in = context.getAssets().open(filename))
      {
         // The buffer is sized from available() and filled by a single read call.
         byte[] buffer = new byte[in.available()];

         if (in.read(buffer) > 0)
         {
            text = new String(buffer);
         }
      }
      catch (IOException e)
      {
      }

      return text;
   }

   /**
    * Builds text shaped as year-month-day_HH_MM_S_, with two-digit hour and minute. Seconds are
    * not zero-padded, and the text always ends in an underscore.
    */
   public static String getTimestamp()
   {
      Calendar c = Calendar.getInstance();

      StringBuilder sb = new StringBuilder();

      sb.append(String.format("%tF", c));
      sb.append("_");
      sb.append(String.format("%tH", c));
      sb.append("_");
      sb.append(String.format("%tM", c));
      sb.append("_");
      sb.append(c.get(Calendar.SECOND));
      sb.append("_");

      return sb.toString();
   }

   /**
    * Joins the words of each over-long line with single spaces into chunks. A chunk is closed as
    * soon as it passes 2048 characters, so it holds just over 2048 characters, plus at most one
    * word.
    */
   private static String[] chunkWords(String[] lines)
   {
      final int MAX_SIZE = 4096;
      final int HALF_SIZE = MAX_SIZE / 2;

      List<String> chunks = new ArrayList<String>();

      StringBuilder sb = new StringBuilder();

      for (String s : lines)
      {
         if (s.length() > MAX_SIZE)
         {
            // Splitting at each whitespace character gives empty words for runs of whitespace;
            // these are skipped, so runs shrink to one space.
            String[] tmp = s.split("[\\s]", -1);

            for (String w : tmp)
            {
               if (!w.isEmpty())
               {
                  if (sb.length() > 0)
                  {
                     sb.append(" ");
                  }

                  sb.append(w);
               }

               if (sb.length() > HALF_SIZE)
               {
                  chunks.add(sb.toString());

                  sb = new StringBuilder();
               }
            }

            // The rest of a long line is closed as its own chunk, so no chunk spans two input
            // lines.
            if (sb.length() > 0)
            {
               chunks.add(sb.toString());

               sb = new StringBuilder();
            }
         }
         else
         {
            // Short lines pass through unchanged and keep their place between chunks.
            chunks.add(s);
         }
      }

      return chunks.toArray(new String[0]);
   }

   /**
    * Only acts on API 23 to 29, where runtime permissions apply. Below API 23 it does nothing.
    */
   public static void requestStoragePermission(FragmentActivity activity)
   {
      if (activity == null)
      {
         return;
      }

      // the storage permission is not requested on Android 11 and later
      if (isAndroid11OrLater())
      {
         return;
      }

      if (isMarshmallowOrLater())
      {
         int result = ContextCompat.checkSelfPermission(activity, storagePermissions[0]);

         if (result != PackageManager.PERMISSION_GRANTED)
         {
            // When the user already declined once, a dialog is shown instead of a new request. Any
            // exception from showing the dialog is ignored.
            if (activity.shouldShowRequestPermissionRationale(storagePermissions[0]))
            {
               try
               {
                  ExitConfirmDialog dialog = new ExitConfirmDialog();

                  dialog.show(activity.getSupportFragmentManager(), "permissions_dialog");
               }
               catch (Exception e)
               {
               }
            }
            else
            {
               requestPermission(activity);
            }
         }
      }
   }

   public static boolean isKitKatOrLater()
   {
      return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
   }

   public static boolean isMarshmallowOrLater()
   {
      return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
   }

   public static boolean isNougatOrLater()
   {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
   }

   public static boolean isAndroid11OrLater()
   {
      return(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
   }

   public static boolean isExternalStorageWritable()
   {
      String state = Environment.getExternalStorageState();

      return Environment.MEDIA_MOUNTED.equals(state);
   }

   public static boolean isBeforePie()
   {
      return (Build.VERSION.SDK_INT < Build.VERSION_CODES.P);
   }

   /**
    * Looks only at the first grant result, matching the one-permission request. When it is missing
    * or denied, it shows a dialog with the storage-denied message and returns false.
    */
   public static boolean checkPermissionGranted(FragmentActivity activity, int[] grantResults)
   {
      if (activity == null || grantResults == null)
      {
         return(false);
      }

      boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

      if (!granted)
      {
         try
         {
            FinishActivityDialog dialog = FinishActivityDialog.newInstance(activity.getString(ResStrings.storagePermissionDenied));

            dialog.show(activity.getSupportFragmentManager(), "error_dialog");
         }
         catch (Exception e)
         {
         }
      }

      return(granted);
   }

   public static void requestPermission(FragmentActivity activity)
   {
      if (activity == null)
      {
         return;
      }

      // Request code 77 comes back in the activity's permission-result callback, together with the
      // results that checkPermissionGranted reads.
      ActivityCompat.requestPermissions(activity, storagePermissions, 77);
   }
}
