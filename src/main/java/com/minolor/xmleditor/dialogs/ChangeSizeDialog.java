/*
 * Lets the user choose the editor text size with a seek bar and keeps the choice in private shared
 * preferences. The bar stores a step from 0 to 10, and the shown size is that step plus 14, so
 * sizes run from 14 to 24. Each user move saves the step at once and retitles the dialog. On
 * dismissal the optional listener is told, so it can re-read the size through getOffsetValue.
 */
package com.minolor.xmleditor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.minolor.xmleditor.R;

import java.util.Objects;

public class ChangeSizeDialog extends DialogFragment
{
    /**
     * Preference key under which the raw seek bar step, not the final size, is stored.
     */
    private final static String PROGRESS_VALUE_KEY = "dialog_progress_bar_value";
    private final static int MAX_VALUE = 10;
    /**
     * Step used when nothing is saved or no context exists; 4 gives size 18.
     */
    private final static int DEFAULT_VALUE = 4;
    /**
     * Added to the stored step to get the size; step 10 gives 24.
     */
    private static final int OFFSET_VALUE = 14;
    public final static String PREFERENCES_NAME = "com.minolor.xmleditor_preferences";

    /**
     * Callback run once each time the dialog is dismissed.
     */
    public interface onSizeChanged {
        void onChanged();
    }
    private final onSizeChanged changeListener;

    public ChangeSizeDialog(onSizeChanged changeListener)
    {
        this.changeListener = changeListener;
    }

    /**
     * With this constructor no listener is notified on dismissal, as when the framework recreates
     * the fragment.
     */
    public ChangeSizeDialog()
    {
        changeListener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FragmentActivity activity = getActivity();

        if(activity!=null)
            return initDialog(activity).create();
        else
            return new AlertDialog.Builder(null).create();
    }

    /**
     * The listener runs after every dismissal, whether or not the size moved, because each step
     * was already saved as the bar moved.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (changeListener != null)
            changeListener.onChanged();

        dialog.cancel();
    }

    /**
     * Builds a vertical layout holding only the seek bar, with 10 dp of padding, and titles the
     * dialog with the stored size.
     */
    private AlertDialog.Builder initDialog(Context context)
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Converts 10 dp to pixels; at density 2.0 this is 20 px.
        int pixel = (int)(10.0f * dm.density);

        int progress = loadPrgPref(context);

        LinearLayout layout_horizontal = new LinearLayout(context);

        layout_horizontal.setOrientation(LinearLayout.VERTICAL);

        layout_horizontal.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        layout_horizontal.setVerticalGravity(Gravity.CENTER_VERTICAL);

        layout_horizontal.setPadding(pixel, pixel, pixel, pixel);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;

        SeekBar seekBar = new SeekBar(context);
        seekBar.setLayoutParams(params);

        seekBar.setMax(MAX_VALUE);

        seekBar.setFocusable(true);
        seekBar.setFocusableInTouchMode(true);

        seekBar.setPadding(pixel, pixel, pixel, pixel);

        // Setting the stored step here happens before the listener is attached, so it triggers no
        // save.
        seekBar.setProgress(progress);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags save and retitle, so programmatic changes never write
                // preferences.
                if (fromUser)
                {
                    savePrgPref(context, progress);
                    Dialog dialog = getDialog();
                    Objects.requireNonNull(dialog).setTitle(getProgressText(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){}
        });

        layout_horizontal.addView(seekBar);

        return new AlertDialog.Builder(context)
            .setView(layout_horizontal)
            .setTitle(getProgressText(progress))
            .setCancelable(true);
    }

    /**
     * Title text shows the size, not the raw step; step 3 shows 17.
     */
    private String getProgressText(int progress)
    {
        return getText(R.string.text_size) + ": " + (progress + OFFSET_VALUE);
    }

    /**
     * Reads the stored step and adds the offset, giving the size other code applies.
     */
    public static int getOffsetValue(Context context)
    {
        return loadPrgPref(context) + OFFSET_VALUE;
    }

    private static int loadPrgPref(Context context)
    {
        // A null context falls back to the default step without touching preferences.
        if(context==null) return DEFAULT_VALUE;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
            Context.MODE_PRIVATE);

        return preferences.getInt(PROGRESS_VALUE_KEY, DEFAULT_VALUE);
    }

    private static void savePrgPref(Context context, int value)
    {
        if(context==null) return;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(PROGRESS_VALUE_KEY, value);
        // commit writes synchronously on the calling thread before returning.
        ed.commit();
    }
}
