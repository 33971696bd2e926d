/*
 * Before an operation runs, shows a summary of its settings and a list pairing each input file
 * with its previewed result. onCreate sizes the window, wires the buttons, writes the summary,
 * starts the preview computation and loads a banner ad. Preview files are computed on a worker
 * thread, and the list is filled on the main thread through a Handler created in onCreate. The
 * confirm button casts the context to MainActivity and calls executeOperation(false), so the
 * dialog must be opened from that activity.
 */
package com.garrovo.utils.fileorganizer.preview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.MainActivity;
import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.operation.GroupOperation;
import com.garrovo.utils.fileorganizer.operation.Operation;
import com.garrovo.utils.fileorganizer.operation.RenameOperation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewDialog extends Dialog {

    private Context mContext;
    private TextView mOperationTypeText;
    private ListView mListView;
    private Operation mOperation;
    private PreviewAdapter mAdapter;

    private ProgressDialog mProgress;
    private Handler mHandler;
    private AdView mAdView;



    public PreviewDialog(Context context, Operation operation) {
        super(context);
        mContext = context;
        mOperation = operation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.preview_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Fills 95% of each screen dimension: a 1080 x 1920 display gives a 1026 x 1824 window.
        int width = (int) (displayMetrics.widthPixels * 0.95);
        int height = (int) (displayMetrics.heightPixels * 0.95);
        getWindow().setLayout(width, height);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelButton = findViewById(R.id.cancelButton);
        Button confirmButton = findViewById(R.id.deleteButton);
        TextView previewTitle = findViewById(R.id.previewTitle);
        mOperationTypeText = findViewById(R.id.operationTypeInfoText);
        mListView = findViewById(R.id.previewListView);

        // Created on the thread running onCreate, so runnables posted from the worker run there;
        // it must exist before buildPreviewFiles starts.
        mHandler = new Handler();
        mProgress = new ProgressDialog(mContext);
        mProgress.setIndeterminate(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("Processing..");
        mProgress.setCancelable(false);
        // Neither back nor an outside touch closes the progress; only the posted runnable
        // dismisses it.
        mProgress.setCanceledOnTouchOutside(false);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).executeOperation(false);
                dismiss();
            }
        });

        String info = buildOperationInfo(mOperation);
        mOperationTypeText.setText(info);
        buildPreviewFiles();

        setupAdBanner();
    }

    /**
     * Shows the progress, computes the preview list off the main thread, then posts the adapter
     * setup back through mHandler.
     */
    private void buildPreviewFiles() {
        mProgress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getPreviewFiles may take time, so it runs here; its result is copied into a new
                // list before crossing threads.
                final List<File> previewFiles = new ArrayList<>(mOperation.getPreviewFiles());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built only once, so a later call would keep the first
                        // call's previews.
                        if (mAdapter == null) {
                            // Inputs and previews are matched by index inside the adapter.
                            mAdapter = new PreviewAdapter(mContext, mOperation.getInput(), previewFiles);
                        }
                        mListView.setAdapter(mAdapter);
                        // The progress closes only after the list has its adapter.
                        mProgress.dismiss();
                    }
                });
            }
        }).start();

    }

    /**
     * Returns "Group by <key>", or "Rename" followed by one " • name" entry per active setting. It
     * returns null for an unknown group key or a rename with nothing set, and an empty string for
     * any other type.
     */
    private String buildOperationInfo(Operation operation) {
        String info = "";
        // 1 = group operation, 2 = rename operation
        if (operation.getType() == Operation.TYPE_GROUP) {
            GroupOperation groupOperation = (GroupOperation) operation;
            // -1 means no grouping key was chosen.
            if (groupOperation.getKey() == -1) return null;

            if (groupOperation.getKey() == Operation.KEY_SIZE) {
                info = "by size";
            }
            if (groupOperation.getKey() == Operation.KEY_NAME) {
                info = "by name";
            }
            if (groupOperation.getKey() == Operation.KEY_EXTENSION) {
                info = "by extension";
            }
            if (groupOperation.getKey() == Operation.KEY_DATE) {
                info = "by date";
            }
            // No known key matched, so there is nothing to describe.
            if (info.isEmpty()) return null;
            info = "Group " + info;

        } else if (operation.getType() == Operation.TYPE_RENAME) {
            RenameOperation renameOperation = (RenameOperation) operation;

            // Each setting that is not null, and each number not -1, appends its entry in this
            // fixed order: a prefix plus trim gives "Rename     • prefix • trim".
            if (renameOperation.getPrefix() != null) info += " • prefix";

            if (renameOperation.getSuffix() != null) info += " • suffix";
            if (renameOperation.getNewName() != null) info += " • base name";
            // Auto indexing counts only when start index, separator and index position are all
            // set.
            if (renameOperation.getStartIndex() != -1 && renameOperation.getSeparator() != null &&
                    renameOperation.getIndexPosition() != -1) {
                info += " • auto indexing";
            }
            if (renameOperation.getDeleteChars() != null) info += " • delete chars";
            if (renameOperation.getReplaceSrcChars() != null &&
                    renameOperation.getReplaceDstChars() != null) {
                info += " • replace chars";
            }
            if (renameOperation.getExtension() != null) info += " • extension";
            if (renameOperation.getCapitalize() != -1) info += " • capitalize";
            if (renameOperation.getDatePosition() != -1) info += " • date";
            if (renameOperation.getTrim()) info += " • trim";
            // first alone means delete the first N characters, second alone the last N, and both a
            // range: (2, -1) gives " • delete first 2 characters", (3, 7) gives " • delete
            // characters from position 3 to 7".
            if (renameOperation.getDeletePosition().first != -1 || renameOperation.getDeletePosition().second != -1) {
                if (renameOperation.getDeletePosition().first != -1 && renameOperation.getDeletePosition().second == -1) {
                    info += " • delete first " + String.valueOf(renameOperation.getDeletePosition().first) + " characters";
                }
                if (renameOperation.getDeletePosition().first == -1 && renameOperation.getDeletePosition().second != -1) {
                    info += " • delete last " + String.valueOf(renameOperation.getDeletePosition().second) + " characters";
                }
                if (renameOperation.getDeletePosition().first != -1 && renameOperation.getDeletePosition().second != -1) {
                    info += " • delete characters from position " +
                            String.valueOf(renameOperation.getDeletePosition().first)
                            + " to " + String.valueOf(renameOperation.getDeletePosition().second);
                }
            }
            // No rename setting was active.
            if (info.isEmpty()) return null;
            info = "Rename    " + info;
        }
        return info;
    }

    /**
     * The banner starts visible; the listener hides it if no ad loads and shows it again once one
     * does.
     */
    private void setupAdBanner() {
        mAdView = findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

}
