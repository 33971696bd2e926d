/*
 * Shows a file browser in which the user picks input files, together with a horizontal path bar,
 * list and grid toggles, select-all, clear, sort, search, selection-mode settings and an ad
 * banner. A FilesAdapter holds the current folder and the selection, and its callbacks drive the
 * path bar, the "Selected - n" counter and the InputInterface callback, which is told whether any
 * file is selected. Taps in the path bar send the adapter to that folder, while deleting files and
 * creating folders are handed to MainActivity. mAdapter and mSelected are shared by every
 * listener, and each time mAdapter is replaced, setAdapterCallbacks must run again.
 */
package com.garrovo.utils.fileorganizer.input;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.InputInterface;
import com.garrovo.utils.fileorganizer.MainActivity;
import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.Utils;
import com.garrovo.utils.fileorganizer.browser.FileActionDialog;
import com.garrovo.utils.fileorganizer.browser.FileUtils;
import com.garrovo.utils.fileorganizer.browser.FilesAdapter;
import com.garrovo.utils.fileorganizer.browser.PathAdapter;
import com.garrovo.utils.fileorganizer.browser.SelectionSettingsDialog;
import com.garrovo.utils.fileorganizer.browser.SortDialog;
import com.garrovo.utils.fileorganizer.search.SearchDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InputFragment extends Fragment {

    private RecyclerView mRecyclerView, mPathView;
    private TextView mSelectedText, mSelectAllText;
    /**
     * Button views, looked up again on each onCreateView so they always belong to the current
     * layout.
     */
    private ImageView clearBtn, mListBtn, mGridBtn, deleteBtn, addBtn, searchBtn, settingsBtn;
    private ImageView mSelectAllCheckBox;
    private SortDialog mSortDialog;
    private SearchDialog mSearchDialog;
    private FilesAdapter mAdapter;
    private PathAdapter mPathAdapter;
    /**
     * Divider used only in list mode, added and removed by the same instance so that removal
     * matches.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private FileActionDialog mFileDialog;
    /**
     * Bound to the main looper so that reloadAdapter can hand work from its worker thread back to
     * the UI thread.
     */
    private Handler mHandler;
    /**
     * Told true or false whenever the selection may have become non-empty or empty; it may be
     * null, and each use checks for that.
     */
    private InputInterface mCallback;
    private SelectionSettingsDialog mSettingsDialog;
    private AdView mAdView;
    /**
     * Mirrors the select-all toggle icon, and is reset to false whenever the selection is cleared
     * or the adapter reports navigation.
     */
    private boolean mSelected = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public InputFragment(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields survive configuration changes, so the adapters below are reused when non-null, and
        // the sort dialog while it belongs to this activity; the views are looked up on every call.
        setRetainInstance(true);
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.input_fragment, container, false);

        mPathView = root.findViewById(R.id.pathView);
        mRecyclerView = root.findViewById(R.id.recyclerView);
        mSelectedText = root.findViewById(R.id.selectedText);
        mSelectAllText = root.findViewById(R.id.selectedAllText);

        mSelectAllCheckBox = root.findViewById(R.id.selectAllCheckBox);
        clearBtn = root.findViewById(R.id.clearBtn);
        RelativeLayout layout = root.findViewById(R.id.backLayout);

        mListBtn = root.findViewById(R.id.listBtn);
        mGridBtn = root.findViewById(R.id.gridBtn);
        deleteBtn = root.findViewById(R.id.deleteBtn);
        addBtn = root.findViewById(R.id.addBtn);
        searchBtn = root.findViewById(R.id.searchBtn);
        settingsBtn = root.findViewById(R.id.settingsBtn);

        mHandler = new Handler(Looper.getMainLooper());

        if(mAdapter == null) {
            mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, Utils.TYPE_LIST);
        } else {
            // A retained adapter already has a selection, but the newly inflated counter shows
            // only the layout text, so it is refreshed here, e.g. "Selected - 3".
            mSelectedText.setText("Selected - " + mAdapter.getSelectedFiles().size());
        }

        mRecyclerView.setAdapter(mAdapter);
        itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);

        // The layout manager follows the adapter's list type, so a retained grid adapter comes
        // back as a grid; the active button gets alpha 0.8 and the other 0.3.
        if(mAdapter.getListType() == Utils.TYPE_LIST) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(itemDecoration);
            mListBtn.setAlpha(0.8f);
            mGridBtn.setAlpha(0.3f);
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Utils.NUM_COLUMNS));
            mRecyclerView.removeItemDecoration(itemDecoration);
            mListBtn.setAlpha(0.3f);
            mGridBtn.setAlpha(0.8f);
        }

        mListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListType(Utils.TYPE_LIST);
            }
        });

        mGridBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListType(Utils.TYPE_GRID);
            }
        });


        if(mPathAdapter == null) {
            mPathAdapter = new PathAdapter(getActivity());
        }

        mPathView.setAdapter(mPathAdapter);
        mPathView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mPathView.setItemAnimator(new DefaultItemAnimator());

        // Needs mAdapter, mPathAdapter, mPathView and mSelectAllCheckBox to be set already, so it
        // runs only after they are assigned above.
        setAdapterCallbacks();

        // Shared by the checkbox and its label. The toggle flips first, then the adapter selects
        // or deselects all, and the callback reflects the real count: in an empty folder, checking
        // gives 0 selected, so the callback gets false even though the icon shows checked.
        View.OnClickListener selectAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = !mSelected;
                if (mSelected) {
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_checked);
                } else {
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
                }

                if (mAdapter != null) {
                    mAdapter.selectAll(mSelected);

                    if (mCallback == null) {
                        return;
                    }
                    if (mAdapter.getSelectedFiles().size() != 0) {
                        mCallback.onInputSelected(true);
                    } else {
                        mCallback.onInputSelected(false);
                    }
                }
            }
        };

        mSelectAllCheckBox.setOnClickListener(selectAllListener);
        mSelectAllText.setOnClickListener(selectAllListener);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.clearSelection();
                mSelected = false;
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);

                if (mCallback != null) {
                    mCallback.onInputSelected(false);
                }
            }
        });

        // Tapping the back area moves the browser up through the adapter; the adapter's boolean
        // result is ignored here.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    mAdapter.onBackPressed();
                }
            }
        });

        ImageView sortBtn = root.findViewById(R.id.sortBtn);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSortDialog is assigned further down in this method, before any click can
                // arrive.
                mSortDialog.show();
            }
        });

        // The dialog is rebuilt when none exists or when it belongs to an earlier activity
        // instance; its callback reads mAdapter when it fires, so it sorts whichever adapter is
        // current, even after setListType replaces it.
        if(mSortDialog == null || mSortDialog.getOwnerActivity() != getActivity()) {
            mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface() {
                @Override
                public void onSettingsChanged(int sortType, int sortOrder) {
                    mAdapter.sort(sortType, sortOrder);
                }
            });
            mSortDialog.setOwnerActivity(getActivity());
        }

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = ((MainActivity)getActivity());
                if(activity != null) {
                    // The host is cast to MainActivity, and the adapter's current selection is
                    // handed over for deletion.
                    activity.deleteFiles(mAdapter.getSelectedFiles());
                }
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = ((MainActivity)getActivity());
                if(activity != null) {
                    activity.createFolder(mAdapter.getCurrentFolder());
                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSearchDialog != null && !mSearchDialog.isShowing()) {
                    mSearchDialog.show();
                }
            }
        });

        // Created anew on each onCreateView. A single search result moves the browser to the
        // folder that contains the file, and a list of results is added to the selection.
        mSearchDialog = new SearchDialog(getActivity(), new SearchDialog.SearchInterface() {
            @Override
            public void onSearchFiles(File search) {
                if(mAdapter != null) {
                    mAdapter.goToFile(search.getParentFile());
                }
            }

            @Override
            public void onSelectFiles(List<File> search) {
                if(mAdapter != null) {
                    mAdapter.addSelectedFiles(search);
                }
            }
        });

        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingsDialog.show();
            }
        });

        mSettingsDialog = new SelectionSettingsDialog(getActivity(), new SelectionSettingsDialog.SelectionDialogInterface() {
            @Override
            public void onSettingsChanged(int selectionType) {
                if(mAdapter != null) {

                    // The selection is cleared only when the type actually changes, since files
                    // chosen under the old type may not fit the new one.
                    if(selectionType != mAdapter.getSelectionType()) {
                        mAdapter.setSelectionType(selectionType);
                        clearSelection();
                    }

                }
            }
        });

        setupAdBanner(root);

        return root;
    }

    /**
     * Returns early when the type is already active. Otherwise it swaps the layout manager and
     * divider, then builds a new adapter for the new type while keeping the folder, the selection
     * and the toggle state.
     */
    private void setListType(int type) {
        if(mAdapter.getListType() == type) {
            return;
        }

        if(type == Utils.TYPE_LIST) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(itemDecoration);
            mListBtn.setAlpha(0.8f);
            mGridBtn.setAlpha(0.3f);
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Utils.NUM_COLUMNS));
            mRecyclerView.removeItemDecoration(itemDecoration);
            mListBtn.setAlpha(0.3f);
            mGridBtn.setAlpha(0.8f);
        }

        if(mAdapter != null) {
            // The selection is copied into a separate list before clear() runs, because clear()
            // empties the adapter's selection.
            List<File> selected = new ArrayList<>();
            selected.addAll(mAdapter.getSelectedFiles());
            File currentFolder = mAdapter.getCurrentFolder();
            boolean selectedValue = mSelected;

            // clear() also resets mSelected and may navigate to the output folder, which is why
            // the folder and toggle were saved first.
            clear();

            mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, type);
            mRecyclerView.setAdapter(mAdapter);
            // Callbacks are attached before goToFile so that the navigation below updates the path
            // bar.
            setAdapterCallbacks();

            // goToFile can fire onFileSelected, which resets mSelected and unchecks the icon, so
            // the saved toggle is restored only after navigating and reselecting.
            mAdapter.goToFile(currentFolder);
            mAdapter.setSelectedFiles(selected);

            mSelected = selectedValue;

            if (selectedValue) {
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_checked);
            } else {
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
            }
        }
    }

    /**
     * Wires the file adapter to the path bar, the counter and the host callback, and the path bar
     * back to the file adapter. Any new FilesAdapter has no callback until this runs.
     */
    public void setAdapterCallbacks() {
        mAdapter.setCallback(new FilesAdapter.FileInterface() {
            @Override
            public void onFileSelected(File file) {
                // On navigation the path bar shows the new file and scrolls to its last crumb, and
                // the select-all toggle resets because the new folder starts unselected.
                mPathAdapter.setFile(file);
                mPathView.scrollToPosition(mPathAdapter.getItemCount() - 1);
                mSelected = false;
                if(mSelectAllCheckBox != null) {
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
                }
            }

            @Override
            public void onFileSelectionChanged(int selected) {
                // Non-zero counts report true to the host and zero reports false, so the host can
                // enable or disable actions that depend on input.
                mSelectedText.setText("Selected - " + selected);

                if (mCallback != null) {
                    if (selected != 0) {
                        mCallback.onInputSelected(true);
                    } else {
                        mCallback.onInputSelected(false);
                    }
                }
            }

            @Override
            public void onItemLongClick(final File file) {
                // Opens an action dialog for the long-pressed file. The SD-card permission check
                // uses that same file and answers false once the fragment is detached from its
                // activity.
                mFileDialog = new FileActionDialog(getActivity(), file, new FileActionDialog.DeleteInterface() {
                    @Override
                    public void onDeleteFiles(List<File> files) {
                        MainActivity activity = ((MainActivity)getActivity());
                        if(activity != null) {
                            activity.deleteFiles(files);
                        }
                    }

                    @Override
                    public boolean onCheckSdCardPermission() {
                        MainActivity activity = ((MainActivity)getActivity());
                        if(activity != null) {
                            return activity.checkSdCardPermission(file);
                        }

                        return false;
                    }
                });
                mFileDialog.show();
                // After the dialog closes, the current folder is read again so that changes made
                // there show up in the list.
                mFileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        reloadCurrentFolder();
                    }
                });
            }
        });

        mPathAdapter.setCallback(new PathAdapter.PathInterface() {
            @Override
            public void onFileSelected(File file) {
                mAdapter.goToFile(file);
            }
        });
    }

    /**
     * Returns null until onCreateView has created an adapter.
     */
    public List<File> getInputFiles() {
        if(mAdapter != null) {
            return mAdapter.getSelectedFiles();
        }

        return null;
    }

    public void removeSelectedFile(File file) {
        if(mAdapter != null) {
            // After the removal, the host learns whether any files remain selected.
            mAdapter.removeSelectedFile(file);
            if(mCallback != null) {
                mCallback.onInputSelected(mAdapter.getSelectedFiles().size() != 0);
            }
        }
    }

    public void setInputFiles(List<File> files) {
        if(mAdapter != null) {
            // Unlike the other selection setters in this class, this does not notify mCallback
            // itself.
            mAdapter.setSelectedFiles(files);
        }
    }

    public void recycleBitmaps() {
        if(mAdapter != null) {
            mAdapter.recycleBitmaps();
        }
    }

    /**
     * Reloads storages on a new thread, then swaps in a fresh adapter on the main thread. It
     * checks getActivity() and isAdded() because the fragment may have been detached while the
     * reload ran.
     */
    public void reloadAdapter() {

        Thread reloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.reloadStorages();
                if(mHandler != null) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && isAdded()) {
                                // The replacement keeps the list type and starts with a fresh
                                // selection, which the counter and select-all toggle then show.
                                mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, mAdapter.getListType());
                                setAdapterCallbacks();
                                mRecyclerView.setAdapter(mAdapter);
                                // Clearing after the swap notifies the host and unchecks the
                                // toggle, matching the empty selection of the new adapter.
                                clearSelection();
                            }
                        }
                    });
                }
            }
        });

        reloadThread.start();
    }

    /**
     * Resets the browser. It moves to the activity's output folder when there is one and it is not
     * the same File object as the current folder; otherwise it reloads the current folder. Then it
     * empties the selection and reports the result to the host.
     */
    public void clear() {
        MainActivity activity = ((MainActivity) getActivity());
        File output = null;
        if(activity != null) {
            output = activity.getOutputFile();
        }

        if(mAdapter != null) {
            // The comparison is by reference, so an output File equal in path but a different
            // object still takes this branch; both branches navigate, so the folder is listed
            // again either way.
            if (output != null && output != mAdapter.getCurrentFolder()) {
                mAdapter.goToFile(output);
            } else {
                mAdapter.goToFile(mAdapter.getCurrentFolder());
            }
            mAdapter.clearSelection();
            if(mCallback != null) {
                mCallback.onInputSelected(mAdapter.getSelectedFiles().size() != 0);
            }
        }

        mSelected = false;
        if(mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
        }
    }

    /**
     * Navigating to the folder already shown reads its contents again.
     */
    public void reloadCurrentFolder(){
        if(mAdapter != null) {
            mAdapter.goToFile(mAdapter.getCurrentFolder());
        }
    }

    /**
     * Unlike clear(), this leaves the current folder alone, and it resets the toggle only when an
     * adapter exists.
     */
    public void clearSelection() {
        if(mAdapter != null) {
            mAdapter.clearSelection();
            if(mCallback != null) {
                mCallback.onInputSelected(mAdapter.getSelectedFiles().size() != 0);
            }

            mSelected = false;
            if(mSelectAllCheckBox != null) {
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
            }
        }
    }

    /**
     * Returns the adapter's answer, or false without an adapter, so the host can fall back to its
     * own back handling.
     */
    public boolean onBackPressed() {
        if(mAdapter != null) {
            return mAdapter.onBackPressed();
        }

        return false;
    }

    /**
     * May be called before or after onCreateView; every caller checks for null, so a missing
     * callback only skips notifications.
     */
    public void setCallback(InputInterface callback) {
        mCallback = callback;
    }

    /**
     * The banner starts visible, is hidden if loading fails and shown again once an ad loads; the
     * listener is attached right after the request starts.
     */
    private void setupAdBanner(View root) {
        mAdView = root.findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            // The remaining ad events need no action here.
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }
}
