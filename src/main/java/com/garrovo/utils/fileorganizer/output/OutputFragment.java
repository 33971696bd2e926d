/*
 * Drives the output screen: a list of the operation's input files, a keep/delete choice, an output
 * folder picker, preview and execute buttons, a sort control and an ad banner. The current
 * Operation and the input file list live in the hosting MainActivity, which also receives input
 * changes back; this fragment keeps only the chosen output folder and the keep/delete choice.
 * updateUI is the refresh path. It drops missing files on a worker thread, then on the main thread
 * reloads the adapter, fills in a default output folder, updates the labels and summary line, and
 * tells the InputInterface callback whether both an output folder and a keep/delete choice exist.
 */
package com.garrovo.utils.fileorganizer.output;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.InputInterface;
import com.garrovo.utils.fileorganizer.MainActivity;
import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.browser.SortDialog;
import com.garrovo.utils.fileorganizer.operation.GroupOperation;
import com.garrovo.utils.fileorganizer.operation.Operation;
import com.garrovo.utils.fileorganizer.operation.RenameOperation;
import com.garrovo.utils.fileorganizer.preview.PreviewDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Iterator;

public class OutputFragment extends Fragment {
    private InputInterface mCallback;

    private Context mContext;
    private PreviewDialog mPreviewDialog;

    private FilesSelectionAdapter mAdapter;
    private SortDialog mSortDialog;
    /**
     * Mirrors the current operation's type. updateUI sets it before calling buildOperationInfo,
     * which casts the operation according to this value.
     */
    private int type = Operation.TYPE_GROUP;

    private ListView mListView;
    private TextView mOperationTypeText;
    private TextView mInfoText;
    private View mDivider;

    private Handler mHandler;

    /**
     * Written by the path dialog, by the default in updateUI, and by clear/clearOutput. Null means
     * no folder is chosen yet.
     */
    public File mOutputFile;

    private TextView outputPathText;

    private RadioGroup mKeepFilesGroup;
    private RadioButton mKeepBtn;
    private RadioButton mDeleteBtn;

