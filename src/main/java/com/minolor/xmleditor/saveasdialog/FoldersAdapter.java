/*
 * Adapts a list of FileDir entries for a ListView, one row per entry with an icon, the name and
 * the date text. Rows are inflated once and reused through a ViewFolderHolder kept in the view
 * tag. Each getView call therefore only looks up its entry and fills in the holder.
 */
package com.minolor.xmleditor.saveasdialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.xmleditor.R;

import java.util.List;

public class FoldersAdapter extends BaseAdapter {
	
	/**
	 * The caller's list itself is kept, not a copy.
	 */
	private final List<FileDir> mFolders; 
	private final LayoutInflater inflater;
	
	private static class ViewFolderHolder {
        public TextView name;
        public TextView date;
        public ImageView icon;
    }
	
	public FoldersAdapter(Activity activity, List<FileDir> mFolders) {
		this.mFolders = mFolders;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return mFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewFolderHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets its
        // holder back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.folders_item, null);
            holder = new ViewFolderHolder();
            holder.icon = (ImageView) view.findViewById(R.id.selectFolderIcon);
        	holder.name = (TextView) view.findViewById(R.id.selectFolderTextName);
			holder.date = (TextView) view.findViewById(R.id.textViewDateModified);
            view.setTag(holder);
        } else {
            holder = (ViewFolderHolder) view.getTag();
        }
        FileDir folder = mFolders.get(position);
		holder.name.setText(folder.getFileName());
		holder.date.setText(folder.getDate());
		holder.date.setVisibility(folder.getTimeModifiedVisibility());
        // The icon follows a fresh isDirectory() check on disk, not the flag cached in FileDir.
        if (folder.isDirectory()) {
        	holder.icon.setImageResource(R.drawable.ic_folder_32);
        } else {
        	holder.icon.setImageResource(R.drawable.ic_file_32);
        }
        holder.icon.setVisibility(View.VISIBLE);
        return view;
    }
}
