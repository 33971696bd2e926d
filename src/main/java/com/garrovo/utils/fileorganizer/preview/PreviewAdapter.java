/*
 * Lists each input file's path beside the path it would get after an operation, pairing the two
 * lists by index. Both lists are copied at construction, and the row count follows the
 * original-file list alone. setData and clear change only that list and refresh the attached list
 * view. The font size is read once, so a later settings change shows only in a new adapter.
 */
package com.garrovo.utils.fileorganizer.preview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.SettingsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends ArrayAdapter {

    private Context mContext;
    /**
     * Rows come from this list; the entry at the same index in mPreviewFileArray is its planned
     * result.
     */
    private List<File> mFileArray;
    private List<File> mPreviewFileArray;
    private int mFontSize;

    /**
     * Row views cached on each inflated row through its tag, so recycled rows skip findViewById.
     */
    public class FileHolder {
        TextView fileName;
        TextView newFileName;
    }

    public PreviewAdapter(Context context, List<File> fileArray, List<File> previewFileArray) {
        super(context, R.layout.confirm_selection_list_item);
        mContext = context;
        mFileArray = new ArrayList<File>(fileArray);
        mPreviewFileArray = new ArrayList<>(previewFileArray);
        mFontSize = SettingsUtils.getFontDimension(SettingsUtils.getFont(mContext));

    }

    @Override
    public int getCount() {
        // Only the original list sets the count; a shorter preview list is handled by the bounds
        // check in getView.
        return mFileArray.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileHolder holder = new FileHolder();
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.preview_list_item, null);
            holder.fileName = convertView.findViewById(R.id.fileNameTextView);
            holder.newFileName = convertView.findViewById(R.id.filePreviewNameTextView);
            // Sizes are in sp and relative to the setting: a font size of 16 gives 14 sp for the
            // old name and 15 sp for the new one.
            holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 2);
            holder.newFileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 1);

            convertView.setTag(holder);
        } else {
            holder = (FileHolder) convertView.getTag();
        }

        // Both lists are indexed, so this keeps a length mismatch from throwing
        // IndexOutOfBoundsException.
        if (position < mFileArray.size() && position < mPreviewFileArray.size()) {
            File file = mFileArray.get(position);
            File fileToPreview = mPreviewFileArray.get(position);
            holder.fileName.setText(file.getPath());
            // A null preview entry means the operation leaves this file as it is.
            if (fileToPreview != null) {
                holder.newFileName.setText(fileToPreview.getPath());
            } else {
                holder.newFileName.setText("No change");
            }

        }
        return convertView;
    }

    /**
     * Replaces only the original files; the preview list stays the same, so callers must keep the
     * indices matched.
     */
    public void setData(List<File> data) {
        mFileArray.clear();
        mFileArray.addAll(data);
        notifyDataSetChanged();
    }

    public List<File> getData() {
        // Returns the adapter's own list, not a copy; edits to it skip notifyDataSetChanged.
        return mFileArray;
    }

    @Override
    public void clear() {
        // Empties mFileArray so getCount becomes 0.
        mFileArray.clear();
        notifyDataSetChanged();
    }
}
