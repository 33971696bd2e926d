/*
 * Builds the breadcrumb of folders from a storage root down to the current folder. setFile walks
 * up through getParentFile until FileUtils.addedToRoots accepts a folder or the file system root
 * is reached, then reverses the list. Tapping a crumb passes its File to the PathInterface
 * callback. An empty path becomes a single File("") placeholder that is laid out but invisible.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.ViewHolder> {

    /**
     * Never empty after construction, because setFile always leaves at least the placeholder.
     */
    private List<File> mFiles;
    private Context mContext;
    private LayoutInflater mInflater;
    private PathInterface mCallback;

    public PathAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mFiles = new ArrayList<>();
        // The adapter starts with the single placeholder crumb.
        setFile(null);
    }

    public void setCallback(PathInterface callback) {
        this.mCallback = callback;
    }

    @Override
    public PathAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.path_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PathAdapter.ViewHolder holder, int position) {
        File file = mFiles.get(position);
        // Same root renaming rule as the FilesAdapter rows.
        if (file.hashCode() == Environment.getExternalStorageDirectory().hashCode()) { // Rename the root folder name
            holder.fileName.setText(mContext.getString(R.string.external_storage_root));
        } else {
            holder.fileName.setText(file.getName());
        }
        // Both the File("") placeholder and the file system root "/" have an empty name; INVISIBLE
        // keeps the row's space.
        if (file.getName().isEmpty()) { // Do not show the name on empty string
            holder.fileName.setVisibility(View.INVISIBLE);
        } else {
            holder.fileName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    /**
     * For example, with /storage/emulated/0/DCIM/Camera, and addedToRoots true for
     * /storage/emulated/0, the walk collects Camera, DCIM, 0 and the reverse gives 0, DCIM,
     * Camera.
     */
    public void setFile(File file) {
        mFiles.clear();
        if (file != null) {
            while (file != null) { // Create basically a reversed list with the current path
                if (FileUtils.addedToRoots(file)) { // Stop if we are at the root of the storage
                    // The contains checks keep a folder from appearing twice.
                    if (!mFiles.contains(file)) {
                        mFiles.add(file);
                    }
                    break;
                } else {
                    if (!mFiles.contains(file)) {
                        mFiles.add(file);
                    }
                }
                file = file.getParentFile();
            }
        }
        Collections.reverse(mFiles); // Reverse the items order, so it will add them in the correct path order
        if (mFiles.isEmpty()) { // If it's empty, add a view with an empty string
            mFiles.add(new File(""));
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView fileName;

        ViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.fileNameText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // mCallback must be set. Tapping the placeholder sends File("").
            if (position >= 0 && position < mFiles.size())
                mCallback.onFileSelected(mFiles.get(position)); // Notify the file selection
        }
    }

    public interface PathInterface {
        void onFileSelected(File file);
    }
}