    private Button mPreviewBtn;
    private Button selectButton;
    private PathDialog mPathDialog;
    /**
     * -1 means the user has not chosen yet; otherwise it holds Operation.KEEP_FILES or
     * Operation.DELETE_FILES.
     */
    private int keepFiles = -1;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.output_fragment, container, false);
        // Application context, so it stays valid apart from the activity; the adapter and dialogs
        // are given the activity instead.
        mContext = getActivity().getApplicationContext();

        mListView = layout.findViewById(R.id.previewListView);
        mOperationTypeText = layout.findViewById(R.id.operationTypeInfoText);
        outputPathText = layout.findViewById(R.id.filePathTextView);
        mDivider = layout.findViewById(R.id.operationTypeDivider);
        mPreviewBtn = layout.findViewById(R.id.previewButton);
        mHandler = new Handler(Looper.getMainLooper());

        // The adapter and the sort dialog are created only once per fragment instance. A recreated
        // view reuses them, and the list keeps its rows.
        if (mAdapter == null) {
            mAdapter = new FilesSelectionAdapter(getActivity());
            mAdapter.setCallback(new FilesSelectionAdapter.PreviewInterface() {
                @Override
                public void onFileDeleted(File file) {
                    //Remove the file from the activity's input files
                    MainActivity act = (MainActivity) getActivity();
                    // getActivity returns null while the fragment is detached, in which case the
                    // delete only affects the adapter.
                    if (act != null) {
                        act.removeInputFile(file);
                    }
                }
            });
        }
        mListView.setAdapter(mAdapter);

        mInfoText = layout.findViewById(R.id.outputInfoText);

        mKeepFilesGroup = layout.findViewById(R.id.keepFilesGroup);
        mKeepBtn = layout.findViewById(R.id.keepOldFilesBtn);
        mDeleteBtn = layout.findViewById(R.id.deleteOldFilesBtn);

        mKeepFilesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other id, such as the -1 that clearCheck reports, leaves keepFiles
                // unchanged, but updateUI still runs.
                switch(checkedId){
                    case R.id.deleteOldFilesBtn:
                        keepFiles = Operation.DELETE_FILES;
                        break;
                    case R.id.keepOldFilesBtn:
                        keepFiles = Operation.KEEP_FILES;
                        break;
                }

                //Update the UI
                updateUI();
            }
        });

        selectButton = layout.findViewById(R.id.pathButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. The chosen folder becomes the output folder
                // and is shown at once.
                mPathDialog = new PathDialog(getActivity(), new PathDialog.PathInterface() {
                    @Override
                    public void onFileChosen(File file) {
                        mOutputFile = file;
                        //Update the textView from ui
                        outputPathText.setText(file.getPath());
                    }
                });
                mPathDialog.show();
            }
        });

        Button executeButton = layout.findViewById(R.id.executeButton);
        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Execute the selectOperation
                MainActivity act = (MainActivity) getActivity();
                if(act != null) {
                    // Execution is handed to the activity, which owns the operation and its input.
                    act.executeOperation(false);
                }
            }
        });

        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity act = (MainActivity)getActivity();

                // The preview opens only when the activity reports a valid operation and actually
                // returns one.
                if(act != null && act.validateOperation()){

                    Operation op = act.getOperation();
                    if(op != null) {
                        //Show the preview
                        mPreviewDialog = new PreviewDialog(getActivity(), op);
                        mPreviewDialog.show();
                    }
                }
            }
        });

        // Restores the shown path when the view is recreated while an output folder is already
        // set.
        if(mOutputFile != null){
            outputPathText.setText(mOutputFile.getPath());
        }

        ImageView sortBtn = layout.findViewById(R.id.sortBtn);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mSortDialog is assigned further down in this same method, before any tap can
                // reach this listener.
                mSortDialog.show();
            }
        });

        if(mSortDialog == null){
            mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface() {
                @Override
                public void onSettingsChanged(int type, int order) {
                    //Sort the input files
                    mAdapter.sortOutput(type, order);
                    //Change the inputFiles array from MainActivity
                    MainActivity act = (MainActivity) getActivity();
                    if(act != null){
                        act.setInputFiles(mAdapter.getData());
                    }
                }
            });
        }

        //Setup ADS Banner
        setupAdBanner(layout);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes every time the fragment becomes visible, so files deleted outside the app drop
        // out of the list.
        updateUI();
    }

    public void updateUI(){
        //Update the fragment UI
        final MainActivity act = (MainActivity) getActivity();
        if(act == null) {
            return;
        }
        final Operation op = act.getOperation();

        if(mAdapter != null) {
            // Delete taps are ignored while the worker thread checks the files, so rows are not
            // removed mid-check.
            mAdapter.block();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no operation or no input list, nothing is checked or redrawn; only the
                // adapter is released below.
                if (mAdapter != null && op != null && op.getInput() != null) {
                    //Check the array of files, if some of the files are not on the file system then remove them
                    Iterator<File> iter = op.getInput().iterator();
                    while (iter.hasNext()) {
                        File f = iter.next();
                        // Null or missing entries are removed from the operation's list through
                        // the iterator, which avoids a ConcurrentModificationException, and are
                        // also removed from the activity.
                        if (f == null || !f.exists()) {
                            iter.remove();
                            act.removeInputFile(f);
                        }
                    }
                    // View updates are posted to the main looper because this code runs on the
                    // worker thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //Notify the adapter that the MainActivity might have removed some input files
                            act.refreshAdapter();
                            // Copies the operation's cleaned list into the adapter and re-enables
                            // delete taps.
                            mAdapter.setData(op.getInput());
                            mAdapter.release();

                            //Default the output path to the folder of the first input file
                            if (mOutputFile == null && op.getInput().size() != 0) {
                                mOutputFile = op.getInput().get(0).getParentFile();
                                outputPathText.setText(mOutputFile.getPath());
                            }

                            // Once every input is gone, the chosen folder is dropped too, so an
                            // empty list never keeps a stale output path.
                            if(mOutputFile != null && op.getInput().size() == 0){
                                mOutputFile = null;
                                outputPathText.setText("Not Selected");
                            }

                            //Set the keep/delete strings from ui
                            type = op.getType();
                            // type must already match op here, because buildOperationInfo casts op
                            // according to it.
                            updateOperationType();

                            String operationInfo = buildOperationInfo(op);
                            if(operationInfo == null || operationInfo.isEmpty()){
                                mOperationTypeText.setVisibility(View.GONE);
                                mDivider.setVisibility(View.GONE);
                            }else{
                                mOperationTypeText.setVisibility(View.VISIBLE);
                                mDivider.setVisibility(View.VISIBLE);
                                mOperationTypeText.setText(operationInfo);
                            }

                            if (mCallback != null) {
                                // Ready only when both an output folder and a keep/delete choice
                                // exist; for example, a folder with keepFiles still -1 reports
                                // false.
                                mCallback.onInputSelected(mOutputFile != null && keepFiles != -1);
                            }
                        }
                    });
                }

                if(mAdapter != null) {
                    // Releases the adapter from the worker thread even when the check above was
                    // skipped.
                    mAdapter.release();
                }
            }
        }).start();
    }

    /**
     * Re-enables and un-dims the path controls first, so the dimming applied for
     * rename-and-replace is undone after switching to another mode.
     */
    private void updateOperationType(){
        outputPathText.setEnabled(true);
        outputPathText.setAlpha(1.0f);
        selectButton.setEnabled(true);
        selectButton.setAlpha(1.0f);
        mOperationTypeText.setVisibility(View.VISIBLE);
        if(type == Operation.TYPE_GROUP) {
            mKeepBtn.setText("Copy files");
            mDeleteBtn.setText("Move files");
            if(keepFiles == Operation.KEEP_FILES){
                mInfoText.setText("The selected files will be copied into the proper folders.");
            }else if(keepFiles == Operation.DELETE_FILES){
                mInfoText.setText("The selected files will be moved into the proper folders.");
            }
        }else if(type == Operation.TYPE_RENAME){
            mKeepBtn.setText("Copy files");
            mDeleteBtn.setText("Replace files");

            if(keepFiles == Operation.KEEP_FILES){
                mInfoText.setText("The selected files will be copied, renamed and placed into the selected output folder.");
            }else if(keepFiles == Operation.DELETE_FILES){
                // Replacing renames the files in place, so the output folder is not used and its
                // controls are dimmed and disabled.
                mInfoText.setText("The selected files will be renamed.");
                outputPathText.setEnabled(false);
                outputPathText.setAlpha(0.5f);
                selectButton.setEnabled(false);
                selectButton.setAlpha(0.5f);
            }
        }else{
            // Types other than group and rename get no summary line.
            mOperationTypeText.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when there is nothing to summarise. For a group operation keyed by size the
     * result is "Group by size". A rename with a prefix and trim gives "Rename" followed by spaces
     * and then " • prefix • trim".
     */
    public String buildOperationInfo(Operation op){
        String operationInfo = "";

        if(type == Operation.TYPE_GROUP) {
            GroupOperation gOp = (GroupOperation) op;
            // A key of -1 means no grouping key has been chosen.
            if(gOp.getKey() == -1){
                return null;
            }
            if(gOp.getKey() == Operation.KEY_SIZE){
               operationInfo = "by size";
            }
            if(gOp.getKey() == Operation.KEY_NAME){
                operationInfo = "by name";
            }
            if(gOp.getKey() == Operation.KEY_EXTENSION){
                operationInfo = "by extension";
            }
            if(gOp.getKey() == Operation.KEY_DATE){
                operationInfo = "by date";
            }

            // A key outside the four known ones also yields no summary.
            if(operationInfo.isEmpty()){
                return null;
            }
            operationInfo = "Group " + operationInfo;
        }
        else if(type == Operation.TYPE_RENAME){
            RenameOperation rOp = (RenameOperation) op;
            if(rOp.getPrefix() != null){
                operationInfo += " • prefix";
            }
            if(rOp.getSuffix() != null){
                operationInfo += " • suffix";
            }
            if(rOp.getNewName() != null){
                operationInfo += " • base name";
            }
            // Auto indexing counts only when the start index, separator and index position are all
            // set.
            if(rOp.getStartIndex() != -1 && rOp.getSeparator() != null && rOp.getIndexPosition() != -1){
                operationInfo += " • auto indexing";
            }
            if(rOp.getDeleteChars() != null){
                operationInfo += " • delete chars";
            }
            if(rOp.getReplaceSrcChars() != null && rOp.getReplaceDstChars() != null){
                operationInfo += " • replace chars";
            }
            if(rOp.getExtension() != null){
                operationInfo += " • extension";
            }
            if(rOp.getCapitalize() != -1){
                operationInfo += " • capitalize";
            }
            if(rOp.getDatePosition() != -1){
                operationInfo += " • date";
            }
            if(rOp.getTrim()){
                operationInfo += " • trim";
            }
            // The three inner checks exclude each other. For example, (3, -1) gives " • delete
            // first 3 characters", (-1, 2) gives " • delete last 2 characters", and (2, 5) gives "
            // • delete characters from position 2 to 5".
            if(rOp.getDeletePosition().first != -1 || rOp.getDeletePosition().second != -1){
                if(rOp.getDeletePosition().first != -1 && rOp.getDeletePosition().second == -1){
                    operationInfo += " • delete first " + String.valueOf(rOp.getDeletePosition().first) + " characters";
                }if(rOp.getDeletePosition().first == -1 && rOp.getDeletePosition().second != -1){
                    operationInfo += " • delete last " + String.valueOf(rOp.getDeletePosition().second) + " characters";
                }if(rOp.getDeletePosition().first != -1 && rOp.getDeletePosition().second != -1){
                    operationInfo += " • delete characters from position " + String.valueOf(rOp.getDeletePosition().first) + " to " + String.valueOf(rOp.getDeletePosition().second);
                }
            }
            if(operationInfo.isEmpty()){
                return null;
            }
            // Each feature piece already starts with " • ", so this prefix simply leads the joined
            // list.
            operationInfo = "Rename " + "   " + operationInfo;
        }
        return operationInfo;
    }

    public void clear(){
        if(mAdapter != null) {
            mAdapter.clear();
        }

        mKeepFilesGroup.clearCheck();
        // Reset after clearing the group, so the result is -1 whatever the group listener set, and
        // the callback below always reports not ready.
        keepFiles = -1;
        mOutputFile = null;
        if(outputPathText != null){
            outputPathText.setText("Not Selected");
        }
        if(mCallback != null) {
            mCallback.onInputSelected(mOutputFile != null && keepFiles != -1);
        }
    }

    public void clearOutput(){
        // Unlike clear, this keeps the file list and the keep/delete choice and does not notify
        // the callback.
        mOutputFile = null;
        if(outputPathText != null){
            outputPathText.setText("Not Selected");
        }
    }
    public File getOutputFile() {
        return mOutputFile;
    }

    public int getKeepFiles(){
        return keepFiles;
    }

    public void setCallback(InputInterface cb){
        mCallback = cb;
    }

    /**
     * Loads a banner ad into the layout. The banner stays visible while loading and after a load,
     * and is hidden when loading fails so it takes no space.
     */
    private void setupAdBanner(View view){
        //Init AdView
        mAdView = view.findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);
        //Init Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                //Code to be executed when an ad opens an overlay that
                //covers the screen
            }

            @Override
            public void onAdLeftApplication() {
                //Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                //Code to be executed when when the user is about to return
                //to the app after tapping on an ad.
            }
        });
    }
}
