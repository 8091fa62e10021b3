/*
 * Converts a content or file Uri into a filesystem path string and returns "" when none is found.
 * Document URIs from the external-storage provider give a path at once. Download and media
 * document URIs are first rewritten into a query on the downloads or MediaStore table. Any content
 * URI is then asked for its "_data" column, while a file URI gives its own path.
 */
package app.fb22;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public abstract class UriPaths
{
    /**
     * Example: external-storage document id "primary:Documents/a.xml" yields the storage root +
     * "/Documents/a.xml". The part before ':' is not used.
     */
    public static String getPath(Context context, Uri uri)
    {
        String selection = null, filePath = "";

        String[] selectionArgs = null;

        Cursor cursor = null;

        if (isKitKatOrLater() && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri))
        {
            if (isExternalStorageDocument(uri))
            {
                String docId = DocumentsContract.getDocumentId(uri);

                // A limit of -1 keeps the empty part after ':' of the storage root itself.
                String[] split = docId.split(":", -1);

                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            else if (isDownloadsDocument(uri))
            {
                try
                {
                    String id = DocumentsContract.getDocumentId(uri);

                    // A numeric id is appended to the public downloads URI. If the id does not
                    // parse as a long, the exception is caught and the original document URI is
                    // queried.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                }
                catch (Exception ex)
                {
                }
            }
            else if (isMediaDocument(uri))
            {
                String docId = DocumentsContract.getDocumentId(uri);

                // Media ids look like "image:42": the type picks the MediaStore table, and the
                // number filters it through the _id selection. For another type the document URI
                // itself is queried with that selection.
                String[] split = docId.split(":");

                String type = split[0];

                if ("image".equals(type))
                {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type))
                {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type))
                {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";

                selectionArgs = new String[]{split[1]};
            }
        }

        if (uri != null)
        {
            if ("content".equalsIgnoreCase(uri.getScheme()))
            {
                String[] projection = {"_data"};

                try
                {
                    // Only the first row's "_data" value is read. On any exception the cursor is
                    // closed and the path stays "".
                    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

                    if (cursor != null)
                    {
                        int column_index = cursor.getColumnIndexOrThrow("_data");

                        if (cursor.moveToFirst())
                        {
                            filePath = cursor.getString(column_index);
                        }

                        cursor.close();
                    }
                }
                catch (Exception e)
                {
                    if (cursor != null) cursor.close();
                }
            }
            else if ("file".equalsIgnoreCase(uri.getScheme()))
            {
                filePath = uri.getPath();
            }
        }

        return filePath;
    }

    public static boolean isKitKatOrLater()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    public static boolean isDownloadsDocument(Uri uri)
    {
        return("com.android.providers.downloads.documents".equals(uri.getAuthority()));
    }

    public static boolean isExternalStorageDocument(Uri uri)
    {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri)
    {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
