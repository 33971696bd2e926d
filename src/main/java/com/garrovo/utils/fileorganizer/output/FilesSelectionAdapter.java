/*
 * Shows the files chosen for an operation as a list, one row per file with its name, size, date
 * and a type icon, and lets the user drop a row with its delete button. The rows come from an
 * internal ArrayList. setData replaces its contents, sortOutput reorders it in place, and getData
 * hands out that same list. A delete tap first reports the file through the PreviewInterface
 * callback, then removes it from the list and redraws. block and release toggle a flag that makes
 * delete taps do nothing while the list is being rebuilt.
 */
package com.garrovo.utils.fileorganizer.output;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.SettingsUtils;
import com.garrovo.utils.fileorganizer.browser.FileUtils;
import com.garrovo.utils.fileorganizer.browser.SortDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilesSelectionAdapter extends ArrayAdapter {
    private Context mContext;
    /**
     * Must be set through setCallback before the first delete tap, because the click handler calls
     * it directly.
     */
    public PreviewInterface mCallback;

    /**
     * Read by the delete handler on the UI thread. It is written by block and release, which
     * OutputFragment calls from a worker thread as well as the main thread.
     */
    private AtomicBoolean mBlocked = new AtomicBoolean(false);
    private List<File> mFileArray;
    /**
     * Base size from settings. The name is drawn 2sp smaller and size/date 4sp smaller, so a
     * setting of 16 gives 14sp and 12sp.
     */
    private int mFontSize;

    public class FileHolder {
        TextView fileName;
        TextView sizeText;
        TextView dateText;
        ImageView deleteImage;
        ImageView fileTypeImage;
    }

    public interface PreviewInterface{
        void onFileDeleted(File file);
    }

    public FilesSelectionAdapter(Context context) {
        super(context, R.layout.confirm_selection_list_item);
        mContext = context;

        mFileArray = new ArrayList<File>();
        mFontSize = SettingsUtils.getFontDimension(SettingsUtils.getFont(mContext));
    }

    public void setCallback(PreviewInterface callback){
        mCallback = callback;
    }

    private void getExternalStorage() {
        if (Environment.getExternalStorageDirectory() != null) {
            mFileArray.add(Environment.getExternalStorageDirectory());
        }
    }

    @Override
    public int getCount() {
        return mFileArray.size();
    }

    /**
     * A fresh row is inflated only when there is no recycled view. The delete listener and the
     * holder (kept in the row's tag) are set up once per inflated row. The delete image's tag is
     * rewritten on every bind, so the listener always sees the row's current position.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        FileHolder holder = new FileHolder();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.confirm_selection_list_item, null);

            holder.fileName = view.findViewById(R.id.fileNameTextView);
            holder.sizeText = view.findViewById(R.id.sizeText);
            holder.dateText = view.findViewById(R.id.dateText);
            holder.deleteImage = view.findViewById(R.id.deleteBtn);
            holder.fileTypeImage = view.findViewById(R.id.fileTypeImage);

            //Set the font size
            holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 2);
            holder.sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 4);
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 4);

            //Set delete listener
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //If selection is blocked don't do anything
                    if(mBlocked.get()){
                        return;
                    }
                    //The row view may be recycled, so read the current position from the tag
                    int clickedPosition = (Integer) view.getTag();
                    // Guards against a tag that points past the end after the list has shrunk.
                    if(clickedPosition < mFileArray.size() && mFileArray.size() != 0) {
                        //Tell the event callback that the file was deleted
                        mCallback.onFileDeleted(mFileArray.get(clickedPosition));
                        //Remove the file from the list, the event callback should have the knowledge to replace the file from internal array
                        mFileArray.remove(clickedPosition);
                        notifyDataSetChanged();
                    }
                }
            });

            view.setTag(holder);
        } else {
            holder = (FileHolder) view.getTag();
        }
        holder.deleteImage.setTag(position);

        final File file = mFileArray.get(position);

        holder.fileName.setText(file.getName());
        holder.sizeText.setText(FileUtils.getSizeForFile(mContext, file));
        holder.dateText.setText(FileUtils.getShortDateForFile(file));

        loadImageForFile(holder.fileTypeImage, file);

        return view;
    }

    public void block(){
        mBlocked.set(true);
    }

    public void release(){
        mBlocked.set(false);
    }

    /**
     * Copies the elements into the internal list. Later changes to the passed list do not show
     * here until setData is called again.
     */
    public void setData(List<File> data){
        mFileArray.clear();
        mFileArray.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so any change the caller makes alters what the adapter
     * shows.
     */
    public List<File> getData(){
        return mFileArray;
    }

    public void clear(){
        mFileArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Sort the output files, with the selected type
     */
    public void sortOutput(int type, int order) {
        // An unknown type leaves the order unchanged, but the list is still redrawn below.
        switch(type) {
            case SortDialog.SORT_BY_NAME:
                try {
                    Collections.sort(mFileArray, new FileUtils.NameComparator(order));
                }catch(Exception e){}
                break;
            case SortDialog.SORT_BY_DATE:
                Collections.sort(mFileArray, new FileUtils.DateComparator(order));
                break;
            case SortDialog.SORT_BY_SIZE:
                Collections.sort(mFileArray, new FileUtils.SizeComparator(order));
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Directories always get the folder icon. For files, the extension is taken from the file URI
     * and lower-cased, so "photo.JPG" and "photo.jpg" are checked alike. A file with no extension
     * gets the generic file icon.
     */
    private void loadImageForFile(ImageView iv, File f){
        if(f.isDirectory()){
            iv.setImageResource(R.drawable.ic_folder_48dp);
        } else {
            //File is not a folder
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
            if (extension != null && !extension.isEmpty()) {
                extension = extension.toLowerCase();
                if (FileUtils.isImageFile(extension)) {
                    iv.setImageResource(R.drawable.ic_image_file);
                } else if (FileUtils.isAudioFile(extension)) {
                    iv.setImageResource(R.drawable.ic_audio_file);
                } else if (FileUtils.isVideoFile(extension)) {
                    iv.setImageResource(R.drawable.ic_video_file);
                } else {
                    iv.setImageResource(R.drawable.ic_file_48dp);
                }
            } else {
                iv.setImageResource(R.drawable.ic_file_48dp);
            }
        }
    }
}
