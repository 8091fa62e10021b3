/*
 * Builds the search view through data binding and restores the last search text, replacement text
 * and option flags from shared preferences. runSearchTask saves those values and starts one
 * FindTextsTask on the thread pool. onPostExecute fills the adapter rows and pageNumberList in the
 * same order, so a clicked row's position picks its page number. The option fields are shared
 * between the UI listeners and the background search. The task field keeps a second search from
 * starting while one is in flight.
 */
package search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.FragmentSettingsBinding;
import app.callback.FileSaveListener;
import app.fb22.AppUtils;
import app.res.Preferences;
import app.view.ToggleViewModel;
import com.example.xmleditor.R;
import doc.format.PageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that searches all pages through PageManager, lists pages with their match counts and can
 * replace one page or all matches. The hosting activity must implement FileSaveListener, or
 * the cast in onCreateDialog throws ClassCastException.
 */
public class FindChangeDialog extends DialogFragment {
    private final static String TAG = "Find_Change_Dialog";
    private final static boolean DEBUG = false;
    /**
     * The case checkbox shows the inverse of this flag: checked means case-sensitive.
     */
    private boolean caseInsensitive = false;
    private View mView;
    private ListView findList;
    private boolean checkReplacement = false;
    private boolean checkWholeWord = false;
    /**
     * Page numbers parallel to the adapter rows, indexed by list position on item click.
     */
    private List<Integer> pageNumberList;
    private CharSequence page_loc;
    /**
     * Non-null while a search is running. It is cleared in onPostExecute so the next search can
     * start.
     */
    private AsyncTask<String,Void,Integer[]> task;
    private ArrayAdapter<String> mFoundAdapter;
    private Button replaceAllButton;
    private Button findButton;
    private FileSaveListener listener;
    private ToggleViewModel viewModel;
    private SharedPreferences prefs;
    /**
     * These keys are written by saveValues and read back in getBuilder.
     */
    public static final String PREF_TO_FIND_TEXT = "fcd_search_text";
    public static final String PREF_REPLACEMENT_TEXT = "fcd_replacement_text";
    public static final String PREF_CHK_CASE_INSENSITIVE = "fcd_case_insensitive";
    public static final String PREF_CHECK_REPLACE = "fcd_check_replacement";
    public static final String PREF_CHK_WHOLE_WORD = "fcd_check_whole_word";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        if (activity != null) {
            // Throws ClassCastException if the activity does not implement FileSaveListener.
            listener = (FileSaveListener) activity;
            // The adapter exists before the view is built, because the text watcher and the task
            // clear and refill it.
            mFoundAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown_item);
            page_loc = activity.getText(R.string.page_loc);
            return getBuilder(activity).create();
        }
        return new AlertDialog.Builder(null).create();
    }

    @SuppressWarnings("ConstantConditions")
    private AlertDialog.Builder getBuilder(final Context context) {
        final FragmentSettingsBinding binding = DataBindingUtil.inflate(((Activity)context).getLayoutInflater(),
                R.layout.search_reg_change_layout, null, false);
        // The view model is scoped to this fragment. The binding reads its checked and enabled
        // state, and the lifecycle owner lets the binding observe it.
        viewModel = new ViewModelProvider(this).get(ToggleViewModel.class);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);
        mView = binding.getRoot();
        String pref_find_string = null;
        String pref_replace_string = null;
        prefs = Preferences.getPreferences(context);
        if (prefs != null) {
            pref_find_string = prefs.getString(PREF_TO_FIND_TEXT, "");
            pref_replace_string = prefs.getString(PREF_REPLACEMENT_TEXT, "");
            caseInsensitive = prefs.getBoolean(PREF_CHK_CASE_INSENSITIVE, false);
            checkReplacement = prefs.getBoolean(PREF_CHECK_REPLACE, false);
            checkWholeWord = prefs.getBoolean(PREF_CHK_WHOLE_WORD, false);
        }
        final EditText textFindEdit = binding.inputSecond;
        textFindEdit.setText(pref_find_string);
        textFindEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit makes earlier results stale, so Replace All is hidden and the result
                // list is emptied.
                setReplaceButtonInitState();
                if (mFoundAdapter != null && findList != null) {
                    mFoundAdapter.clear();
                    findList.setAdapter(mFoundAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final EditText textReplaceEdit = binding.inputField;
        textReplaceEdit.setText(pref_replace_string);
        viewModel.setChecked(checkReplacement);
        findList = binding.itemList;
        findList.setOnItemClickListener((parent, view, position, id) -> {
            // Clicks do nothing while the search field is empty.
            if(listener != null && !TextUtils.isEmpty(textFindEdit.getText())) {
                if(checkReplacement){
                    // An empty replacement field replaces matches with an empty string.
                    String replaceString = TextUtils.isEmpty(textReplaceEdit.getText()) ? "" : textReplaceEdit.getText().toString();
                    listener.onReplace(pageNumberList.get(position),textFindEdit.getText().toString(), replaceString, caseInsensitive, checkWholeWord);
                }else {
                    listener.onFind(pageNumberList.get(position),textFindEdit.getText().toString(), caseInsensitive);
                }
            }
        });
        // Set up the caseSensCheckBox
        CheckBox caseSensCheckBox = binding.checkboxFirst;
        caseSensCheckBox.setChecked(!caseInsensitive);
        caseSensCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Inverts the checkbox state to keep the caseInsensitive meaning.
            caseInsensitive = !isChecked;
            // Changing an option reruns the search at once if there is search text and no task is
            // running.
            runSearchTask(textFindEdit, textReplaceEdit);
        });
        //Setup the wholeWordCheckBox
        CheckBox wholeWordCheckBox = binding.checkboxSecond;
        wholeWordCheckBox.setChecked(checkWholeWord);
        wholeWordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkWholeWord = isChecked;
            runSearchTask(textFindEdit, textReplaceEdit);
        });
        //Setup the replaceCheck
        CheckBox replaceCheck = binding.checkboxThird;
        replaceCheck.setChecked( checkReplacement);
        // Switching replace mode does not rerun the search. It only updates the view model and
        // whether Replace All is enabled.
        replaceCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkReplacement = isChecked;
            viewModel.setChecked(checkReplacement);
            // replaceAllButton is assigned further down, but this listener can only fire after the
            // builder returns, when the field is set.
            replaceAllButton.setEnabled(checkReplacement);
        });
        // Set up the find button.
        findButton = binding.resetButton;
        findButton.setOnClickListener(v -> {
            hideSoftKeyboard(v);
            // The button is disabled to block repeat taps. It is re-enabled right away only if no
            // task was started, because the text was empty or a search was already running.
            v.setEnabled(false);
            boolean isRunTask = runSearchTask(textFindEdit, textReplaceEdit);
            if(!isRunTask){
                v.setEnabled(true);
            }
        });

        // Set up the replace button.
        replaceAllButton = binding.saveButton;
        // Replace All starts hidden until a search reports matches.
        setReplaceButtonInitState();
        replaceAllButton.setOnClickListener(v -> {
            // After the request is sent the button stays disabled. It is re-enabled only when
            // nothing was sent.
            v.setEnabled(false);
            if(listener != null && !TextUtils.isEmpty(textFindEdit.getText())) {
                String replaceString = TextUtils.isEmpty(textReplaceEdit.getText()) ? "" : textReplaceEdit.getText().toString();
                listener.onReplaceAll(textFindEdit.getText().toString(),
                        replaceString, caseInsensitive, checkWholeWord);
            }else{
                v.setEnabled(true);
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle(R.string.find_change)
                .setView(mView)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_menu_search)
                .setOnCancelListener(dialog -> saveValues(textFindEdit.getText(), textReplaceEdit.getText()));
    }

    private void setReplaceButtonInitState(){
        if(replaceAllButton != null){
            replaceAllButton.setEnabled(checkReplacement);
            replaceAllButton.setVisibility(View.GONE);
        }
    }
    /**
     * With 7 matches the label becomes the replace_all text followed by " (7)", and the button is
     * enabled only in replace mode.
     */
    private void setReplaceButtonResult(int matchCount){
        if(replaceAllButton != null){
            String name = replaceAllButton.getResources().getString(R.string.replace_all) + " (" + matchCount + ")";
            replaceAllButton.setText(name);
            replaceAllButton.setEnabled(checkReplacement);
            replaceAllButton.setVisibility(View.VISIBLE);
        }
    }
    private void setReplaceButtonNotResult(){
        if(replaceAllButton != null){
            replaceAllButton.setText(R.string.replace_all);
            replaceAllButton.setEnabled(false);
            // In replace mode the button stays visible but disabled, so the user sees that there
            // is nothing to replace.
            replaceAllButton.setVisibility(checkReplacement ? View.VISIBLE : View.GONE);
        }
    }

    private class FindTextsTask extends AsyncTask<String, Void, Integer[]> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the search. It locks the bound controls and resets the
            // page list.
            viewModel.setEnabledState(false);
            setReplaceButtonNotResult();
            pageNumberList = new ArrayList<>();
        }

        @Override
        protected Integer[] doInBackground(String... strings) {
            Integer[] result = null;
            try {
                // The flags are read from the fields at this moment on the background thread. Any
                // exception leaves a null result, which is handled like no matches.
                result = PageManager.findMatches(strings[0], caseInsensitive, checkWholeWord);
            } catch (Exception e) {}
            return result;
        }

        @Override
        protected void onPostExecute(Integer[] pageCounts) {
            if(mFoundAdapter != null){
                mFoundAdapter.clear();
            }
            int matchCount = 0;
            if(pageCounts != null && pageCounts.length > 0) {
                // Replaces the list created in onPreExecute so that it matches the rows added
                // below.
                pageNumberList = new ArrayList<>();
                // pairs of (page number, match count), read from the end
                for (int i = pageCounts.length - 1; i >= 0; i -= 2) {
                    addToAdapter(pageCounts[i - 1], pageCounts[i]);
                    pageNumberList.add(pageCounts[i - 1]);
                    matchCount += pageCounts[i];
                }
                if(findList != null && mFoundAdapter != null){
                    findList.setAdapter(mFoundAdapter);
                }
                setReplaceButtonResult(matchCount);
            }else{
                setReplaceButtonNotResult();
                if(mView != null){
                    AppUtils.showSnackbar(mView, mView.getContext().getText(R.string.no_matches_found),false);
                }
            }
            // Unlocks the controls whether or not matches were found.
            viewModel.setEnabledState(true);
            task = null;
        }

        /**
         * Builds a row label. For index 5 and count 1 this gives the page_loc text, then "4 | 5
         * (1)". For index 1 and count 3 it gives the page_loc text, then "1 (3)".
         */
        private void addToAdapter(int index, int count){
            if(mFoundAdapter == null){
                return;
            }
            final StringBuilder sb = new StringBuilder(String.valueOf(index)).append(' ').append('(');
            // Pages above 1 are prefixed with the previous page number and a bar.
            if(index > 1){
                sb.insert(0, ' ');
                sb.insert(0, '|');
                sb.insert(0, ' ');
                sb.insert(0, index - 1);
            }
            sb.insert(0,' ');
            sb.insert(0,page_loc);
            sb.append(count).append(')');
            mFoundAdapter.add(sb.toString());
        }
    }

    /**
     * Saves the current values even when no task starts. It returns true only when a new search
     * was launched.
     */
    private boolean runSearchTask(final EditText textFindEdit, final EditText textReplaceEdit){
        if(textFindEdit != null && textReplaceEdit != null) {
            saveValues(textFindEdit.getText(), textReplaceEdit.getText());
        }
        boolean runTask = false;
        // Requires non-empty search text and no search already running.
        if(textFindEdit != null && !TextUtils.isEmpty(textFindEdit.getText()) && task == null){
            // Uses the shared thread pool instead of the default serial executor.
            task = new FindTextsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, textFindEdit.getText().toString());
            runTask = true;
        }
        return runTask;
    }

    private void hideSoftKeyboard(View v) {
        if (v == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) v
                    .getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception ignore) {}
    }

    private void saveValues(final Editable find, final Editable replace){
        if(prefs != null) {
            // Each value is written with its own editor, and apply() stores it asynchronously.
            prefs.edit().putString(PREF_TO_FIND_TEXT, TextUtils.isEmpty(find) ? "" : find.toString()).apply();
            prefs.edit().putString(PREF_REPLACEMENT_TEXT, TextUtils.isEmpty(replace) ? "" : replace.toString()).apply();
            prefs.edit().putBoolean(PREF_CHK_CASE_INSENSITIVE, caseInsensitive).apply();
            prefs.edit().putBoolean(PREF_CHECK_REPLACE, checkReplacement).apply();
            prefs.edit().putBoolean(PREF_CHK_WHOLE_WORD, checkWholeWord).apply();
        }
    }
}
