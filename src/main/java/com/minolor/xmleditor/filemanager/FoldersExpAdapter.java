/*
 * Shows a FolderTree as a two-level list: each group row is a folder with a folder icon, and each
 * child row is a subfolder or file under it. The group whose path equals the FILES label gets a
 * 1x1 blank header and is expanded as it is drawn, so its files look like top-level rows. Icons,
 * density, paddings and the selected positions are static, so every adapter instance shares them,
 * and the last constructor call sets the sizes for all. setSelectedChildView records the chosen
 * row so getChildView can paint it again when the row is rebuilt.
 */
package com.minolor.xmleditor.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.minolor.xmleditor.AppUtils;
import com.minolor.xmleditor.R;

import java.io.File;

/**
 * Expandable Folder List Adapter
 *
 */

public class FoldersExpAdapter extends BaseExpandableListAdapter {

    private Context context;
    private String[] folders;
    private String[][] children;

    private static final int TRANSPARENCY_COLOR = Color.argb(0, 0, 0, 0);
    private static final int SELECT_COLOR = Color.argb(192, 168, 168, 168);
    private static final int TEXT_COLOR = Color.BLACK;
    private static final int EXPANDED_DRAWABLE_ID = R.drawable.ic_folder;
    private static final int COLLAPSE_DRAWABLE_ID = R.drawable.ic_folder;
    private static final int CHILD_ICON_COLOR = Color.rgb(152, 152, 152);
    private static final int CHILD_ICON_SELECTED_COLOR = Color.rgb(16, 168, 32);

    /**
     * These start as plain dp numbers and are turned into pixels by each constructor, so they hold
     * the last adapter's screen density.
     */
    private static float density = 1;
    private static int padding = 10;
    private static int leftPadding = 36;
    /**
     * Position of the files group, set when its header is built; -1 means it has not been drawn
     * yet.
     */
    private int emptyGroupIndex = -1;
    /**
     * Static, so the selected positions carry over to a new adapter instance; -1 means nothing is
     * selected.
     */
    private static int selectedGroupPosition = -1;
    private static int selectedChildPosition = -1;
    private static Drawable collapseDrawable;
    private static Drawable expandDrawable;
    private static Drawable childDrawable;
    private static Drawable childDrawableSelected;
    /**
     * Marker that GetFilesArray uses as the path of the group holding the root folder's own files;
     * isLabel compares against it.
     */
    private static final String FILES = "&#8230;";

    /**
     * Row now painted with SELECT_COLOR, which the next selection clears.
     */
    private View selectedView;
    private Rect drawableBounds;

    /**
     * Wraps the text in bold tags and passes it to AppUtils.fromHtml to get styled text.
     */
    public static Spanned getBoldSpanned(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>").append(path).append("</b>");
        return AppUtils.fromHtml(sb.toString());
    }

    public static Spanned getProgressLabel() {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>&#8230;</b>");
        return AppUtils.fromHtml(sb.toString());
    }

    public static String getFilesLabel() {
        return FILES;
    }

    public static boolean isLabel(String path) {
        return FILES.equals(path);
    }

    /**
     * With a null context or tree it returns before setting any field. Sizes scale dp to pixels:
     * at density 2, icons are 32x32 px, padding is 20 px and leftPadding is 72 px.
     */
    public FoldersExpAdapter(Context context, FolderTree result) {
        if (context == null
                || result == null)
            return;

        this.context = context;
        Resources resources = this.context.getResources();
        density = resources.getDisplayMetrics().density;
        drawableBounds = new Rect(0, 0, (int) (16 * density), (int) (16 * density));

        padding = (int) (10 * density);
        leftPadding = (int) (36 * density);
        // Each shared icon is built only while null, so it keeps the bounds of the adapter that
        // first created it.
        if (collapseDrawable == null)
            collapseDrawable = getFolderDrawable();

        if (expandDrawable == null)
            expandDrawable = getRotateDrawable();

        if (childDrawable == null)
            childDrawable = getTextFileDrawable(CHILD_ICON_COLOR);

        if (childDrawableSelected == null)
            childDrawableSelected = getTextFileDrawable(CHILD_ICON_SELECTED_COLOR);

        this.folders = result.getFolders();
        this.children = result.getChildren();
    }

    /**
     * For the files group it asks the list to expand it, stores its position so the group's
     * children get the shorter indent, and returns a blank view in place of a header.
     */
    private View getExpandView(ViewGroup parent, String groupName, int position, boolean isExpanded) {
        if (parent != null
                && isLabel(groupName)) {
            ((ExpandableListView) parent).expandGroup(position);
            emptyGroupIndex = position;
            return getEmptyView();
        }

        return getGenericView(groupName, isExpanded);
    }

    private boolean isEmptyGroup(int position) {
        return emptyGroupIndex == position;
    }

