/*
 * Hosts the text editor screen: it inflates the editor layout, hands its scroll views and layouts
 * to a PageManager, and forwards page and edit actions to it, refreshing the host's options menu
 * after each change. Loading goes through startEncoding, which releases the current document and
 * creates an AsyncLoadTextFile with this fragment as its OnLoading listener. Its callbacks show
 * and hide the progress bar and either pass the lines to PageManager or first ask about very long
 * lines. The host activity must be an EditorActivity, since several methods cast to it.
 */
package com.minolor.xmleditor;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.minolor.xmleditor.async.AsyncLoadTextFile;
import com.minolor.xmleditor.dialogs.AlertLongLinesDialog;
import com.minolor.xmleditor.filemanager.FolderTree;
import com.minolor.xmleditor.filemanager.OnLoading;
import com.minolor.xmleditor.pagemanager.EditChangeListener;
import com.minolor.xmleditor.pagemanager.PageManager;

import java.io.File;

public class TextEditorFragment extends Fragment implements
        OnLoading, EditChangeListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "Text_Editor_Fragment";

    public static TextEditorFragment newInstance() {
        return new TextEditorFragment();
    }

    //view
    public ProgressBar bar;

    //data
    private PageManager pageManager;


    /**
     * pageManager is assigned only here, so it stays null until the view exists; that is why every
     * forwarding method null-checks it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.editor_fragment, container, false);
        RelativeLayout layout = content.findViewById(R.id.editorRootLayout);
        if (layout != null) {
            layout.setLayoutTransition(new LayoutTransition());
        }
        LinearLayout textsEditLayout = content.findViewById(R.id.linearLayoutEdits);
        ScrollView verticalScrollLayout = content.findViewById(R.id.verticalScrollView);
        LinearLayout linesLayout = content.findViewById(R.id.linearLayoutLineNumbers);
        HorizontalScrollView horizontalScrollLayout = content.findViewById(R.id.scrollScrollEdits);
        LinearLayout bottomBarLayout = content.findViewById(R.id.bottomPagesLayout);

        bar = content.findViewById(R.id.progressBarLoading);

        pageManager = PageManager.getInstance(getActivity(), verticalScrollLayout,
                horizontalScrollLayout, textsEditLayout, linesLayout, bottomBarLayout);

        // The bar starts hidden until onPreExecute shows it.
        setIsProcess(false);

        return content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation, the launching intent's file is opened only if PageManager holds no
        // edited text; after recreation the existing data is shown again instead.
        if (savedInstanceState == null) {
            if (!PageManager.isEditedText()) {
                ((EditorActivity) requireActivity()).openIntentFile();
            }
        } else {
            reLoad();
        }
    }


    //re-load data after the view is recreated
    public void reLoad() {
        if (PageManager.hasFileData()) {
            pageManager.reLoad();
        }
    }


    /**
     * load text file into the editor
     */
    public void openFile(File openFile, boolean isIntent) {
        // Passes an empty format, which startEncoding hands on unchanged to AsyncLoadTextFile.
        if (isReadableFile(openFile)) startEncoding(openFile, "", isIntent);
    }


    /**
     * Only null and existence are tested.
     */
    private boolean isReadableFile(File file) {
        return (file != null && file.exists());
    }


    /**
     * The current document is released before the loader is created, so any existing file replaces
     * it; a null or missing file leaves everything as it is.
     */
    public void startEncoding(File openFile, @Nullable String format, boolean isIntent) {
        if (isReadableFile(openFile)) {
            if (pageManager != null) {
                //close current document
                pageManager.release();
            }
            //start load file
            new AsyncLoadTextFile(openFile, format, this, isIntent);
            invalidateMenu();
        }
    }


    public void setPageEditor(CharSequence menuText, boolean isNew) {
        if (pageManager != null) {
            pageManager.setPageEditor(menuText, isNew);
        }
    }

    public void setNewPageEditor(int index) {
        if (pageManager != null) {
            pageManager.setNewPageEditor(index);
            invalidateMenu();
        }
    }

    public void setFromEditor() {
        if (pageManager != null) {
            pageManager.setFromEditor();
            invalidateMenu();
        }
    }

    /**
     * A bar that is not inflated yet is left alone.
     */
    private void setIsProcess(boolean isLoading) {
        if (bar != null) bar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }


    public void closePageEditor() {
        if (pageManager != null) {
            pageManager.closePageEditor();
            invalidateMenu();
        }
    }


    public void closeDocument() {
        if (pageManager != null) {
            pageManager.closeDocument();
            invalidateMenu();
        }
    }


    /**
     * Skipped when detached, as getActivity() is then null.
     */
    private void invalidateMenu() {
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPreExecute() {
        setIsProcess(true);
    }

    @Override
    public void onLoadingSuccess(File openFile, String encoder, String[] fileLines) {
        //check if have long lines
        int size = 0;
        // The longest line length decides whether the long-lines dialog is shown.
        for (String line : fileLines) {
            if (line.length() > size) size = line.length();
        }
        // A longest line over 3 * 1024 = 3072 characters sends the data to AlertLongLinesDialog
        // instead of straight to the pages. An empty array gives 0 and loads directly. A fragment
        // that is no longer attached skips the dialog, and setDataFile ignores the data.
        if (size > 3 * 1024 && isAdded()) {
            new AlertLongLinesDialog(getActivity(), TextEditorFragment.this, openFile, encoder,
                    fileLines, getText(R.string.long_lines_description)).show();
        } else setDataFile(openFile, fileLines);
        // The bar is hidden in both branches, even while the dialog is still open.
        setIsProcess(false);
    }

    /**
     * Does nothing when the file is null, the fragment is detached or pageManager is not yet set
     * up. Otherwise it loads the lines into pages, makes the file's parent folder current and
     * clears the activity's intent file.
     */
    public void setDataFile(File setFile, String[] fileLines) {
        if (setFile != null && getActivity() != null) {
            if (pageManager != null) {
                pageManager.setFileItemsArray(setFile, fileLines);
                //set current folder
                ((EditorActivity) getActivity()).setCurrentFolder(setFile.getParentFile());
                //clear intent
                ((EditorActivity) getActivity()).clearIntentFile();

                //refresh menu
                invalidateMenu();
            }
        }
    }

    @Override
    public void onEmptyLoading() {
        setIsProcess(false);
        if (getActivity() != null) {
            AppUtils.showSnack(((EditorActivity) getActivity()).view,
                    getText(R.string.failed_to_open), true);
        }
    }


    @Override
    public void onTextChanged(int position, int count, CharSequence charSequence) {
        if (pageManager != null) {
            pageManager.setEdited(position, count, charSequence);
            invalidateMenu();
        }
    }


    @Override
    public void onPagesChanged(String menuNumber) {
        if (pageManager != null) {
            pageManager.setEditedPage(menuNumber);
            invalidateMenu();
        }
    }


    @Override
    public void onLoadingFolderSuccess(FolderTree fileTree) {
    }
}
