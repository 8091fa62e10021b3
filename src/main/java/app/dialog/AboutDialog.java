/*
 * Builds an about box with three parts. The title is the bold app name followed by the version
 * name and code. The message is a description text read from assets, followed by the Android
 * release. The neutral button opens a web page. onCreateDialog picks the asset by locale language,
 * reads it with readAssetText and hands the text to buildDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;

import androidx.fragment.app.DialogFragment;

import app.res.ResDrawables;
import app.res.ResStrings;
import app.fb22.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AboutDialog extends DialogFragment {

	private AlertDialog.Builder buildDialog(Context context, String text) {

		return new AlertDialog.Builder(context)
				.setTitle(getAppVersionText(context))
				.setMessage(text + " " + Build.VERSION.RELEASE)
				.setIcon(ResDrawables.dialog_icon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, AboutDialog::onOkClicked)
				.setNeutralButton(ResStrings.website, (dialog, which) -> onOpenWebsiteClicked(context, dialog, which));
	}

	/**
	 * From Nougat on, the configuration holds a locale list and the first entry is used. Older
	 * releases expose a single locale field.
	 */
	private Locale getCurrentLocale() {
		if (AppUtils.isNougatOrLater()) {
			return getResources().getConfiguration().getLocales().get(0);
		}
		return getResources().getConfiguration().locale;
	}

	/**
	 * Reads the asset with one read call into a buffer sized by available(). If opening or reading
	 * fails, or no bytes are read, the empty string is returned.
	 */
	private String readAssetText(Context context, String fileName) {

		InputStream is = null;
		String text = "";
		try {
			is = context.getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			if (is.read(buffer) > 0) {
				text = new String(buffer);
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return text;
	}

	private Spanned getAppVersionText(Context context) {

		PackageInfo info = null;
		String version = "";

		// If the package lookup throws, version stays empty and the title shows only the bold app
		// name.
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			version = info.versionName + " (" + info.versionCode + ")";
		} catch (Exception ignored) {
		}

		return AppUtils.fromHtml("<b>" + context.getText(ResStrings.app_name) + "</b> " + version);
	}

	private static void onOkClicked(DialogInterface dialog, int which) {

		dialog.dismiss();
	}

	private void onOpenWebsiteClicked(Context context, DialogInterface dialog, int which) {

		openWebsite(context);
	}

	private void openWebsite(Context context) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start from a Context that is not an activity. A missing handler
		// or any other start failure is swallowed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("https://developer-site.example/home/"));

		try {
			context.startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Context context = getContext();

		AlertDialog.Builder builder;

		if (context != null) {

			// Example: language "ru" selects the Russian description. Any code containing "tr"
			// selects the Turkish one, and every other language keeps the English default.
			String language = getCurrentLocale().getLanguage();

			String assetName = "xml_editor_description_en.txt";

			if (language.equals("ru") ||
					language.equals("ru_RU")) {
				assetName = "xml_editor_description_ru.txt";
			} else if (language.contains("tr")) {
				assetName = "xml_editor_description_tr.txt";
			}

			String description = readAssetText(context, assetName);

			builder = buildDialog(context, description);
		} else {
			builder = new AlertDialog.Builder(null);
		}

		return builder.create();
	}
}
