/*
 * Builds a save-as dialog with a folder button, a file name field and a charset spinner, and
 * reports the user's choice to the hosting activity, which must implement OnSaveActionListener.
 * The chosen folder comes back from a child SelectFolderDialog through onFolderSelect. The charset
 * name in encoding follows the spinner, and its position is stored in shared preferences for the
 * next dialog. Save passes folder plus name and that charset name to onSaveDialogClick, while
 * Cancel and the optional Exit button call their own callbacks.
 */
package com.minolor.xmleditor.saveasdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.minolor.xmleditor.AppUtils;
import com.minolor.xmleditor.R;

import java.io.File;
import java.nio.charset.Charset;

public class ConfirmSaveDialog extends DialogFragment implements
        SelectFolderDialog.OnFolderSelectListener {
	public static final String PREF_SELECTED_ENCODING_POSITION = "save_encoding_position";
	/**
	 * Row 0 holds the labels shown in the spinner and row 1 the charset names, and both rows are
	 * indexed by the same spinner position.
	 */
	private static final String [][] CHARSETS_NAMES = AppUtils.getCharsetsArray();
    private String folder;
    private Button choiceFolder;
    private DialogFragment choiceFolderDialog;
    /**
     * When true the dialog gets an extra Exit button.
     */
    private boolean exit;
    private File mFile;
	private int defaultCharsetIndex;
	/**
	 * Charset name sent with a save; getEncodingPosition sets it first, then each spinner
	 * selection.
	 */
	private String encoding = "";

	/**
	 * Implemented by the hosting activity; each button handler casts the activity to this type.
	 */
	public interface OnSaveActionListener {
		public void onSaveSuccess(File file, boolean exit);
		public void onSaveCancel();
		public void onSaveExit();
		public void onSaveDialogClick(String filepath, String charsetName);
	}

    public ConfirmSaveDialog() {}

    /**
     * @param file     - file to be edit
     * @param exit     - if need to exit
     * */
	public ConfirmSaveDialog(File file, boolean exit) {
		// file must be non-null, because its parent directory becomes the starting folder and its
		// name fills the name field.
		this.exit = exit;
		mFile = file;
		folder = file.getParent();
	}

	@NonNull
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// Recreated through the no-argument constructor, the file is null and the dialog is bare.
		if (activity != null && mFile != null) {
			return getBuilder(activity).create();
		}
		return new AlertDialog.Builder(requireContext()).create();
    }

	private AlertDialog.Builder getBuilder(FragmentActivity activity) {
        // Read once the dialog is attached, so the stored position can be found.
        defaultCharsetIndex = getEncodingPosition();
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.save_as_spinner_layout, null);
        choiceFolder = (Button)dialogView.findViewById(R.id.selectFolderButton);
        choiceFolder.setText(folder);
        choiceFolder.setOnClickListener(v -> {
            choiceFolderDialog = new SelectFolderDialog(folder, ConfirmSaveDialog.this);
            choiceFolderDialog.show(activity.getSupportFragmentManager(), "folder_select_dialog");
        });
        
        final EditText file_name_et = (EditText) dialogView .findViewById(R.id.nameText_edit);
        file_name_et.setText(mFile.getName());

		Spinner spinner = (Spinner)dialogView.findViewById(R.id.spinnerCharsets);
		// The spinner shows row 0, so a position picked here indexes row 1 in spinnerListener.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item, CHARSETS_NAMES[0]);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setSelection(defaultCharsetIndex);
        spinner.setOnItemSelectedListener(spinnerListener);
        spinner.setOnTouchListener(spinnerHideKeyboardListener);
        spinner.setEnabled(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.save_as);
        builder.setView(dialogView).setCancelable(false)
			.setIcon(android.R.drawable.ic_menu_save);

		// The path is the current folder, a slash and the typed name; for example folder
		// /sdcard/Docs and name a.xml give /sdcard/Docs/a.xml. With an empty name no callback
		// runs, though the button still closes the dialog.
		builder.setPositiveButton(R.string.save, (dialog, which) -> {
			String name = file_name_et.getText().toString();
			if (!(TextUtils.isEmpty(name))) {
				String yourpath = folder + "/" + name;
				((OnSaveActionListener) activity).onSaveDialogClick(yourpath, encoding);
			}
		});
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> ((OnSaveActionListener) activity).onSaveCancel());
		if (exit) {
			builder.setNeutralButton(R.string.exit, (dialog, which) -> {
                ((OnSaveActionListener) activity).onSaveExit();
            });
		}
        return builder;
    }

	/**
	 * Hides the soft keyboard when the spinner is pressed; returning false leaves the touch to the
	 * spinner, so it still opens.
	 */
	private final View.OnTouchListener spinnerHideKeyboardListener = (v, event) -> {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftKeyboard(getActivity(), v);
		}
		return false;
	};

    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
    	@Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// Each selection is stored for the next dialog and sets the charset name sent on save.
        	saveEncodingIndex(position);
            encoding = CHARSETS_NAMES[1][position];
        }
         
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
    };

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Closes the folder chooser as well, so it does not stay open after this dialog is gone.
    	if (choiceFolderDialog != null) {
    		choiceFolderDialog.dismissAllowingStateLoss();
    	}
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
    	super.onDismiss(dialog);
    	if (choiceFolderDialog != null) {
    		choiceFolderDialog.dismissAllowingStateLoss();
    	}
    }

	@Override
    public void onFolderSelect(String dir) {
        // The new folder is used by the next Save; the button label is updated only if the view
        // already exists.
        folder = dir;
        if (choiceFolder != null) {
        	choiceFolder.setText(folder);
        }
    }

	private void hideSoftKeyboard(Context ctx, View _v) {
		// Without a context or a view there is nothing to do, and any failure from the input
		// method service is ignored.
		if (ctx == null || _v == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_v.getWindowToken(), 0);	
		} catch (Exception ignored) {}
	}

	private int getEncodingPosition() {
        // -1 stands for no stored choice, which is also the result when there is no activity.
        int selectedCharsetPosition = -1;
        if (getActivity() != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (pref != null) {
				selectedCharsetPosition = pref.getInt(PREF_SELECTED_ENCODING_POSITION, -1);
            }
        }
		// With no stored choice, the position comes from AppUtils.getDefaultCharsetIndex over the
		// charset names, and encoding is the name of the platform default charset.
		if (selectedCharsetPosition == -1) {
			selectedCharsetPosition = AppUtils.getDefaultCharsetIndex(CHARSETS_NAMES[1]);
			encoding = Charset.defaultCharset().name();
		} else {
			// A stored position is used directly as an index into row 1, so it must be below that
			// row's length.
			encoding = CHARSETS_NAMES[1][selectedCharsetPosition];
		}
		return selectedCharsetPosition;
	}

	private void saveEncodingIndex(int index) {
        if (getActivity() != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (pref != null) {
				// apply() writes the value in the background without blocking the UI thread.
				pref.edit().putInt(PREF_SELECTED_ENCODING_POSITION, index).apply();
            }
        }
	}
}
