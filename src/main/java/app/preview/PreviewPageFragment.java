/*
 * Shows one preview page in a TextView inflated from FrameTextBinding, and tapping the text
 * toggles the toolbar through ToggleClickListener. The text "error_parsing" shows the activity's
 * placeholder drawable, and the cover marker text with its trailing newline shows the cover
 * drawable, each above the text. Any other text is shown selectable at the size SeekBarDialog
 * returns. The text and toolbar come only from the two-argument constructor, so an instance made
 * with the no-argument one shows nothing and ignores taps.
 */
package app.preview;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.binding.FrameTextBinding;
import app.dialog.SeekBarDialog;

import com.minolor.xmleditor.ui.preview.PreviewActivity;

public class PreviewPageFragment extends Fragment {

    private ActionBar toolbar;
    private CharSequence text;
    public PreviewPageFragment() {
        super();
    }

    public PreviewPageFragment(CharSequence text, ActionBar toolbar) {
        super();
        this.toolbar = toolbar;
        this.text = text;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameTextBinding binding = FrameTextBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        TextView view = binding.messageText;
        view.setOnClickListener(new ToggleClickListener(toolbar));
        if (text != null) {
            if ("error_parsing".equals(text.toString())) {
                // The result of requireActivity() must be a PreviewActivity, or the cast throws.
                PreviewActivity activity = (PreviewActivity) requireActivity();
                BitmapDrawable image = activity.createPlaceholderDrawable();
                // setCompoundDrawables does not compute bounds, so the drawable needs its bounds
                // set beforehand.
                view.setCompoundDrawables(null, image, null, null);
            } else if (!"fb2_book_cover_image\n".equals(text.toString())) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, SeekBarDialog.getDisplayedValue(requireActivity()));
                view.setText(text);
                view.setTextIsSelectable(true);
            } else {
                PreviewActivity activity = (PreviewActivity) requireActivity();
                BitmapDrawable image = activity.createCoverDrawable();
                view.setCompoundDrawables(null, image, null, null);
            }
        }
        return binding.getRoot();
    }
}