    private Drawable getFolderDrawable() {
        Drawable image = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), COLLAPSE_DRAWABLE_ID));
        image.setBounds(drawableBounds);
        return image;
    }

    /**
     * The expanded icon is the same folder image turned 90 degrees, so both states come from one
     * resource.
     */
    private Drawable getRotateDrawable() {
        Bitmap originalBitmap =
                BitmapFactory.decodeResource(context.getResources(), EXPANDED_DRAWABLE_ID);
        Bitmap downloadedBitmap =
                RotateBitmap(originalBitmap, 90);

        Drawable image = new BitmapDrawable(context.getResources(), downloadedBitmap);
        image.setBounds(drawableBounds);
        return image;
    }

    /**
     * Child icons are flat squares of one color, sized to 16 dp by the bounds.
     */
    private Drawable getTextFileDrawable(int color) {
        Drawable image = new ColorDrawable(color);
        image.setBounds(drawableBounds);
        return image;
    }

    /**
     * createBitmap sizes the new bitmap to fit the turned image, and the true flag filters it
     * while drawing.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Group header, 52 dp tall, one line cut with an ellipsis, showing the last path segment in
     * bold and the turned icon while expanded.
     */
    private TextView getGenericView(String path, boolean isExpanded) {
        // Layout parameters for the ExpandableListView
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * density));

        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Set the text starting position
        textView.setPadding(padding, 0, padding, 0);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(20f);
        textView.setTextColor(TEXT_COLOR);

        String label = path;

        // The label is not a path, so it is shown as it stands instead of being cut down to a file
        // name.
        if (!isLabel(path)) {
            label = new File(path).getName();
        }

        if (isExpanded)
            textView.setCompoundDrawables(expandDrawable, null, null, null);
        else
            textView.setCompoundDrawables(collapseDrawable, null, null, null);

        textView.setCompoundDrawablePadding(padding);
        textView.setText(getBoldSpanned(label));
        return textView;
    }

    /**
     * Names containing .xml or .htm in all-lower or all-upper case get the highlight-color icon;
     * mixed case such as .Xml gets the grey one.
     */
    private Drawable getChildDrawable(String label) {
        if (label.contains(".xml")
                || label.contains(".htm")
                || label.contains(".XML")
                || label.contains(".HTM")) {
            return childDrawableSelected;
        }
        return childDrawable;
    }

    private TextView getEmptyView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(1, 1);
        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        return textView;
    }

    /**
     * Child row, 48 dp tall. isParent is true for rows of the files group, which use the group
     * padding rather than leftPadding because that group shows no header. Folders get the folder
     * icon and a bold name, and files get a colored square chosen by name.
     */
    private TextView getSubView(File file, boolean isParent, boolean isSelected) {
        // Layout parameters for the ExpandableListView
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));

        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Set the text starting position
        if (isParent)
            textView.setPadding(padding, 0, padding, 0);
        else
            textView.setPadding(leftPadding, 0, padding, 0);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(18f);
        textView.setTextColor(TEXT_COLOR);
        String label = file.getName();
        if (file.isDirectory()) {
            textView.setCompoundDrawables(collapseDrawable, null, null, null);
            textView.setText(getBoldSpanned(label));
        } else {
            textView.setCompoundDrawables(getChildDrawable(label), null, null, null);
            textView.setText(label);
        }
        textView.setCompoundDrawablePadding(padding);
        // This restores the highlight when the selected row is rebuilt while scrolling, and keeps
        // the rebuilt row as the one to clear at the next selection.
        if (isSelected) {
            textView.setBackgroundColor(SELECT_COLOR);
            selectedView = textView;
        }
        return textView;
    }

    @Override
    public int getGroupCount() {
        return folders.length;
    }

    /**
     * Both counts index the arrays from FolderTree, so a position out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return children[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return folders[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * convertView is not reused, so each call builds a new view, and for the files group
     * expandGroup runs again.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getExpandView(parent, getGroup(groupPosition).toString(), groupPosition, isExpanded);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children are stored as absolute path strings and wrapped in File to read the name and
        // test for a folder.
        File file = new File(getChild(groupPosition, childPosition).toString());
        return getSubView(file, isEmptyGroup(groupPosition), isSelectedChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The old row loses its highlight before the new positions are stored, so only the row passed
     * in keeps the tracked highlight.
     */
    public void setSelectedChildView(View v, int groupPosition, int childPosition) {
        deselectChildView();
        selectedGroupPosition = groupPosition;
        selectedChildPosition = childPosition;
        v.setBackgroundColor(SELECT_COLOR);
        selectedView = v;
    }

    private void deselectChildView() {
        // Reset background of the previously selected view.
        if (selectedView != null)
            selectedView.setBackgroundColor(TRANSPARENCY_COLOR);
    }

    /**
     * Both positions must match, so the same child index in another group is not taken as
     * selected.
     */
    private boolean isSelectedChild(int groupPosition, int childPosition) {
        return selectedGroupPosition == groupPosition && selectedChildPosition == childPosition;
    }

}
