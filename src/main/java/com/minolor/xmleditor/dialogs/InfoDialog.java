/*
 * Shows an About dialog whose message comes from a localized text asset and whose title is the
 * bold app name followed by the version name and code. The message asset is chosen from the
 * current configuration locale: Russian, Turkish, or English otherwise. The Android release string
 * is appended to the message. An OK button closes the dialog, and a neutral button opens a fixed
 * website in a browser.
 */
package com.minolor.xmleditor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;

import androidx.fragment.app.DialogFragment;

import com.minolor.xmleditor.AppUtils;
import com.minolor.xmleditor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class InfoDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if(context != null){
            // The language comes from getLocale, so it reflects the resource configuration rather
            // than any in-app setting. Any language code containing "tr" selects the Turkish text.
            String language = getLocale().getLanguage();
            boolean isRu = language.equals("ru") || language.equals("ru_RU");
            boolean isTr = language.contains("tr");
            String message = isRu ? getTextFromAssets(context, "xml_editor_description_ru.txt") :
                            isTr ? getTextFromAssets(context, "xml_editor_description_tr.txt") : getTextFromAssets(context, "xml_editor_description_en.txt");
            return getDialogBuilder(context, message).create();
        }else{
            return new AlertDialog.Builder(null).create();
        }
    }

    @SuppressWarnings("deprecation")
    private Locale getLocale(){
        // When AppUtils.hasN() is true, this takes the first entry of the configuration's locale
        // list. Otherwise it reads the deprecated single locale field.
        return AppUtils.hasN() ?
                getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
    }

    /**
     * Returns an empty string when the asset cannot be opened or read, or when nothing is read.
     */
    private String getTextFromAssets(Context context, String filePath){
        String text = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(filePath);
            // Sizes the buffer from available() and fills it in one read call.
            byte[] buffer = new byte[inputStream.available()];
            if (inputStream.read(buffer) > 0) {
                // Decodes the bytes with the platform default charset.
                text = new String(buffer);
            }
        } catch (IOException ignore) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {

                }
            }
        }
        return text;
    }

    private AlertDialog.Builder getDialogBuilder(final Context context, String message){
        return new AlertDialog.Builder(context)
                .setTitle(getVersion(context))
                .setMessage(message + " " + Build.VERSION.RELEASE)
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setNeutralButton(R.string.author_website, ((dialog, which) -> openSite(context)));

    }

    private Spanned getVersion(final Context context){
        String versionName = "";
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            versionName = manager.versionName + " (" + manager.versionCode + ")";
        } catch (Exception ignore) {}
        String appName = context.getText(R.string.app_name).toString();
        return AppUtils.fromHtml("<b>"+appName+"</b> "+versionName);
    }

    private void openSite(final Context context){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows the start from a context that may not be an activity.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse("https://developer-site.example/home/"));
        try {
            context.startActivity(browserIntent);
        }catch (Exception ignore){}
    }

}
