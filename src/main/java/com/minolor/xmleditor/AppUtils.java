package com.minolor.xmleditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.minolor.xmleditor.dialogs.ErrorDialog;
import com.minolor.xmleditor.dialogs.PermissionsDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class AppUtils {
    private static final String TAG = "App_Utils"; // Main TAG
    private static final String AUTH = "com.minolor.xmleditor.provider"; // Provider authority
    private static final boolean DEBUG = false;

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Serves both as the length that triggers line parsing and as the size of the hard-cut pieces.
     */
    public static final int LONG_LINE_LENGTH = 3072; // Marks long line chars
    /**
     * A words line is emitted once it grows past this length.
     */
    private static final int WORDS_LINE_LENGTH = 1024; // Line length after parsing
    public static final int PERMISSIONS_REQUEST = 77; // Permission request code

    public static final String APP_FOLDER_NAME = "XML Editor";

    private static final int DARK_COLOR = 0xff333333; // Text/shapes color
    private static final int PRESSED_COLOR = 0xffd0d0d0; // Back color pressed
    private static final String FRAGMENT_DIALOG = "error_dialog"; // Error fragment
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED; // 0

    public static final String START_APP_COUNTER = "start_app_counter"; // # of app starts

    // Check if we can read/write to external storage
    public static boolean isReadWrite() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageWriteable =
                Environment.MEDIA_MOUNTED.equals(state); // Read/Write
        boolean mExternalStorageAvailable =
                mExternalStorageWriteable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        // True only when the state is MEDIA_MOUNTED; read-only media gives false.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    // Check is external storage available
    public static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageWriteable =
                (Environment.MEDIA_MOUNTED.equals(state) ||
                        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
        boolean mExternalStorageAvailable =
                mExternalStorageWriteable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        // True for both mounted and read-only media.
        return mExternalStorageAvailable || mExternalStorageWriteable;
    }

    // Get external storage directory
    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    // Get external storage path
    public static String getExtStorageAbsPath() {
        return getExternalStorageDir().getAbsolutePath();
    }

    // Get desired folder in external storage, create if not exists
    public static File getExternalFolder(String folder) {
        File file = new File(getExternalStorageDir(), folder);
        // The result of mkdirs is not checked, so the returned folder may not exist.
        if (!file.exists()) file.mkdirs();
        return file;
    }

    // Get # of app starts
    public static int getStartCounter(SharedPreferences preferences) {
        // 0 when preferences are null or the counter was never stored.
        return preferences == null ? 0 : preferences.getInt(START_APP_COUNTER, 0);
    }

    // Check and get write external permission if needed
    public static void getWritePermission(FragmentActivity activity) {
        if (activity == null) return;
        // Below API 23 the permission is granted at install, so nothing is asked.
        if (hasM()) {
            int result = ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]);
            boolean hasPermission = result == GRANTED;
            if (!hasPermission) {
                // When a rationale is due, only the explanation dialog is shown, and the request
                // is left to it. Otherwise the system request is made at once, and its answer
                // comes back with PERMISSIONS_REQUEST.
                if (activity.shouldShowRequestPermissionRationale(PERMISSIONS[0])) {
                    try {
                        // show() can throw once the activity state is saved, so the failure is
                        // swallowed.
                        new PermissionsDialog().show(activity.getSupportFragmentManager(),
                                FRAGMENT_DIALOG);
                    } catch (Exception e) {
                        // Dialog could not be shown
                    }
                } else { // Request write external permission
                    reqPermissions(activity);
                }
            }
        }
    }

    // Request external write permission
    public static void reqPermissions(FragmentActivity activity) {
        if (activity == null) return;
        ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSIONS_REQUEST);
    }

    // Parse results to get permissions
    public static boolean parseResult(FragmentActivity activity, int[] grantedResult) {
        boolean hasPermission = false;
        if (activity == null) return hasPermission;
        if (grantedResult != null) {
            // Only the first result is checked, which matches the single entry in PERMISSIONS. A
            // null array returns false without a dialog, while an empty array shows the error
            // dialog.
            if (grantedResult.length > 0 && grantedResult[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
            if (!hasPermission) {
                try {
                    ErrorDialog.newInstance(activity.getString(R.string.permission_request))
                            .show(activity.getSupportFragmentManager(), FRAGMENT_DIALOG);
                } catch (Exception e) {
                    // Dialog could not be shown
                }
            }
        }
        return hasPermission;
    }

    // Show info message
    public static void showSnack(View view, CharSequence msg, boolean longMsg) {
        // Custom durations in milliseconds instead of the Snackbar LENGTH constants.
        if (view != null) Snackbar.make(view, msg, longMsg ? 3000 : 1500)
                .setAction(null, null).show();
    }

    // Get date string like: 2018-06-15_09_24_16_
    public static String getUniqueDateString() {
        Calendar c = Calendar.getInstance();
        return String.format("%tF", c) // Also %tT for secs, min, hours
                + "_" + String.format("%tH", c)
                + "_" + String.format("%tM", c)
                + "_" + c.get(Calendar.SECOND)
                + "_";
    }

    // Save text to file
    public static boolean saveTextToFile(File file, String code) {
        OutputStream out = null;
        boolean result = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // The bytes use the platform default charset, not the encoding the file was read with.
            // A null code is caught and returns false.
            out.write(code.getBytes());
            result = true;
        } catch (Exception e) {
            // Writing error, result stays false
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                // Ignore close error
            }
        }
        return result;
    }

    // Get string array from file, line by line; falls back to root access if reading fails
    public static String[] getTextFromFile(File file, String encoding, boolean checkRoot) {
        BufferedInputStream in = null;
        String[] lines = null;
        if (file != null && file.exists()) {
            String result = "";
            lines = new String[0];
            // The whole file is read into one buffer sized by its length cast to int.
            byte[] buffer = new byte[(int) file.length()];
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                // An empty file leaves lines as an empty array, not null. Null is returned only
                // when the file is missing or when both the direct read and the RootAccess read
                // fail.
                if (in.read(buffer) > 0) {
                    result = new String(buffer, encoding);
                    lines = AppUtils.getStringArray(result, checkRoot);
                }
            } catch (Exception e) {
                lines = null;
                try {
                    // If the direct read throws, the same path is read again through RootAccess
                    // and parsed the same way.
                    result = RootAccess.getFile(file.getAbsolutePath());
                    lines = AppUtils.getStringArray(result, checkRoot);
                } catch (Exception err) {
                    // Root is not available
                }
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    // Ignore close error
                }
            }
        }
        return lines;
    }

    // Gets string array from string, line by line or by parsing lines
    public static String[] getStringArray(String data, boolean checkRoot) {
        if (data == null) return null;
        // A limit of -1 keeps trailing empty strings, so text ending in '\n' yields a final empty
        // line. A '\r' stays at the end of its line.
        String[] lines = data.split("[\\n]", -1); // Splits lines by '\n' symbol
        // The order matters. Long lines are first broken before each '<', then lines still over
        // LONG_LINE_LENGTH are rewrapped by words, and only what remains too long is hard cut.
        // Short lines pass through all three steps unchanged.
        if (checkRoot)
            lines = AppUtils.getStrMaxLinesArray(
                    AppUtils.getWordsLinesArray(getTaggedLines(lines, "<")));
        return lines;
    }

    // Parse long lines to words lines
    private static String[] getWordsLinesArray(String[] strings) {
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String str : strings) {
            if (str.length() > LONG_LINE_LENGTH) {
                String[] words = str.split("[\\s]", -1);
                for (String w : words) {
                    // Empty words from runs of whitespace are dropped, and any whitespace between
                    // words becomes a single space, so tabs and repeated spaces inside long lines
                    // are not kept.
                    if (w.length() > 0) sb.append(sb.length() > 0 ? " " : "").append(w);
                    // The line is flushed only after it passes WORDS_LINE_LENGTH, so a piece is
                    // just over 1024 chars and ends on a whole word. A single word longer than
                    // LONG_LINE_LENGTH still comes out whole and is cut later by
                    // getStrMaxLinesArray.
                    if (sb.length() > WORDS_LINE_LENGTH) {
                        list.add(sb.toString());
                        sb = new StringBuilder();
                    }
                }
                if (sb.length() > 0) {
                    list.add(sb.toString());
                    sb = new StringBuilder();
                }
            } else list.add(str);
        }
        return list.toArray(new String[0]);
    }

    // Break long strings to pieces
    private static String[] getStrMaxLinesArray(String[] strings) {
        List<String> list = new ArrayList<>();
        for (String str : strings) {
            if (str.length() > LONG_LINE_LENGTH) { // Split strings to pieces with max symbols
                // Cuts a line into fixed pieces of LONG_LINE_LENGTH chars with a shorter last
                // piece. For example, 7000 chars give 3 pieces: 0-3072, 3072-6144 and 6144-7000,
                // and 6144 chars give 2.
                int totalParts = (str.length() + LONG_LINE_LENGTH - 1) / LONG_LINE_LENGTH;
                for (int i = 0; i < totalParts; i++) {
                    int lineEnd = (i + 1) * LONG_LINE_LENGTH;
                    list.add(str.substring(i * LONG_LINE_LENGTH,
                            lineEnd > str.length() ? str.length() : lineEnd));
                }
            } else list.add(str);
        }
        return list.toArray(new String[0]);
    }

    // Parse long lines by tag
    private static String[] getTaggedLines(String[] lines, String tag) {
        List<String> list = new ArrayList<>();
        for (String line : lines) {
            if (line.length() > LONG_LINE_LENGTH) { // Long lines parsing by char
                String[] parts = line.split(tag, -1);
                for (int i = 0; i < parts.length; i++) {
                    // The tag is put back in front of every part after the first, and an empty
                    // first part is skipped. For example, "a<b<c" becomes "a", "<b", "<c", and
                    // "<b<c" becomes "<b", "<c". The tag is used as a regex by split.
                    if (i > 0) list.add(tag + parts[i]);
                    else if (parts[i].length() > 0) list.add(parts[i]);
                }
            } else list.add(line);
        }
        return list.toArray(new String[0]);
    }

    // Get current data encoding
    public static String getReaderEncoding(File file) {
        String encoding = "";
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file));
            // The reader is built without a charset, so this is the default charset's name, not
            // one detected from the file. It is empty only when the file cannot be opened.
            encoding = reader.getEncoding();
        } catch (FileNotFoundException exc) {
            // No file, empty encoding
        } finally { // Close resources
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                // Ignore close error
            }
        }
        return encoding;
    }

    // Get output decoded symbols data
    public static CharBuffer decode(byte[] bytes, Charset cs) {
        CharsetDecoder decoder = cs.newDecoder();
        ByteBuffer bb = ByteBuffer.wrap(bytes); // Decode
        try {
            // The decoder reports malformed input instead of replacing it, so bad bytes give null
            // rather than a partly decoded buffer.
            return decoder.decode(bb);
        } catch (CharacterCodingException e) {
            return null;
        } finally {
            bb.clear();
        }
    }

    // Get output encoded data
    public static ByteBuffer encode(String data, String encoding) {
        // An unknown or unsupported encoding name throws here, because only
        // CharacterCodingException is caught below.
        Charset cs2 = Charset.forName(encoding);
        CharsetEncoder encoder = cs2.newEncoder();
        // The string is first turned into default-charset bytes and decoded back, then encoded
        // into the target charset. Null is returned if either step meets chars it cannot map.
        CharBuffer cb = decode(data.getBytes(), Charset.defaultCharset()); // Encode
        if (cb != null) {
            try {
                return encoder.encode(cb);
            } catch (CharacterCodingException e) {
                return null;
            } finally {
                cb.clear();
            }
        } else {
            return null;
        }
    }

    // Get temp file
    public static File getTempFile(Context context, String url) {
        File file = null;
        if (context != null && url != null) {
            try {
                // The name starts with the last path segment of the url and gets a random part and
                // the default ".tmp" suffix. "_tmp" keeps the prefix at the three characters or
                // more that createTempFile needs, also for a url with no path segment.
                file = File.createTempFile(Uri.parse(url).getLastPathSegment() + "_tmp",
                        null, context.getCacheDir());
            } catch (IOException e) {
                // Temp file not created
            }
        }
        return file;
    }

    // Send xml code to external app
    public static void sendFileContent(Context context, File file) {
        if (context != null && file != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // A new task is needed when the context is not an Activity, and the read grant lets
            // the chosen app open the content Uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("text/*");
            try { // Send by Uri
                intent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context, AUTH, file));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(intent,
                            context.getText(R.string.send_file)));
                }
            } catch (Exception e) {
                // Sending failed
            }
        }
    }

    // Make submenu with charsets
    public static SortedMap<String, Charset> getCharsets(MenuItem mItem) {
        SortedMap<String, Charset> charsets = Charset.availableCharsets();
        if (mItem == null) return charsets;
        SubMenu charsetMenu = mItem.getSubMenu();
        if (charsetMenu == null) return charsets;
        if (charsetMenu.size() > 0) charsetMenu.clear(); // Remove old menu items, if any
        if (charsets != null) {
            int pos = 0;
            for (Map.Entry<String, Charset> entry : charsets.entrySet()) {
                Charset value = entry.getValue();
                boolean supported = value.canEncode(); // Encode/Decode
                supported = (supported && Charset.isSupported(value.name())); // Is supported
                supported = (supported && value.isRegistered()); // Register in IANA
                if (supported) {
                    MenuItem subMenu = charsetMenu.add(2, mItem.getItemId(), pos,
                            value.displayName());
                    // Every charset item shares mItem's id and group 2. The charset name is
                    // carried only as the Intent action, so a click handler must read it from
                    // getIntent().getAction().
                    subMenu.setIntent(new Intent(value.name())); // Setup charset name
                    pos++;
                }
            }
        }
        // The full available map is returned, including charsets that were filtered out of the
        // menu.
        return charsets;
    }

    // Get charsets names and display names arrays
    public static String[][] getCharsetsArray() {
        SortedMap<String, Charset> charsets = Charset.availableCharsets();
        List<String> names = new ArrayList<>();
        List<String> disps = new ArrayList<>();
        if (charsets != null) {
            for (Map.Entry<String, Charset> entry : charsets.entrySet()) {
                Charset value = entry.getValue();
                boolean supported = value.canEncode(); // Encode/Decode
                supported = (supported && Charset.isSupported(value.name())); // Is supported
                supported = (supported && value.isRegistered()); // Register in IANA
                if (supported) {
                    disps.add(value.displayName());
                    names.add(value.name());
                }
            }
        }
        // Index 0 holds display names and index 1 holds charset names, and both lists are in the
        // same order. Pass index 1 to getDefaultCharsetIndex.
        return new String[][] {disps.toArray(new String[0]), names.toArray(new String[0])};
    }

    // Get System default encoding
    public static int getDefaultCharsetIndex(String[] names) {
        if (names != null) {
            String defName = Charset.defaultCharset().name();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(defName)) return i;
            }
        }
        // -1 means names is null or the default charset was filtered out of the list.
        return -1;
    }

    // Draw document with corner
    public static Drawable getPageDrawable(Resources res, int size) {
        Drawable back = new ColorDrawable(PRESSED_COLOR);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        back.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        back.draw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(DARK_COLOR);

        Path path = new Path();
        path.moveTo(0, 0);
        // This traces a page with its top-right corner cut off. For example, size 100 gives (0,0),
        // (70,0), (100,30), (100,100), (0,100), so the pressed color shows only in the cut
        // triangle.
        path.lineTo(0.7f*size, 0);
        path.lineTo(size, 0.3f*size);
        path.lineTo(size, size);
        path.lineTo(0, size);
        path.close();
        canvas.drawPath(path, paint);

        return new BitmapDrawable(res, bitmap);
    }

    // Set shape to view background based on Android API version
    @SuppressWarnings( "deprecation" )
    public static void setDrawable(View view, Drawable shape) {
        if (view == null) return;
        // setBackground exists only from API 16.
        if (hasJellyBean()) view.setBackground(shape);
        else view.setBackgroundDrawable(shape);
    }

    // Get text file from assets
    public static String getTextFromAssets(Context context, String fileName) {
        InputStream inputStream = null;
        String data = "";
        try {
            inputStream = context.getAssets().open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            if (inputStream.read(buffer) > 0) {
                data = new String(buffer);
            }
        } catch (IOException ex) {
            // Asset not readable, empty text
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                // Ignore close error
            }
        }
        return data;
    }

    // Get app title + version
    public static Spanned getAppVersion(Context context) {
        if (context != null) {
            String appTitle = "<b>" + context.getString(R.string.app_name) + "</b>";
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                appTitle += (" " + pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // Title without version
            }
            return AppUtils.fromHtml(appTitle);
        }
        return null;
    }

    // Get app title + version
    public static String getAppVer(Context context) {
        if (context != null) {
            String appTitle = context.getString(R.string.app_name);
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                int code = pi.versionCode; // Build version
                appTitle += (" " + pi.versionName + " (" + code + ")");
            } catch (PackageManager.NameNotFoundException e) {
                // Title without version
            }
            return appTitle;
        }
        return null;
    }

    // Convert string with html tags to Html markup - for API 24+ and older
    @SuppressWarnings( "deprecation" )
    public static Spanned fromHtml(String html) {
        // Never returns null, so callers can set the result on a view directly.
        if (html == null) return new SpannableString("");
        if (hasN()) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else return Html.fromHtml(html);
    }

    // Check if API is N/higher
    public static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N; // 24
    }

    // Check if API is Marshmallow/higher
    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M; // 23
    }

    // Check if API is KitKat or higher
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; // 19
    }

    // Check if API is jelly or higher
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN; // 16
    }

}
