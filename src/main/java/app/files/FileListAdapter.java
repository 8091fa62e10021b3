/*
 * Shows a list of FileInfo entries as rows in a list view. Each row is inflated once through data
 * binding, and a holder with its binding and icon is stored in the view's tag so that recycled
 * rows skip the inflate. getView sets the entry as the row's view model and picks a folder or file
 * icon from isDirectory. The list is kept as given, not copied.
 */
package app.files;

import app.binding.ItemBinding;
import app.fileinfo.FileInfo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import java.util.List;

import app.resources.LayoutIds;
import app.resources.ResDrawables;

public class FileListAdapter extends BaseAdapter {
    /**
     * Raw list: every element must be a FileInfo, or the casts in getItem and getView throw
     * ClassCastException.
     */
    private final List files;
    private final LayoutInflater inflater;

    public FileListAdapter(Activity activity, List files) {
        this.files = files;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public FileInfo getItem(int position) {
        return (FileInfo) files.get(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null view means there is no recycled row, so inflate one and attach its holder;
        // otherwise the tag set here earlier is reused.
        if (view == null) {
            ItemBinding itemBinding = DataBindingUtil.inflate(inflater, LayoutIds.item_file, parent, false);
            viewHolder = new ViewHolder(itemBinding);
            view = itemBinding.getRoot();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        FileInfo fileInfo = (FileInfo) files.get(position);

        ViewHolder.getBinding(viewHolder).setViewModel(fileInfo);

        if (fileInfo.isDirectory()) {
            ViewHolder.getIcon(viewHolder).setImageResource(ResDrawables.ic_folder);
        } else {
            ViewHolder.getIcon(viewHolder).setImageResource(ResDrawables.ic_file);
        }

        // Set on every bind so that a recycled row shows its icon whatever state it was left in.
        ViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);

        return view;
    }

    private static class ViewHolder {
        private final ImageView icon;
        private final ItemBinding binding;

        public ViewHolder(ItemBinding binding) {
            this.binding = binding;
            this.icon = binding.icon;
        }

        static ImageView getIcon(ViewHolder holder) {
            return holder.icon;
        }

        static ItemBinding getBinding(ViewHolder holder) {
            return holder.binding;
        }
    }
}
