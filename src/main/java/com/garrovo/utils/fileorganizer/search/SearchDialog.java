/*
 * Shows a search dialog in which the user types a name, runs a file search on a background thread
 * and lists the matches in a RecyclerView, folders first. Search results go into the inner
 * adapter's list only on the main thread, through a Handler post, while a non-cancelable progress
 * dialog covers the wait. Tapping a row hands that single file to the caller's onSearchFiles and
 * closes the dialog. Ticking the check boxes of regular files builds a selection that the Add
 * button hands to onSelectFiles. Image rows get thumbnails from an LRU cache or from
 * SearchImageAsyncTask. onCreate must run before search, because it creates the Handler and the
 * progress dialog.
 */
package com.garrovo.utils.fileorganizer.search;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.SettingsUtils;
import com.garrovo.utils.fileorganizer.Utils;
import com.garrovo.utils.fileorganizer.browser.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to search files
 */
public class SearchDialog extends Dialog {
	private Context mContext;
	private SearchInterface mCallback;
	private RecyclerView mRecyclerView;
	private SearchAdapter mAdapter;
	private ProgressDialog mProgress;
	/**
	 * Created in onCreate on the main thread, so posted runnables update the adapter on the UI
	 * thread.
	 */
	private Handler mHandler;
	/**
	 * Read once in the constructor from settings; every ViewHolder uses them to size its text (sp)
	 * and its square thumbnail.
	 */
	private int mFontSize, mThumbSize;
	private AdView mAdView;

	/**
	 * onSelectFiles receives the checked files from the Add button; onSearchFiles receives the one
	 * result row that was tapped.
	 */
	public interface SearchInterface {
	    void onSelectFiles(List<File> files);
        void onSearchFiles(File file);
    }

	public SearchDialog(Context context, SearchInterface callBack) {
		super(context);
		mContext = context;
		mCallback = callBack;
		mFontSize = SettingsUtils.getFontDimension(SettingsUtils.getFont(context));
		mThumbSize = SettingsUtils.getThumbDimension(mContext, SettingsUtils.getThumb(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.search_dialog);

        // Sizes the window to 95% of the screen width and 90% of its height, for example 1026 by
        // 1728 px on a 1080 by 1920 screen.
        this.getWindow().setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels*.95),
                (int) (mContext.getResources().getDisplayMetrics().heightPixels*.90));
        // A transparent window background leaves only the layout's own background visible around
        // the content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mHandler = new Handler();
		Button cancelButton = findViewById(R.id.cancelButton);
		Button searchButton = findViewById(R.id.searchButton);
        Button addButton = findViewById(R.id.addButton);
		final EditText nameText = findViewById(R.id.searchEditText);

		nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent e) {
				// The keyboard's search key runs the same search as the Search button; returning
				// true consumes the action so the editor does nothing further with it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (mAdapter != null)
						mAdapter.search(nameText.getText().toString());

					return true;
				}
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mAdapter != null)
					mAdapter.search(nameText.getText().toString());
			}
		});

		mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
		// The adapter gets a wrapper rather than mCallback itself, so that tapping a row also
		// dismisses the dialog after forwarding the file; a null mCallback still dismisses.
		mAdapter = new SearchAdapter(mContext, new SearchInterface() {
			@Override
			public void onSearchFiles(File file) {
				if (mCallback != null)
					mCallback.onSearchFiles(file);

				SearchDialog.this.dismiss();
			}

            @Override
            public void onSelectFiles(List<File> files) {
                //Not implemented
            }
        });
        mRecyclerView.setAdapter(mAdapter);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchDialog.this.dismiss();
			}
		});
        // Passes the adapter's own selection list, not a copy, then dismisses even when no
        // callback is set.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCallback != null && mAdapter!=null)
                    mCallback.onSelectFiles(mAdapter.getSelectedFiles());

                SearchDialog.this.dismiss();
            }
        });

		// Not cancelable by back or by an outside touch, so it stays up until the posted search
		// result dismisses it.
		mProgress = new ProgressDialog(mContext);
		mProgress.setMessage("Searching..");
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);

        setupAdBanner();
	}

    /**
     * onStart runs on every show, so each opening starts with no files ticked; the previous result
     * list itself is kept.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(mAdapter!=null)
            mAdapter.clearSelection();
    }

    /**
     * The banner starts visible, is hidden if loading fails and is shown again once an ad loads.
     */
    private void setupAdBanner() {
        mAdView = findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Holds the result list and the selection, binds rows and launches thumbnail loading; its
     * mContext and mCallback shadow the dialog's fields of the same names.
     */
    public class SearchAdapter
            extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

		/**
		 * Replaced only inside the runnable posted to mHandler, so reads during binding and clicks
		 * all happen on the main thread.
		 */
		private List<File> mFiles;
        /**
         * contains and remove rely on File.equals, which compares paths, so two File objects for
         * the same path count as one selection.
         */
        private List<File> mSelectedFiles;
		private Context mContext;
		private SearchInterface mCallback;
		private LayoutInflater mInflater;
		/**
		 * Keyed by absolute path; the same instance is handed to each SearchImageAsyncTask, which
		 * fills it from background threads.
		 */
		private LruCache<String, Bitmap> memoryCache;
		public Drawable listItemSelected;

		public SearchAdapter(Context context, SearchInterface callback) {
            mContext = context;
            mCallback = callback;
			mInflater = LayoutInflater.from(context);
            mSelectedFiles = new ArrayList<>();
			mFiles = new ArrayList<>();

            listItemSelected = ContextCompat.getDrawable(mContext, R.drawable.list_item_selected);

            // The budget is in KB: with 60 MB free it is 61440 / 6 = 10240 KB; if free memory
            // reads as zero or less it falls back to a tenth of the maximum heap.
            final int cacheSize;
			long freeMemory = FileUtils.getFreeMemory();
			if (freeMemory <= 0) {
				if (Utils.DEBUG)
					Log.d(Utils.TAG, "Free memory is 0 - Default to 1/8");
				cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
			} else
			{
				cacheSize = (int) (freeMemory / 1024) / 6;
			}

			if(Utils.DEBUG)
			{
				Log.d(Utils.TAG, "Max Memory " + (int) Runtime.getRuntime().maxMemory() / 1024);
				Log.d(Utils.TAG, "Total Memory " + (int) Runtime.getRuntime().totalMemory() / 1024);
				Log.d(Utils.TAG, "cacheSize " + cacheSize);
			}

			// sizeOf counts each bitmap in KB so it matches the KB budget; a 150 by 150 ARGB_8888
			// thumbnail takes 90000 bytes, or 87 KB.
			memoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getByteCount() / 1024;
				}
			};

		}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.search_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            File file = mFiles.get(position);
            // Holders are recycled, so the background, alpha and check icon are reset on each bind
            // before this file's state is applied.
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
            if (file.isHidden()) {
                holder.rootView.setAlpha(0.6f);
            } else {
                holder.rootView.setAlpha(1f);
            }
            holder.checkImage.setVisibility(View.INVISIBLE);

            if (file != null) {
                // The key is set before loadImageForFile, so the async task captures this path and
                // can later tell whether the holder was rebound.
                holder.key = file.getAbsolutePath();
                loadImageForFile(holder, file);

                holder.fileName.setText(file.getName());
                if(file.getParentFile()!=null)
                    holder.filePath.setText(file.getParentFile().getPath());

                // Folders show a child count instead of size and date, and have no check box; if
                // listFiles returns null the count is shown as not available.
                if (file.isDirectory()) {
                    holder.fileItems.setVisibility(View.VISIBLE);
                    holder.infoLayout.setVisibility(View.GONE);
                    if (file.listFiles() != null)
                        holder.fileItems.setText(String.format(mContext.getString(R.string.items),
                                String.valueOf(file.listFiles().length)));
                    else
                        holder.fileItems.setText(mContext.getString(R.string.not_available));

                    // Matches the external storage root by hash code and replaces its name with a
                    // fixed label.
                    if (file.hashCode() == Environment.getExternalStorageDirectory().hashCode())
                        holder.fileName.setText(mContext.getString(R.string.external_storage_root));
                } else {
                    // Only regular files show the check box, size and modification date.
                    holder.checkImage.setVisibility(View.VISIBLE);
                    holder.fileItems.setText(FileUtils.getSizeForFile(mContext, file));
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(FileUtils.getSizeForFile(mContext, file));
                    holder.dateText.setText(FileUtils.getDateForFile(file, Utils.TYPE_LIST));

                    holder.fileItems.setVisibility(View.GONE);
                    // A selected file gets the highlight drawable and a checked icon; the
                    // unselected case keeps the transparent background set above.
                    if (mSelectedFiles.contains(file)) {
                        holder.rootView.setBackgroundDrawable(listItemSelected);
                        holder.checkImage.setBackgroundResource(R.drawable.ic_checked);
                    } else {
                        holder.checkImage.setBackgroundResource(R.drawable.ic_unchecked);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }

        /**
         * Returns the live list, so a later clearSelection also empties any reference already
         * handed to a caller.
         */
        public List<File> getSelectedFiles() {
            return mSelectedFiles;
        }

        /**
         * notifyDataSetChanged rebinds all rows so that no row keeps its highlight or checked
         * icon.
         */
        public void clearSelection() {
            mSelectedFiles.clear();
            notifyDataSetChanged();
        }

		/**
		 * Shows the progress dialog and hides the keyboard on the calling thread, then runs
		 * FileUtils.search on a new thread.
		 */
		public void search(final String name) {
			mProgress.show();
			hideSoftKeyBoard();

			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					if (Utils.DEBUG)
						Log.d(Utils.TAG, "search " + name);

					final List<File> result = new ArrayList<>();
					// An empty name skips the search, so the posted step clears the list and shows
					// no results.
					if (!name.isEmpty())
						result.addAll(FileUtils.search(name));

					// The list swap, the refresh and the dismissal of the progress dialog are
					// posted back to the main thread, where the RecyclerView may be touched.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mFiles.clear();
							mFiles.addAll(FileUtils.sortFoldersFirst(result));
							notifyDataSetChanged();
							mProgress.dismiss();
						}
					});
				}
			});

			th.start();
		}

		/**
		 * Goes to the wrapper callback built in onCreate, which forwards the file and closes the
		 * dialog.
		 */
		public void onItemClick(int position) {
			File file = mFiles.get(position);

			if (mCallback != null)
				mCallback.onSearchFiles(file);
		}

		/**
		 * Folders get a folder icon; files are sorted by lowercase extension into image, audio,
		 * video or generic icons, and only images load a thumbnail.
		 */
		private void loadImageForFile(final ViewHolder holder, final File file) {
			if (file.isDirectory()) {
				holder.fileTypeImage.setImageResource(R.drawable.ic_folder_48dp);
			} else {
				// The extension is read from the file URI, so a name without a dot yields an empty
				// string and falls to the generic icon.
				String fileUrl = Uri.fromFile(file).toString();
				String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
				if (fileExtension != null && !fileExtension.isEmpty()) {
					fileExtension = fileExtension.toLowerCase();
					if (FileUtils.isImageFile(fileExtension)) {
						// The generic image icon shows until a cached bitmap or the async result
						// replaces it.
						holder.fileTypeImage.setImageResource(R.drawable.ic_image_file);
						if (memoryCache.get(file.getAbsolutePath()) != null) {
							holder.fileTypeImage.setImageBitmap(memoryCache.get(file.getAbsolutePath()));
						} else {
							// The task receives holder.key, which the bind set to this file's
							// path, and runs on the shared thread pool so several thumbnails
							// decode at once.
							SearchImageAsyncTask searchImageAsyncTask = new SearchImageAsyncTask(holder, memoryCache, holder.key);
							searchImageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, holder);
						}
					} else if (FileUtils.isAudioFile(fileExtension)) {
						holder.fileTypeImage.setImageResource(R.drawable.ic_audio_file);
					} else if (FileUtils.isVideoFile(fileExtension)) {
						holder.fileTypeImage.setImageResource(R.drawable.ic_video_file);
					} else {
						holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
					}
				} else {
					holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
				}
			}
		}

		/**
		 * Hides the keyboard only while it is taking text and a focused view exists, since its
		 * window token is needed.
		 */
		private void hideSoftKeyBoard() {

			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm == null)
				return;

			if (imm.isAcceptingText()) {
				View view = SearchDialog.this.getCurrentFocus();
				if (view != null)
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

	    /**
	     * Inner class of the adapter, so its listeners read mFiles, mSelectedFiles and the
	     * dialog's size settings directly.
	     */
	    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout rootView;
            public ImageView fileTypeImage;
            TextView fileName;
            TextView filePath;
            LinearLayout infoLayout;
            /**
             * Path of the file last bound to this holder; SearchImageAsyncTask compares it with
             * its own key before setting a bitmap.
             */
            public String key;
            TextView fileItems;
            TextView dateText;
            TextView sizeText;
            ImageView checkImage;
            RelativeLayout checkLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView
                        .findViewById(R.id.rootView);

                fileTypeImage = itemView
                        .findViewById(R.id.fileTypeImage);
                fileName = itemView
                        .findViewById(R.id.fileNameTextView);
                filePath = itemView
                        .findViewById(R.id.filePathTextView);
                fileItems = itemView
                        .findViewById(R.id.fileItemsTextView);
                dateText = itemView.findViewById(R.id.dateText);
                sizeText = itemView
                        .findViewById(R.id.fileSizeText);
                infoLayout = itemView.findViewById(R.id.fileInfoLayout);
                checkLayout = itemView.findViewById(R.id.checkLayout);
                checkImage = itemView.findViewById(R.id.checkImage);

                // Names use the chosen font size and the other texts are 3 sp smaller, for example
                // 16 sp and 13 sp.
                fileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
                filePath.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
                fileItems.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);
                sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize - 3);

                fileTypeImage.getLayoutParams().height = mThumbSize;
                fileTypeImage.getLayoutParams().width = mThumbSize;

                // Tapping the check area toggles selection and does not open the file, since the
                // row's click listener is set separately.
                checkLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();

                        // getAdapterPosition returns NO_POSITION (-1) while the adapter is
                        // updating, so out-of-range positions are ignored.
                        if (position >= 0 && position < mFiles.size()) {
                            File file = mFiles.get(position);
                            // Folders and hidden files can never be selected, even if tapped here.
                            if (file.isFile() && !file.isHidden()) {
                                if (!mSelectedFiles.contains(file))
                                    mSelectedFiles.add(file);
                                else
                                    mSelectedFiles.remove(file);

                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                // A tap anywhere else on the row opens the file through onItemClick.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                final int position = getAdapterPosition();
                if (position >= 0 && position < mFiles.size())
                    onItemClick(position);
            }
        }

	}

}
