/*
 * Shows one page of preview text in a TextView, tapping it toggles the action bar. When the page
 * text exactly equals one of two marker strings, the page shows a drawable taken from the hosting
 * PreviewActivity instead of text.
 */
package com.minolor.xmleditor.viewpager;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.minolor.xmleditor.PreviewActivity;
import com.minolor.xmleditor.R;
import com.minolor.xmleditor.dialogs.ChangeSizeDialog;

public class PageFragment extends Fragment {

    /**
     * Marker page text, trailing newline included, that makes the page show the cover image;
     * matched by exact equality.
     */
    private static final String BOOK_COVER_TAG = "fb2_book_cover_image\n";
    private CharSequence text;
    /**
     * Marker page text that makes the page show the activity's parse-error drawable.
     */
    public static final String ERROR_PARSING = "error_parsing";
    private ActionBar actionBar;

    /**
     * With this constructor, text and actionBar stay null, so the page is left blank and clicks do
     * nothing.
     */
    public PageFragment(){}

    public PageFragment(CharSequence page, ActionBar mBar){
        this.actionBar = mBar;
        text = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_slide_page, container, false);
        TextView mView = rootView.findViewById(R.id.pageText);
        mView.setOnClickListener(new OnPageClickListener(actionBar));

        if (text != null) {
            if (ERROR_PARSING.equals(text.toString())) {
                // The host activity must be a PreviewActivity, or this cast throws; the drawable
                // is placed above the text.
                mView.setCompoundDrawables(null,((PreviewActivity)requireActivity()).getErrorParsingDrawable(),null,null);
            } else {
                if (BOOK_COVER_TAG.equals(text.toString())) {
                    mView.setCompoundDrawables(null,((PreviewActivity)requireActivity()).getCoverDrawable(),null,null);
                } else {
                    // Text size in sp is read from the value stored through ChangeSizeDialog each
                    // time the view is created.
                    mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChangeSizeDialog.getOffsetValue(requireActivity()));
                    mView.setText(text);
                    mView.setTextIsSelectable(true);
                }
            }
        }
        return rootView;
    }


}
