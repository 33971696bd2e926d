/*
 * Shows either the storage roots (when no folder is open) or the contents of one folder as list or
 * grid rows in a RecyclerView, and keeps the user's selection. Navigation through onItemClick,
 * goToFile and onBackPressed sets mCurrentFolder, clears mFileArray and passes the folder listing
 * to addAndSortFiles, which sorts on a worker thread and posts the result back to the main thread.
 * The FileInterface callback then receives the new folder, or null for the roots. Selection lives
 * in mSelectedFiles, is filtered by selectionType, and most changes report the new count through
 * onFileSelectionChanged. Image thumbnails come from ImageAsyncTask through a shared LruCache
 * keyed by absolute path.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.SettingsUtils;
import com.garrovo.utils.fileorganizer.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

    /**
     * In TYPE_SELECT mode rows show check icons and a selected background; for any other mType,
     * onBindViewHolder hides the check icon.
     */
    public static final int TYPE_SELECT = 1;
    public static final int TYPE_PATH = 2;

    /**
     * Rows in display order. The navigation methods and the sort worker synchronize on this
     * object, and only posted main-thread code refills it after a sort.
     */
    private List<File> mFileArray;
    /**
     * Selected files. The add paths in this class check contains first, except setSelectedFiles,
     * which copies its argument as it is. Navigation never clears it, so a selection survives
     * folder changes.
     */
    private List<File> mSelectedFiles;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Utils.TYPE_LIST selects the list layout with date and size info; any other value gets the
     * grid layout.
     */
    private int listType;
    private FileInterface mCallback;
    private int mType;
    /**
     * Capacity and entry sizes are both counted in KB, because sizeOf below divides bytes by 1024.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Null means the storage roots are listed rather than a folder.
     */
    private File mCurrentFolder;
    /**
     * Bound to the main looper so results from worker threads are applied where the rows are
     * bound.
     */
    private Handler mHandler;
    private boolean selectMode = false;
    /**
     * The sort type and order persist and apply to every later listing that goes through
     * addAndSortFiles.
     */
    private int sortType = SortDialog.SORT_BY_NAME;
    private int sortOrder = SortDialog.ORDER_ASCENDING;
    private Drawable gridItemSelected;
    private Drawable listItemSelected;
    private int mFontSize;
    private int mThumbSize;
    private int selectionType = SelectionSettingsDialog.SELECTION_FILES_AND_FOLDERS; // Default selection type is files and folders

    public FilesAdapter(Context context, int type, int listType) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mType = type;
        mInflater = LayoutInflater.from(context);
        mFileArray = new ArrayList<>();
        mSelectedFiles = new ArrayList<>();
        this.listType = listType;
        // The adapter starts on the storage roots with mCurrentFolder null.
        addExternalStorages();
        long size = FileUtils.getFreeMemory();
        int cacheSize;
        // A non-positive free-memory value falls back to a share of the maximum heap.
        if (size <= 0) {
            if (Utils.DEBUG) {
                Log.d(Utils.TAG, "Free memory is 0 - Default to 1/8");
            }
            // For example, a 268,435,456-byte maxMemory gives 262,144 KB, then a 26,214 KB cache.
            cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
        } else {
            // The same arithmetic applies here: a value of 6,291,456 gives 6,144, then a 1,024 KB
            // cache.
            cacheSize = (int) (size / 1024) / 6;
        }

        if (Utils.DEBUG) {
            Log.d(Utils.TAG, "Max Memory " + (int) Runtime.getRuntime().maxMemory() / 1024);
            Log.d(Utils.TAG, "Total Memory " + (int) Runtime.getRuntime().totalMemory() / 1024);
            Log.d(Utils.TAG, "cacheSize " + cacheSize);
        }

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 150x150 ARGB_8888 thumbnail is 90,000 bytes, so it counts as 87 against the
                // cache.
                return bitmap.getByteCount() / 1024;
            }
        };

        // The selected backgrounds, font size and thumbnail size are read once here, so later
        // settings changes only take effect in a new adapter.
        gridItemSelected = ContextCompat.getDrawable(mContext, R.drawable.grid_item_selected);
        listItemSelected = ContextCompat.getDrawable(mContext, R.drawable.list_item_selected);
        mFontSize = SettingsUtils.getFontDimension(SettingsUtils.getFont(mContext));
        mThumbSize = SettingsUtils.getThumbDimension(mContext, SettingsUtils.getThumb(mContext));
    }

    /**
     * onFileSelected gets the new current folder, or null when the roots are shown again.
     * onFileSelectionChanged gets the selection count. onItemLongClick gets a row's file from a
     * long press or from the more button.
     */
    public interface FileInterface {
        void onFileSelected(File file);

        void onFileSelectionChanged(int selected);

        void onItemLongClick(File file);
    }

    public void setCallback(FileInterface callback) {
        mCallback = callback;
    }

    /**
     * This returns the live list, so a caller's changes skip both the notify and the callback.
     */
    public List<File> getSelectedFiles() {
        return mSelectedFiles;
    }

    public void setSelectedFiles(List<File> files) {
        mSelectedFiles.clear();
        mSelectedFiles.addAll(files);
        notifyDataSetChanged();
        if (mCallback != null) {
            mCallback.onFileSelectionChanged(mSelectedFiles.size());
        }
    }

    /**
     * Merges the given files, skipping any already selected.
     */
    public void addSelectedFiles(List<File> files) {
        for (File file : files) {
            if (!mSelectedFiles.contains(file)) {
                mSelectedFiles.add(file);
            }
        }
        notifyDataSetChanged();
        if (mCallback != null) {
            mCallback.onFileSelectionChanged(mSelectedFiles.size());
        }
    }

    public void setSelectionType(int selectionType) { // This method is used for setting the type of files allowed to be selected
        // The adapter only rebinds when the type changes, so the check icons' visibility matches
        // the new rule.
        if (selectionType != this.selectionType) {
            this.selectionType = selectionType;
            notifyDataSetChanged();
        }
    }

    public int getSelectionType() {
        return selectionType;
    }

    @Override
    public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (listType == Utils.TYPE_LIST) {
            view = mInflater.inflate(R.layout.file_list_item, parent, false);
        } else {
            view = mInflater.inflate(R.layout.file_grid_item, parent, false);
        }
        return new ViewHolder(view);
    }

    public int getListType() {
        return listType;
    }

    @Override
    public void onBindViewHolder(final FilesAdapter.ViewHolder holder, int position) {
        File file = mFileArray.get(position);
        // Null or missing files are skipped entirely, so a recycled view keeps whatever its
        // previous binding set.
        if (file != null && file.exists()) {
            // Background and alpha are reset first because holders are reused; the selected
            // background is applied again below only for selected files.
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
            if (file.isHidden()) {
                holder.rootView.setAlpha(0.6f);
            } else {
                holder.rootView.setAlpha(1f);

            }

            // The key is set before the image load so ImageAsyncTask can tell whether this holder
            // was rebound meanwhile.
            holder.key = file.getAbsolutePath();
            loadImageForFile(holder, file);
            // The check icon starts hidden and is shown only when selectionType allows this kind
            // of entry, then hidden again below unless mType is TYPE_SELECT.
            holder.checkImage.setVisibility(View.GONE);
            holder.fileName.setText(file.getName());
            if (file.isDirectory()) { // Show the check button for folders
                if (selectionType == SelectionSettingsDialog.SELECTION_FOLDERS || selectionType == SelectionSettingsDialog.SELECTION_FILES_AND_FOLDERS) {
                    holder.checkImage.setVisibility(View.VISIBLE);
                }
                // listFiles returns null for a folder that cannot be read, which shows "not
                // available" instead of a count.
                if (file.listFiles() != null) {
                    holder.fileInfo.setText(String.format(mContext.getString(R.string.items), String.valueOf(file.listFiles().length)));
                } else {
                    holder.fileInfo.setText(mContext.getString(R.string.not_available));
                }
                if (file.hashCode() == Environment.getExternalStorageDirectory().hashCode()) { // Change title name for main folder
                    holder.fileName.setText(mContext.getString(R.string.external_storage_root));
                }
            } else { // Show the check button for files
                if (selectionType == SelectionSettingsDialog.SELECTION_FILES || selectionType == SelectionSettingsDialog.SELECTION_FILES_AND_FOLDERS) {
                    holder.checkImage.setVisibility(View.VISIBLE);
                }
                // List rows show date and size; grid rows show only the date.
                if (listType == Utils.TYPE_LIST) {
                    holder.fileInfo.setText(String.format(mContext.getString(R.string.date_size), FileUtils.getDateForFile(file, listType), FileUtils.getSizeForFile(mContext, file)));
                } else {
                    holder.fileInfo.setText(String.format(mContext.getString(R.string.date), FileUtils.getDateForFile(file, listType)));
                }
            }
            if (mType == TYPE_SELECT) {
                if (mSelectedFiles.contains(file)) { // Show a checked icon
                    if (listType == Utils.TYPE_LIST) {
                        holder.rootView.setBackground(listItemSelected);
                    } else {
                        holder.rootView.setBackground(gridItemSelected);
                    }
                    holder.checkImage.setBackgroundResource(R.drawable.ic_checked);
                } else {
                    holder.checkImage.setBackgroundResource(R.drawable.ic_unchecked);
                }
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public int getItemCount() {
        return mFileArray.size();
    }

    /**
     * Copies FileUtils.storages in its order. It is only called when mFileArray is empty or just
     * cleared.
     */
    private void addExternalStorages() {
        for (File file : FileUtils.storages) {
            mFileArray.add(file);
        }
    }

    /**
     * Returns true when the back press was handled. With no folder open it returns false. From a
     * folder for which addedToRoots is true, it returns to the roots list and passes null to the
     * callback. Otherwise it moves to the parent folder. The new listing arrives later from the
     * sort worker, so the first notify shows an empty list.
     */
    public boolean onBackPressed() {
        synchronized (mFileArray) {
            if (mCurrentFolder == null) {
                return false;
            }
            if (FileUtils.addedToRoots(mCurrentFolder)) { // If the folder is a storage root we just add the external storages folders
                mCurrentFolder = null;
                mFileArray.clear();
                addExternalStorages();
                notifyDataSetChanged();
                mCallback.onFileSelected(null);
                return true;
            } else {
                File parent = mCurrentFolder.getParentFile(); // Get the parent folder
                // A folder with no parent cannot go further up, so the press is left to the
                // caller.
                if (parent == null) {
                    return false;
                }
                mFileArray.clear();
                // If the parent can't be listed, the list stays empty on the parent, so the next
                // back goes up again.
                mCurrentFolder = parent;
                if (parent.listFiles() != null) { // Clear the current files and add the parent files
                    addAndSortFiles(arrayToList(parent.listFiles()));
                }
                mCallback.onFileSelected(mCurrentFolder); // Update the path
                notifyDataSetChanged();
                return true;
            }
        }
    }

    public File getCurrentFolder() {
        return mCurrentFolder;
    }

    /**
     * A tap on a file toggles its selection when selectionType allows files. A tap on a folder
     * opens it. This path does not look at mType.
     */
    public void onItemClick(int position) {
        synchronized (mFileArray) {
            // This also rejects RecyclerView.NO_POSITION (-1), which getAdapterPosition returns
            // for a holder that is being removed.
            if (position < 0 || position > mFileArray.size() - 1) { // Check if the position is in a valid range
                return;
            }
            File file = mFileArray.get(position);
            if (file != null && file.exists()) {
                if (file.isFile()) { // Add the file to the selected files if it's selectable
                    if (selectionType != SelectionSettingsDialog.SELECTION_FILES && selectionType != SelectionSettingsDialog.SELECTION_FILES_AND_FOLDERS) {
                        return; // Don't select if it's not allowed
                    }
                    if (!mSelectedFiles.contains(file)) {
                        mSelectedFiles.add(file);
                    } else {
                        mSelectedFiles.remove(file);
                    }
                    mCallback.onFileSelectionChanged(mSelectedFiles.size());
                } else if (file.isDirectory()) { // Go deeper and change the path and the current files
                    mCurrentFolder = file;
                    mFileArray.clear();
                    if (file.listFiles() != null) {
                        addAndSortFiles(arrayToList(file.listFiles()));
                    }
                    mCallback.onFileSelected(mCurrentFolder);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens any existing path as the current folder without checking that it is a directory; for a
     * plain file listFiles returns null and the list stays empty. Unlike onItemClick, it notifies
     * before calling the callback.
     */
    public void goToFile(final File file) {
        synchronized (mFileArray) {
            if (file != null && file.exists()) {
                mCurrentFolder = file;
                mFileArray.clear();
                if (file.listFiles() != null) {
                    addAndSortFiles(arrayToList(file.listFiles()));
                }
                notifyDataSetChanged();
                mCallback.onFileSelected(mCurrentFolder);
            }
        }
    }

    /**
     * Walks a copy of the list on a worker thread. The selection change, callback and notify are
     * posted to the main thread, which alone reads and changes the selection. mCallback must be
     * set.
     */
    public void selectAll(final boolean status) {
        // The copy is taken on the calling thread, so the worker never reads the live list while
        // the main thread replaces it.
        final List<File> files = new ArrayList<>(mFileArray);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty list posts nothing, so no callback fires.
                if (files.size() < 1) {
                    return;
                }
                final List<File> matching = new ArrayList<>();
                File file;
                for (int i = 0; i < files.size(); i++) {
                    file = files.get(i);
                    if (file != null && file.exists() && (file.isFile() || file.isDirectory())) {
                        // The first test admits a plain file only if files are selectable, and the
                        // second admits a folder only if folders are. With SELECTION_FOLDERS, for
                        // example, only directories reach matching.
                        if (!file.isFile() || selectionType == SelectionSettingsDialog.SELECTION_FILES || selectionType == SelectionSettingsDialog.SELECTION_FILES_AND_FOLDERS) {
                            if (!file.isDirectory() || selectionType == SelectionSettingsDialog.SELECTION_FOLDERS || selectionType == SelectionSettingsDialog.SELECTION_FILES_AND_FOLDERS) {
                                matching.add(file);
                            }
                        }
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (File file : matching) {
                            // True adds any missing matches and false removes them; selected files
                            // outside this listing are left alone.
                            if (status) {
                                if (!mSelectedFiles.contains(file)) {
                                    mSelectedFiles.add(file);
                                }
                            } else {
                                mSelectedFiles.remove(file);
                            }
                        }
                        mCallback.onFileSelectionChanged(mSelectedFiles.size());
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * mCallback must be set.
     */
    public void clearSelection() {
        mSelectedFiles.clear();
        mCallback.onFileSelectionChanged(mSelectedFiles.size());
        notifyDataSetChanged();
    }

    /**
     * No count callback is sent here, unlike the other selection changes.
     */
    public void removeSelectedFile(File file) {
        mSelectedFiles.remove(file);
        notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place on a new thread while holding the mFileArray lock, then
     * replaces the contents of mFileArray on the main thread, where the rows are bound. sortType
     * is 1 for name, 2 for date and 3 for size; any other value keeps the order. Folders are moved
     * ahead of files in every case.
     */
    public void addAndSortFiles(final List<File> files) {
        // Each call starts its own thread. Overlapping calls sort one at a time under the lock and
        // post in that order, so the list from the worker that takes the lock last is what
        // remains.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mFileArray) {
                    switch (sortType) {
                        case SortDialog.SORT_BY_DATE:
                            Collections.sort(files, new FileUtils.DateComparator(sortOrder));
                            break;
                        case SortDialog.SORT_BY_SIZE:
                            Collections.sort(files, new FileUtils.SizeComparator(sortOrder));
                            break;
                        case SortDialog.SORT_BY_NAME:
                            // A failure in NameComparator is swallowed and the list still goes on
                            // to sortFoldersFirst.
                            try {
                                Collections.sort(files, new FileUtils.NameComparator(sortOrder));
                            } catch (Exception ignored) {
                            }
                            break;
                        default:
                            break;
                    }
                    final ArrayList<File> foldersFirst = FileUtils.sortFoldersFirst(files); // Put the folders first in the list
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling happen on the main thread in one posted step,
                            // so a bind never sees a half-filled list.
                            mFileArray.clear();
                            mFileArray.addAll(foldersFirst);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The stored sort settings also apply to every later listing after navigation. The list passed
     * below is a copy of mFileArray.
     */
    public void sort(int sortType, int sortOrder) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
        // The copy lets the worker sort a list separate from the one the main thread clears and
        // refills.
        addAndSortFiles(new ArrayList<>(mFileArray));
    }

    /**
     * This is the live list, whose contents the main thread replaces when a sort ends.
     */
    public List<File> getData() { // Return the files in the current directory
        return mFileArray;
    }

    /**
     * No range check here; an out-of-range position throws IndexOutOfBoundsException.
     */
    public File getItem(int position) {
        return mFileArray.get(position);
    }

    private void loadImageForFile(final FilesAdapter.ViewHolder holder, final File file) {
        // Padding is set on every bind because holders are reused; image files in grid mode reset
        // it to zero below so the thumbnail fills the cell.
        if (listType == Utils.TYPE_GRID) { // Pad the icon in grid mode
            holder.fileTypeImage.setPadding(75, 75, 75, 75);
        }

        if (file.isDirectory()) { // Set the folder icon
            holder.fileTypeImage.setImageResource(R.drawable.ic_folder_48dp);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            if (extension != null && !extension.isEmpty()) {
                // The extension is lower-cased before the FileUtils type checks.
                extension = extension.toLowerCase();
                if (FileUtils.isImageFile(extension)) { // Load an image
                    // The placeholder is set first so a recycled row does not show the previous
                    // file's thumbnail while the new one decodes.
                    holder.fileTypeImage.setImageResource(R.drawable.ic_image_file);
                    if (listType == Utils.TYPE_GRID) {
                        holder.fileTypeImage.setPadding(0, 0, 0, 0);
                    }
                    // The cache key is the absolute path, the same value as holder.key and the key
                    // ImageAsyncTask stores under.
                    if (memoryCache.get(file.getAbsolutePath()) != null) { // Don't run another task if the file was already loaded
                        holder.fileTypeImage.setImageBitmap(memoryCache.get(file.getAbsolutePath()));
                    } else {
                        // No new task starts while 128 are pending; the row keeps the placeholder
                        // until it is bound again.
                        if (ImageAsyncTask.taskCount < 128) {
                            ImageAsyncTask task = new ImageAsyncTask(holder, memoryCache, holder.key);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, holder);
                        }
                    }
                } else if (FileUtils.isAudioFile(extension)) { // Set the audio file icon
                    holder.fileTypeImage.setImageResource(R.drawable.ic_audio_file);
                } else if (FileUtils.isVideoFile(extension)) { // Set the video file icon
                    holder.fileTypeImage.setImageResource(R.drawable.ic_video_file);
                } else { // Set the default file icon
                    holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
                }
            } else { // Set the default file icon
                holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
            }
        }
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored for a key wins; later ones are dropped.
        if (getBitmapFromMemCache(key) == null) { // Check if the bitmap is already in the cache
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * Wraps the array in a resizable ArrayList that the sort worker can reorder.
     */
    public List<File> arrayToList(File[] files) {
        return new ArrayList<>(Arrays.asList(files));
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Bitmaps still set on ImageViews are recycled too, so call this only when no row will draw
     * them again.
     */
    public void recycleBitmaps() {
        for (Bitmap bitmap : memoryCache.snapshot().values()) {
            bitmap.recycle();
            Log.d(Utils.TAG, "Bitmap recycled");
        }
        Log.d(Utils.TAG, "Evicted");
        memoryCache.evictAll();
    }

    /**
     * An inner class, so the holder reads the adapter's fields, including the mFontSize and
     * mThumbSize values in effect when it is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView fileTypeImage;
        RelativeLayout rootView;
        TextView fileName;
        TextView fileInfo;
        RelativeLayout checkImageLayout;
        ImageView checkImage;
        ImageView moreImage;
        /**
         * Absolute path of the bound file, compared by ImageAsyncTask before it shows a bitmap.
         */
        public String key;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            fileTypeImage = itemView.findViewById(R.id.fileTypeImage);
            fileName = itemView.findViewById(R.id.fileNameTextView);
            fileInfo = itemView.findViewById(R.id.fileInfoTextView);
            checkImageLayout = itemView.findViewById(R.id.checkImageLayout);
            checkImage = itemView.findViewById(R.id.checkImage);
            moreImage = itemView.findViewById(R.id.moreImage);

            fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
            // Info text is 3 sp smaller than the file name.
            fileInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);

            // Grid items keep the layout's own image size.
            if (listType == Utils.TYPE_LIST) { // Customise the thumbnail size
                fileTypeImage.getLayoutParams().height = mThumbSize;
                fileTypeImage.getLayoutParams().width = mThumbSize;
            }

            // The check area toggles selection directly. Unlike a row tap, a folder is selected
            // here instead of opened. Like onItemClick, it does not look at mType.
            checkImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position < 0 || position >= mFileArray.size()) { // Check if the position is in a valid range
                        return;
                    }
                    File file = mFileArray.get(position);
                    // With SELECTION_FOLDERS, for example, a tap on a file's check area is
                    // ignored.
                    if (file.isFile() && selectionType != SelectionSettingsDialog.SELECTION_FILES && selectionType != SelectionSettingsDialog.SELECTION_FILES_AND_FOLDERS) {
                        return;
                    }
                    if (file.isDirectory() && selectionType != SelectionSettingsDialog.SELECTION_FOLDERS && selectionType != SelectionSettingsDialog.SELECTION_FILES_AND_FOLDERS) {
                        return;
                    }
                    if (!mSelectedFiles.contains(file)) {
                        mSelectedFiles.add(file);
                    } else {
                        mSelectedFiles.remove(file);
                    }
                    mCallback.onFileSelectionChanged(mSelectedFiles.size());
                    notifyDataSetChanged();
                }
            });

            // The more button sends the same callback as a long press.
            moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position < 0 || position >= mFileArray.size()) { // Check if the position is in a valid range
                        return;
                    }
                    if (mCallback != null) {
                        mCallback.onItemLongClick(mFileArray.get(position));
                    }
                }
            });

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The range check for this position happens inside onItemClick.
            onItemClick(position);
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            // Returning false leaves the long press unconsumed.
            if (position < 0 || position >= mFileArray.size()) { // Check if the position is in a valid range
                return false;
            }
            File file = mFileArray.get(position);
            if (file != null && file.exists()) {
                mCallback.onItemLongClick(file);
                return true;
            } else {
                return false;
            }
        }
    }
}
