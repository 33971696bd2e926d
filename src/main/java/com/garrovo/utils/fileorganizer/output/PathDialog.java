/*
 * Shows a folder picker as a dialog sized to 95% of the screen, with a vertical list of folder
 * contents from FilesAdapter, a horizontal breadcrumb row from PathAdapter, a back button, a save
 * button and an ad banner. The two adapters drive each other. Opening an entry in the list sets
 * the breadcrumb to that file, and tapping a crumb moves the list to that file, so both show the
 * same place. Save takes the list's current folder, passes it to the caller's PathInterface and
 * closes the dialog. Back steps the list back through the adapter.
 */
package com.garrovo.utils.fileorganizer.output;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.Utils;
import com.garrovo.utils.fileorganizer.browser.FilesAdapter;
import com.garrovo.utils.fileorganizer.browser.PathAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Must be built with a listener before it is shown; all views and adapters are created in
 * onCreate.
 */
public class PathDialog extends Dialog {

    private Context mContext;
    private AdView mAdView;
    private FilesAdapter mAdapter;
    private PathAdapter mPathAdapter;
    private RecyclerView mRecyclerView, mPathView;
    private Button saveButton;
    private String mFilePath;

    /**
     * Gets the chosen folder once per successful save click, just before the dialog dismisses
     * itself.
     */
    private PathInterface mListener;

    public PathDialog(Context context, PathInterface listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.path_dialog);

        // Sizes come from the display in pixels and are truncated to int, e.g. a 1080x1920 screen
        // gives a 1026x1824 window.
        double screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        double screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        getWindow().setLayout((int) (screenWidth * 0.95), (int) (screenHeight * 0.95));
        // A transparent window background lets the layout's own background and corners show
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mRecyclerView = findViewById(R.id.recyclerView);
        saveButton = findViewById(R.id.saveButton);

        RelativeLayout backBtn = findViewById(R.id.backBtn);

        // Mode 2 of the files adapter is used for choosing a folder.
        mAdapter = new FilesAdapter(mContext, FilesAdapter.TYPE_PATH, Utils.TYPE_LIST);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mAdapter.setCallback(new FilesAdapter.FileInterface() {
            @Override
            public void onItemLongClick(File file) {
            }

            @Override
            public void onFileSelected(File file) {
                // Keeps the breadcrumb in step with the list; scrolling to the last position
                // brings the deepest crumb into view.
                mPathAdapter.setFile(file);
                mPathView.scrollToPosition(mPathAdapter.getItemCount()-1);
            }

            @Override
            public void onFileSelectionChanged(int numItemSelected) {
            }

        });

        mPathView = findViewById(R.id.pathView);
        mPathAdapter = new PathAdapter(mContext);
        mPathView.setAdapter(mPathAdapter);
        mPathView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mPathView.setItemAnimator(new DefaultItemAnimator());
        mPathAdapter.setCallback(new PathAdapter.PathInterface() {
            @Override
            public void onFileSelected(File file) {
                // A crumb tap is the reverse path to the callback above: it sends the list to the
                // tapped folder.
                mAdapter.goToFile(file);
            }
        });

        // Listener for save button.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current folder there is nothing to save, so the user gets a short
                // message and the dialog stays open.
                if(mAdapter.getCurrentFolder()==null){
                    Toast.makeText(mContext,
                            "Please choose file path.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Get file path.
                mFilePath = mAdapter.getCurrentFolder().getPath();

                // Check if results are valid.
                if (mFilePath == null || mFilePath.isEmpty()) {
                    Toast.makeText(mContext,
                                   "Please choose file path.",
                                   Toast.LENGTH_SHORT).show();
                } else {
                    mListener.onFileChosen(new File(mAdapter.getCurrentFolder()
                            .toString()));

                    dismiss();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is left entirely to the list adapter, which owns the current folder.
                mAdapter.onBackPressed();
            }
        });
        setupAdBanner();
    }

    /**
     * The banner is visible while the ad loads and after it loads, and is set to GONE on failure
     * so it takes up no layout space.
     */
    private void setupAdBanner() {
        mAdView = findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);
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
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Contract for the dialog's owner; onFileChosen receives the folder the list was showing when
     * save was pressed.
     */
    public interface PathInterface {
        void onFileChosen(File file);
    }
}
