/*
 * A save dialog that collects a file name, a target folder and a text encoding, then passes
 * "directory/name" and the encoding name to the hosting activity as a FileListener. The folder
 * comes from a FolderPickerDialog that this class opens and listens to. The encoding choices come
 * from AppUtils.getCharsetNames: row 0 holds the names shown in the spinner and row 1 the names
 * passed on, matched by position. The chosen position is stored in shared preferences under
 * "save_encoding_position" and restored next time, falling back to the platform's default charset.
 * Cancel and the optional Open button call onCancel or onExit.
 */
package app.files;

import app.binding.FormBinding;
import app.fb22.AppUtils;
import app.picker.FileListener;
import app.res.Preferences;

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
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.charset.Charset;

import app.resources.LayoutIds;
import app.resources.ResStrings;

public class SaveFileDialog extends DialogFragment implements FolderPickerDialog.FolderSelectListener {
    /**
     * Two parallel arrays indexed by spinner position, so entries in [0] and [1] must line up one
     * for one.
     */
    private static final String[][] ENCODINGS = AppUtils.getCharsetNames();

    private boolean showNeutralButton;
    private File file;
    /**
     * Starts as the file's parent folder and is replaced by onFolderSelected; the save path is
     * built from it.
     */
    private String directory;
    /**
     * Starts as "" with the default constructor; loadEncodingIndex and each spinner selection
     * replace it.
     */
    private String encoding;
    private int encodingIndex;
    private Button browseButton;

    /**
     * Kept so the picker can be dismissed together with this dialog.
     */
    private DialogFragment folderDialog;

    /**
     * Default constructor
     */
    public SaveFileDialog() {
        // When the dialog is recreated through this constructor, file stays null and
        // onCreateDialog builds a bare dialog.
        encoding = "";
    }

    /**
     * Constructs new instance with the specified file and    the neutral button's visibility.
     *
     * @param file              the file to save
     * @param showNeutralButton true to show neutral button, false to hide it
     */
    public SaveFileDialog(File file, boolean showNeutralButton) {
        this.showNeutralButton = showNeutralButton;
        this.file = file;
        // file must be non-null, since getParent is called on it here.
        this.directory = file.getParent();
    }

    private AlertDialog.Builder createDialog(final FileListener listener) {
        final FormBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(requireContext()), LayoutIds.dialog_save, null, false);

        dialogBinding.setLifecycleOwner(requireActivity());

        browseButton = dialogBinding.submitButton;
        browseButton.setText(directory);
        browseButton.setOnClickListener(this::onBrowseClick);

        final AppCompatEditText editName = dialogBinding.inputField;
        editName.setText(file.getName());

        final Spinner spnEncoding = dialogBinding.categorySpinner;
        // Read once the dialog is attached, so the stored position can be found.
        encodingIndex = loadEncodingIndex();

        // The spinner shows the display names; onItemSelected maps each position into
        // ENCODINGS[1].
        final ArrayAdapter encodingAdapter = new ArrayAdapter<>(requireContext(), LayoutIds.spinner_item, ENCODINGS[0]);

        encodingAdapter.setDropDownViewResource(LayoutIds.spinner_dropdown_item);
        spnEncoding.setAdapter(encodingAdapter);
        spnEncoding.setSelection(encodingIndex);
        spnEncoding.setOnItemSelectedListener(spinnerSelectListener);
        // Touching the spinner hides the soft keyboard that the name field may have opened.
        spnEncoding.setOnTouchListener(spinnerTouchListener);
        spnEncoding.setEnabled(true);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());

        alertDialogBuilder.setTitle(ResStrings.title_save);
        alertDialogBuilder.setView(dialogBinding.getRoot())
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_menu_save);

        alertDialogBuilder.setPositiveButton(ResStrings.btn_save, (dialog, which) -> onPositiveClick(editName, listener, dialog, which));
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onNegativeClick(listener, dialog, which));

        if (showNeutralButton) {
            alertDialogBuilder.setNeutralButton(ResStrings.btn_open, (dialog, which) -> onNeutralClick(listener, dialog, which));
        }

        return alertDialogBuilder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (folderDialog != null) {
            // Allows state loss because the picker may be dismissed after the activity's state has
            // already been saved.
            folderDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder;

        if (activity != null && file != null) {
            // Whatever requireActivity() returns must implement FileListener, or this cast throws
            // ClassCastException.
            builder = createDialog((FileListener) requireActivity());
        } else {
            builder = new AlertDialog.Builder(requireContext());
        }

        return builder.create();
    }

    /**
     * Callback from FolderPickerDialog.
     */
    @Override
    public void onFolderSelected(String path) {
        // Updates the folder used by the next save and the label on the browse button; the button
        // is null if the dialog was built bare.
        directory = path;
        if (browseButton != null) {
            browseButton.setText(path);
        }
    }

    private int loadEncodingIndex() {
        // -1 means no stored position, either because there is no activity, no preferences, or no
        // saved key.
        int index = -1;
        FragmentActivity activity = getActivity();

        if (activity != null) {
            final SharedPreferences preferences = Preferences.getPreferences(activity);

            if (preferences != null) {
                index = preferences.getInt("save_encoding_position", index);
            }
        }

        if (index == -1) {
            // The fallback takes the default charset's position for the spinner and its name for
            // the encoding.
            index = AppUtils.indexOfDefaultCharset(ENCODINGS[1]);
            encoding = Charset.defaultCharset().name();
        } else {
            // For example, a stored position of 3 gives encoding ENCODINGS[1][3].
            encoding = ENCODINGS[1][index];
        }

        return index;
    }

    private void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flags of 0 request a plain hide; any failure here is ignored.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
        }
    }

    private void onBrowseClick(final View view) {
        // A new picker is created for each click, opened at the current folder, with this dialog
        // as its listener.
        folderDialog = new FolderPickerDialog(directory, this);
        folderDialog.show(requireActivity().getSupportFragmentManager(), "folder_select_dialog");
    }

    private void onPositiveClick(final AppCompatEditText editName, final FileListener listener, final DialogInterface dialog, final int which) {
        // An empty name saves nothing, but the dialog still closes, as AlertDialog button clicks
        // do.
        if (!TextUtils.isEmpty(editName.getText()) && listener != null) {
            // For example, directory "/sdcard/Docs" and name "a.txt" give "/sdcard/Docs/a.txt".
            listener.onSave(directory + "/" + editName.getText(), encoding);
        }
    }

    private static void onNegativeClick(final FileListener listener, final DialogInterface dialog, final int which) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static void onNeutralClick(final FileListener listener, final DialogInterface dialog, final int which) {
        if (listener != null) {
            listener.onExit();
        }
    }

    private boolean onTouch(final View view, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard(requireActivity(), view);
        }

        // Returning false lets the spinner still handle the touch and open its list.
        return false;
    }

    private void saveEncodingIndex(int position) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            final SharedPreferences preferences = Preferences.getPreferences(activity);

            if (preferences != null) {
                // apply writes in the background without blocking the UI.
                preferences.edit().putInt("save_encoding_position", position).apply();
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        if (folderDialog != null) {
            folderDialog.dismissAllowingStateLoss();
        }
    }

    private final View.OnTouchListener spinnerTouchListener = (view, event) -> onTouch(view, event);

    private final AdapterView.OnItemSelectedListener spinnerSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // The position is saved first, then mapped to the encoding name that the next save
            // will use.
            saveEncodingIndex(position);
            encoding = ENCODINGS[1][position];
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };
}
