/*
 * Shows one TreeFragment per directory URI in a single container, each added as its own back stack
 * entry. A directory comes from the launching intent's data or from the storage access framework
 * tree picker opened by the floating button. A picked tree gets persistable read/write permission,
 * is saved through UiUtils and replaces the whole stack. A back stack listener finishes the
 * activity with RESULT_CANCELED once the stack shrinks to baseStackDepth, so removing the last
 * directory closes the screen.
 */
package com.minolor.xmleditor.ui.opentree;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import databinding.OpenTreeBinding;
import res.R;
import util.UiUtils;

/**
 * Activity for navigating local storage via SAF and presenting
 * directory contents.
 */
public final class OpenTreeActivity extends AppCompatActivity {
    private FloatingActionButton openFab;
    private Uri treeUri;
    /**
     * Stack size at which the listener finishes the activity: 0 normally, and -1 while
     * popAllFragments runs so that no count can match.
     */
    private int baseStackDepth = 0;

    private final ActivityResultLauncher<Intent> treePickerLauncher;

    public OpenTreeActivity() {
        // Registered in the constructor because result launchers must be registered before the
        // activity reaches STARTED.
        treePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null && intent.getData() != null) {
                            Uri uri = intent.getData();
                            // Persisting the grant keeps the tree readable and writable across
                            // restarts, and the saved string lets it be reopened later.
                            getContentResolver().takePersistableUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            UiUtils.saveTreeUri(getApplicationContext(),uri.toString());
                            // Clearing the stack first makes the picked tree the only entry, at
                            // depth 1.
                            popAllFragments();
                            showDirectoryFragment(uri);
                        }
                    }
                });
    }

    public void updateForDirectory(Uri directoryUri) {
        int depth = getSupportFragmentManager().getBackStackEntryCount();
        if (openFab != null) {
            // The button shows only at the root: depth 0 or 1 leaves it visible, and depth 2 or
            // more hides it.
            openFab.setVisibility(depth > 1 ? View.GONE : View.VISIBLE);
        }

        String folderName = extractDirectoryName(directoryUri);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(folderName);
        }
    }

    public void showDirectoryFragment(Uri directoryUri) {
        String tag = directoryUri.toString();
        TreeFragment fragment = TreeFragment.Companion.newInstance(tag);
        // The URI string serves as both the fragment tag and the back stack name, so pressing back
        // returns to the previous directory.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /* ---------- Back Navigation ---------- */

    @Override
    public boolean onSupportNavigateUp() {
        // Popping the root entry drops the count to 0, which makes the listener finish the
        // activity.
        getSupportFragmentManager().popBackStack();
        return false;
    }

    /* ---------- Lifecycle ---------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenTreeBinding binding = OpenTreeBinding.inflate(getLayoutInflater());
        binding.setLifecycleOwner(this);
        setContentView(binding.getRoot());

        Toolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        openFab = binding.openFab;
        if (openFab != null) {
            openFab.setOnClickListener(this::onOpenClick);
        }

        registerBackStackListener();
        // After recreation the fragment manager restores the stack itself, so the intent is not
        // applied again; doing so would add a duplicate entry.
        if (savedInstanceState == null) {
            handleIntentData(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentData(intent);
    }

    /* ---------- Helpers ---------- */

    private void popAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // Keep the back stack listener from finishing the activity while the stack is cleared
        baseStackDepth = -1;
        while (fm.getBackStackEntryCount() > 0) {
            // The immediate pop runs synchronously, so the count falls on each pass and the loop
            // ends.
            fm.popBackStackImmediate();
        }
        baseStackDepth = 0;
    }

    private void registerBackStackListener() {
        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(() -> {
            // Runs after every stack change. With baseStackDepth at 0, removing the last directory
            // ends the activity.
            if (fm.getBackStackEntryCount() == baseStackDepth) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void handleIntentData(Intent intent) {
        if (intent != null && intent.getData() != null) {
            treeUri = intent.getData();
            showDirectoryFragment(treeUri);
        }
    }

    /**
     * Example: a last segment "primary:Documents/Notes" becomes "Documents/Notes" after the colon,
     * then "Notes" after the first slash. "primary:a/b/c" gives "b/c". A segment with no colon, or
     * a null segment, gives "".
     */
    private String extractDirectoryName(Uri uri) {
        String name = uri.getLastPathSegment();
        String folderName = "";
        if (name != null) {
            int idx = name.indexOf(":");
            if (idx > -1) {
                folderName = name.substring(idx + 1);
                idx = folderName.indexOf("/");
                if (idx > -1) folderName = folderName.substring(idx + 1);
            }
        }
        return folderName;
    }

    private void onOpenClick(View v) {
        launchTreePicker();
    }

    private void launchTreePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // EXTRA_INITIAL_URI exists only from API 26, and opens the picker at the current tree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && treeUri != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, treeUri);
        }
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // If the launch throws, the screen is left as it was.
        try {
            treePickerLauncher.launch(intent);
        } catch (Exception ignored) {}
    }
}
