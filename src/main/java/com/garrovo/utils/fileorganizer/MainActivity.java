/*
 * Runs a five-page wizard in a ViewPager: preferences, input file selection, operation setup,
 * output choice and a pro page, with step indicators and prev/next buttons kept in step by
 * setPage. The activity builds a GroupOperation or RenameOperation from the three middle
 * fragments, checks it, and runs it on a worker thread while a main-thread Handler feeds progress
 * counts into one shared ProgressDialog. File work is gated on runtime storage permissions and,
 * for paths outside internal storage, on a saved document-tree URI that requestSdCardPermission
 * asks for and onActivityResult stores. Deleting files and creating folders from the browser go
 * through the same storage checks.
 */
package com.garrovo.utils.fileorganizer;

import android.Manifest.permission;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrovo.utils.fileorganizer.browser.AddDialog;
import com.garrovo.utils.fileorganizer.browser.DeleteDialog;
import com.garrovo.utils.fileorganizer.browser.FileUtils;
import com.garrovo.utils.fileorganizer.browser.StorageAccessDialog;
import com.garrovo.utils.fileorganizer.browser.WarningDialog;
import com.garrovo.utils.fileorganizer.input.InputFragment;
import com.garrovo.utils.fileorganizer.operation.GroupOperation;
import com.garrovo.utils.fileorganizer.operation.Operation;
import com.garrovo.utils.fileorganizer.operation.OperationFragment;
import com.garrovo.utils.fileorganizer.operation.RenameOperation;
import com.garrovo.utils.fileorganizer.output.OutputFragment;
import com.garrovo.utils.fileorganizer.preferences.PreferencesFragment;
import com.garrovo.utils.fileorganizer.pro.ProFragment;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
    private WarningDialog mWarningDialog;
    private PagerAdapter pagerAdapter;
    private ViewPager mPager;
    private RelativeLayout preferencesLayout;
    private RelativeLayout indicatorLeft;
    private RelativeLayout indicatorCenter;
    private RelativeLayout indicatorRight;
    private RelativeLayout proLayout;
    private ImageView indicatorLeftImage;
    private ImageView indicatorCenterImage;
    private ImageView indicatorRightImage;
    private RelativeLayout buttonLeft;
    private RelativeLayout buttonRight;
    private RelativeLayout mPermLayout;
    private RelativeLayout mProLayout;
    private AddDialog mAddDialog;
    private DeleteDialog mDeleteDialog;
    private InfoDialog mInfoDialog;

    /**
     * Current operation, replaced by a new object on each refreshOperation call; setInputFiles and
     * removeInputFile edit whichever instance is current at that moment.
     */
    public Operation mOperation;
    private Context mContext;

    /**
     * Created in onCreate on the main thread, so handleMessage and every runnable posted to it run
     * on the UI thread; workers use it for progress and for result handling.
     */
    private Handler mHandler;
    private ProgressDialog mProgress;
    /**
     * Request code for both storage permission requests; onRequestPermissionsResult matches it
     * through its literal case 1.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    private PreferencesFragment mPreferencesFragment;

    private InputFragment mInputFragment;
    private OperationFragment mOperationFragment;
    private OutputFragment mOutputFragment;

    private ProFragment mProFragment;

    /**
     * Storage root from the last requestSdCardPermission call; onActivityResult saves the granted
     * tree URI under this key, so the request and its result share this field.
     */
    private String mStorageRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the chosen style applies to the views that get
        // inflated.
        updateTheme();

        setContentView(R.layout.activity_main);

        mContext = getApplicationContext();

        mPager = findViewById(R.id.pager);
        // The adapter constructor creates all five fragments and assigns the fragment fields, so
        // refreshOperation and the callbacks below need this line to have run.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);

        preferencesLayout = findViewById(R.id.preferencesLayout);
        indicatorLeft = findViewById(R.id.indicatorLeft);
        indicatorCenter = findViewById(R.id.indicatorCenter);
        indicatorRight = findViewById(R.id.indicatorRight);
        proLayout = findViewById(R.id.proLayout);
        indicatorLeftImage = findViewById(R.id.leftImage);
        indicatorCenterImage = findViewById(R.id.centerImage);
        indicatorRightImage = findViewById(R.id.rightImage);
        buttonLeft = findViewById(R.id.prevButton);
        buttonRight = findViewById(R.id.nextButton);
        mPermLayout = findViewById(R.id.permLayout);
        mProLayout = findViewById(R.id.proLayout);
        Button permButton = findViewById(R.id.permButton);

        permButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPermissions both tests and requests; the banner hides here only when both
                // permissions were already granted, otherwise onRequestPermissionsResult hides it
                // after the user grants them.
                if (checkPermissions())
                    dismissPermissionWarning();
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicators and button states in step with swipes as well as button
                // presses.
                setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPage disables this button on page 0, so it cannot move below the first page;
                // the next button is disabled on page 4 in the same way.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        // An intent carrying a "theme" extra opens on the preferences page (0); any other launch
        // opens on the input page (1). setPage is also called directly so the indicators match the
        // start page without relying on the listener.
        if (this.getIntent() != null && this.getIntent().hasExtra("theme")) {
            mPager.setCurrentItem(0);
            setPage(0);
        } else {
            mPager.setCurrentItem(1);
            setPage(1);
        }

        // Gives mOperation an object before any refresh, so getOutputFile, removeInputFile and
        // setInputFiles have an instance to work on.
        mOperation = new GroupOperation();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the progress value; workers send counts or indexes through
                // obtainMessage.
                mProgress.setProgress(msg.what);
            }
        };

        // One dialog serves both operations and deletions; each job sets its own maximum before
        // show.
        mProgress = new ProgressDialog(this);
        mProgress.setIndeterminate(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("Processing..");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        NewAppDialog newAppDialog = new NewAppDialog(MainActivity.this);
        newAppDialog.show();

        // The info dialog appears only while the stored setting allows it, whereas the new-app
        // dialog above is shown on every creation.
        if (SettingsUtils.getShowInfo(mContext)) {
            mInfoDialog = new InfoDialog(MainActivity.this);
            mInfoDialog.show();
        }

        // After one second, shows the permission banner if either storage permission is missing
        // and hides it otherwise; checkPermissions also starts the system request for whatever is
        // missing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!checkPermissions())
                    showPermissionWarning();
                else
                    dismissPermissionWarning();

            }
        }, 1000);

        // Confirming the mixed files-and-folders warning re-enters executeOperation with confirmed
        // true, which skips that warning on the second pass.
        mWarningDialog = new WarningDialog(MainActivity.this, new WarningDialog.WarningInterface() {
            @Override
            public void onConfirm() {
                executeOperation(true);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // Integer division by 300: a 1080 px wide screen gives 3 columns, and a screen narrower
        // than 300 px gives 0.
        Utils.NUM_COLUMNS = width / 300;

        try {
            // Any exception from ad initialization is swallowed so startup carries on.
            MobileAds.initialize(this, Utils.ADS_APP_ID);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The input fragment gets the press first; when it returns true it has handled it and the
        // activity stays open.
        if (mInputFragment != null && mInputFragment.onBackPressed())
            return;

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showPermissionWarning() {
        mPermLayout.setVisibility(View.VISIBLE);
    }

    private void dismissPermissionWarning() {
        mPermLayout.setVisibility(View.GONE);
    }

    /**
     * Page indexes follow the adapter order: 0 preferences, 1 input, 2 operation, 3 output, 4 pro.
     * The current page's indicator gets alpha 1 and the others 0.5; prev is disabled on page 0 and
     * next on page 4. A value outside 0 to 4 leaves every view unchanged.
     */
    private void setPage(int page) {
        switch (page) {
            case 0:
                preferencesLayout.setAlpha(1.0f);
                indicatorLeft.setAlpha(0.5f);
                indicatorCenter.setAlpha(0.5f);
                indicatorRight.setAlpha(0.5f);
                proLayout.setAlpha(0.5f);
                buttonLeft.setAlpha(0.5f);
                buttonLeft.setEnabled(false);
                buttonLeft.setClickable(false);
                buttonRight.setAlpha(1.0f);
                buttonRight.setEnabled(true);
                buttonRight.setClickable(true);
                break;
            case 1:
                preferencesLayout.setAlpha(0.5f);
                indicatorLeft.setAlpha(1.0f);
                indicatorCenter.setAlpha(0.5f);
                indicatorRight.setAlpha(0.5f);
                proLayout.setAlpha(0.5f);
                buttonLeft.setAlpha(1.0f);
                buttonLeft.setEnabled(true);
                buttonLeft.setClickable(true);
                buttonRight.setAlpha(1.0f);
                buttonRight.setEnabled(true);
                buttonRight.setClickable(true);
                break;
            case 2:
                preferencesLayout.setAlpha(0.5f);
                indicatorLeft.setAlpha(0.5f);
                indicatorCenter.setAlpha(1.0f);
                indicatorRight.setAlpha(0.5f);
                proLayout.setAlpha(0.5f);
                buttonLeft.setAlpha(1.0f);
                buttonLeft.setEnabled(true);
                buttonLeft.setClickable(true);
                buttonRight.setAlpha(1.0f);
                buttonRight.setEnabled(true);
                buttonRight.setClickable(true);
                break;
            case 3:
                preferencesLayout.setAlpha(0.5f);
                indicatorLeft.setAlpha(0.5f);
                indicatorCenter.setAlpha(0.5f);
                indicatorRight.setAlpha(1.0f);
                proLayout.setAlpha(0.5f);
                buttonLeft.setAlpha(1.0f);
                buttonLeft.setEnabled(true);
                buttonLeft.setClickable(true);
                buttonRight.setAlpha(1.0f);
                buttonRight.setEnabled(true);
                buttonRight.setClickable(true);
                break;
            case 4:
                preferencesLayout.setAlpha(0.5f);
                indicatorLeft.setAlpha(0.5f);
                indicatorCenter.setAlpha(0.5f);
                indicatorRight.setAlpha(0.5f);
                proLayout.setAlpha(1.0f);
                buttonLeft.setAlpha(1.0f);
                buttonLeft.setEnabled(true);
                buttonLeft.setClickable(true);
                buttonRight.setAlpha(0.5f);
                buttonRight.setEnabled(false);
                buttonRight.setClickable(false);
                break;
        }
    }

    /**
     * Posts to the UI thread so worker threads can call it; the application context is used for
     * the toast.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Refreshes first, so each call returns a new object built from the fragments' current state.
     */
    public Operation getOperation() {
        refreshOperation();
        return mOperation;
    }

    /**
     * Rebuilds mOperation from the current fragment state every time, replacing any earlier
     * instance and its input list. TYPE_GROUP gives a group operation and any other type a rename.
     * The fragments exist from the adapter constructor onward.
     */
    private void refreshOperation() {
        if (mOperationFragment.getType() == Operation.TYPE_GROUP) {
            mOperation = new GroupOperation(Operation.TYPE_GROUP,
                    mInputFragment.getInputFiles(),
                    mOutputFragment.getOutputFile(),
                    mOutputFragment.getKeepFiles(),
                    mOperationFragment.getKey(),
                    mOperationFragment.getValue(),
                    mOperationFragment.getUnitType(),
                    mOperationFragment.getSize(),
                    mOperationFragment.getName(),
                    mOperationFragment.getGroupExtension());
        } else {
            mOperation = new RenameOperation(Operation.TYPE_RENAME,
                    mInputFragment.getInputFiles(),
                    mOutputFragment.getOutputFile(),
                    mOutputFragment.getKeepFiles(),
                    mOperationFragment.getPrefix(),
                    mOperationFragment.getSuffix(),
                    mOperationFragment.getNewName(),
                    mOperationFragment.getStartIndex(),
                    mOperationFragment.getSeparator(),
                    mOperationFragment.getIndexPosition(),
                    mOperationFragment.getZeroPadding(),
                    mOperationFragment.getDeleteChars(),
                    mOperationFragment.getReplaceSrcChars(),
                    mOperationFragment.getReplaceDstChars(),
                    mOperationFragment.getExtension(),
                    mOperationFragment.getCase(),
                    mOperationFragment.getDate(),
                    mOperationFragment.getDatePosition(),
                    mOperationFragment.getTrim(),
                    mOperationFragment.getDeletePosition());
        }
    }

    /**
     * Runs the same checks, in the same order, as the first part of executeOperation, without
     * starting anything; the first failing check wins. For example, no input and no output only
     * shows "No Input Files" and moves to page 1. Changes to one set of checks need matching
     * changes in the other.
     */
    public boolean validateOperation() {
        refreshOperation();

        if (mOperation.getInput().isEmpty()) {
            showToast("No Input Files");
            mPager.setCurrentItem(1);
            return false;
        }

        if (!mOperationFragment.isValidAction()) {
            showToast("Action Not Selected.");
            mPager.setCurrentItem(2);
            return false;
        }

        if (mOperation.getOutput() == null) {
            showToast("Output Path Not Selected");
            mPager.setCurrentItem(3);
            return false;
        }

        // A keep-files value of -1 means neither copy nor replace has been chosen.
        if (mOperation.getKeepFiles() == -1) {
            mPager.setCurrentItem(3);
            showToast("Copy or replace files option not selected");
            return false;
        }

        // Group operations reject any folder in the input.
        if (mOperation.getType() == Operation.TYPE_GROUP) {
            for (File file : mOperation.getInput()) {
                if (file.isDirectory()) {
                    showToast("Group operation not allowed for folders!\nPlease deselect all folders and retry.");
                    return false;
                }
            }
        }

        // Renaming in copy mode (KEEP_FILES) rejects folders; replace mode lets them through.
        if (mOperation.getType() == Operation.TYPE_RENAME && mOperation.getKeepFiles() == Operation.KEEP_FILES) {
            for (File file : mOperation.getInput()) {
                if (file.isDirectory()) {
                    showToast("Copy Files not allowed for folders!\nPlease deselect all folders or select 'Replace files' option.");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * confirmed is false on a normal run and true when called back from the warning dialog. The
     * order is: rebuild, check, enable indexing when needed, warn about mixed input, check SD
     * access, then run on a worker thread. Each failed step returns early, and the user has to
     * start the run again.
     */
    public void executeOperation(boolean confirmed) {

        refreshOperation();

        if (mOperation.getInput().isEmpty()) {
            showToast("No Input Files");
            mPager.setCurrentItem(1);
            return;
        }

        if (!mOperationFragment.isValidAction()) {
            showToast("Action Not Selected.");
            mPager.setCurrentItem(2);
            return;
        }

        if (mOperation.getOutput() == null) {
            showToast("Output Path Not Selected");
            mPager.setCurrentItem(3);
            return;
        }

        if (mOperation.getKeepFiles() == -1) {
            mPager.setCurrentItem(3);
            showToast("Copy or replace files option not selected");
            return;
        }

        if (mOperation.getType() == Operation.TYPE_GROUP) {
            for (File file : mOperation.getInput()) {
                if (file.isDirectory()) {
                    showToast("Group operation not allowed for folders!\nPlease deselect all folders and retry.");
                    return;
                }
            }
        }

        if (mOperation.getType() == Operation.TYPE_RENAME && mOperation.getKeepFiles() == Operation.KEEP_FILES) {
            for (File file : mOperation.getInput()) {
                if (file.isDirectory()) {
                    showToast("Copy Files not allowed for folders!\nPlease deselect all folders or select 'Replace files' option.");
                    return;
                }
            }
        }

        // A rename with a new name but no start index turns on indexing in the fragment;
        // refreshOperation runs again so the rebuilt operation picks up that index.
        if (mOperation.getType() == Operation.TYPE_RENAME && mOperationFragment.getNewName() != null && mOperationFragment.getStartIndex() == -1) {
            mOperationFragment.enableIndexing();
            showToast("Enabling auto-indexing..");
            refreshOperation();
        }

        // Input holding both files and folders needs confirmation: the loop stops as soon as it
        // has seen one of each, for example [a.jpg, photos/], shows the warning unless it is
        // already up, and returns either way.
        if (!confirmed) {
            boolean hasFile = false, hasDirectory = false;
            for (File file : mOperation.getInput()) {
                if (file.isDirectory())
                    hasDirectory = true;
                if (file.isFile())
                    hasFile = true;

                if (hasFile && hasDirectory) {
                    if (mWarningDialog != null && !mWarningDialog.isShowing())
                        mWarningDialog.show();

                    return;
                }
            }
        }

        // An output outside internal storage needs a stored tree URI for its storage root; without
        // one, access is requested and this run is dropped.
        if (!FileUtils.isInternalStorage(mOperation.getOutput().getPath())) {
            String storage = FileUtils.getStorageFromPath(mOperation.getOutput().getPath());
            if (SettingsUtils.getURI(mContext, storage) == null) {
                requestSdCardPermission(storage);
                return;
            }
        }

        // Maximum equals the input count, so ten files give a bar from 0 to 10 that execute
        // advances through mHandler.
        mProgress.setMax(mOperation.getInput().size());
        mProgress.setProgress(0);
        mProgress.show();

        // The operation runs off the main thread; UI changes go through mHandler.post. On success,
        // rescanMedia posts clearOperation before the result runnable below is posted, so the
        // fragments are cleared before the completion toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(Utils.TAG, mOperation.toString());
                final int result = mOperation.execute(mHandler, mContext);
                if (result == Operation.RESULT_SUCCESS)
                    rescanMedia(getApplicationContext());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (result) {
                            case Operation.RESULT_SUCCESS:
                                mPager.setCurrentItem(1);
                                setPage(1);
                                showToast("Operation complete!");
                                break;
                            case Operation.RESULT_SECURITY_EXCEPTION:
                                showToast("Operation failed - Security Exception. \n Please retry and grant access to SD card.");
                                break;
                            case Operation.RESULT_FAIL:
                                showToast("Operation failed");
                                break;
                        }
                        // The bar is forced to full and the dialog dismissed for every result
                        // code, including ones with no toast.
                        mProgress.setProgress(mProgress.getMax());
                        dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Called on the worker thread. It broadcasts a media-scan request for every non-null input and
     * output path, so the media index sees both old and new locations, then posts clearOperation
     * to the UI thread.
     */
    public void rescanMedia(Context context) {

        for (File entry : mOperation.getInput()) {
            if (entry == null)
                continue;

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(entry));
            context.sendBroadcast(intent);
        }

        for (File entry : mOperation.getOutputFiles()) {
            if (entry == null)
                continue;

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(entry));
            context.sendBroadcast(intent);
        }

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearOperation();
                }
            });
        }
    }

    /**
     * Resets the input and output pages after a successful run; the operation page keeps its
     * settings.
     */
    private void clearOperation() {
        mInputFragment.clear();
        mOutputFragment.clear();
    }

    /**
     * Returns the output of the current operation, which may date from the last refresh.
     */
    public File getOutputFile() {
        if (mOperation != null)
            return mOperation.getOutput();

        return null;
    }

    /**
     * Runs on the UI thread so the fragment is updated there; the file is dropped from both the
     * current operation's list and the fragment's selection.
     */
    public void removeInputFile(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOperation.getInput().remove(file);
                mInputFragment.removeSelectedFile(file);
            }
        });
    }

    public void refreshAdapter() {
        mInputFragment.reloadCurrentFolder();
    }

    /**
     * Replaces the contents of the current operation's input list, then hands the same files to
     * the input fragment.
     */
    public void setInputFiles(List<File> files) {
        mOperation.getInput().clear();
        mOperation.getInput().addAll(files);
        mInputFragment.setInputFiles(files);
    }

    /**
     * An empty list does nothing. Every file's storage is checked before the dialog opens; the
     * first root without a stored URI triggers the access request and cancels the whole deletion.
     */
    public void deleteFiles(final List<File> files) {
        if (files.isEmpty())
            return;

        for (File file : files) {
            if (!FileUtils.isInternalStorage(file.getPath())) {
                String storage = FileUtils.getStorageFromPath(file.getPath());
                if (SettingsUtils.getURI(mContext, storage) == null) {
                    requestSdCardPermission(storage);
                    return;
                }
            }
        }

        mDeleteDialog = new DeleteDialog(MainActivity.this, files, new DeleteDialog.DeleteInterface() {
            @Override
            public void onDeleteFiles(final List<File> files) {

                mProgress.setMax(files.size());
                mProgress.setProgress(0);
                mProgress.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (File file : files) {
                            // Deletion stops at the first failure, leaving files already removed
                            // deleted; the posted runnable refreshes the listing and closes the
                            // dialog, and return ends the worker.
                            int result = FileUtils.deleteFile(file, mContext);
                            if(result == Operation.RESULT_FAIL){
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mInputFragment.clearSelection();
                                        mInputFragment.reloadCurrentFolder();
                                        showToast("Error - Can't delete files.");
                                        dismissProgressDialog();
                                    }
                                });
                                return;
                            }else if(result == Operation.RESULT_SECURITY_EXCEPTION){
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mInputFragment.clearSelection();
                                        mInputFragment.reloadCurrentFolder();
                                        showToast("Operation failed - Security Exception. \n Please retry and grant access to SD card.");
                                        dismissProgressDialog();
                                    }
                                });
                                return;
                            }

                            // The progress value is the index of the file just deleted: with three
                            // files it sends 0, 1, then 2, and the final runnable sets the bar to
                            // its maximum. indexOf returns the first equal entry, so a repeated
                            // file reports its earlier index.
                            Message msg = mHandler.obtainMessage(files.indexOf(file));
                            mHandler.sendMessage(msg);
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mInputFragment.reloadCurrentFolder();
                                mInputFragment.clearSelection();
                                showToast("Files Deleted");
                                mProgress.setProgress(mProgress.getMax());
                                dismissProgressDialog();
                            }
                        });
                    }
                }).start();

            }
        });

        mDeleteDialog.setCancelable(false);
        mDeleteDialog.show();
    }

    /**
     * Dismisses only while the activity is not finishing and the dialog is showing, so callbacks
     * posted late do not touch a closing window.
     */
    private void dismissProgressDialog() {
        if (!MainActivity.this.isFinishing() && mProgress != null) {
            if (mProgress.isShowing())
                mProgress.dismiss();
        }
    }

    /**
     * Same storage rule as deleteFiles and executeOperation, returned as a boolean; a null path
     * means no storage was picked, and a missing URI starts the access request and returns false.
     */
    public boolean checkSdCardPermission(File path) {
        if (path == null) {
            showToast("Please select internal or external storage.");
            return false;
        }
        if (!FileUtils.isInternalStorage(path.getPath())) {
            String storage = FileUtils.getStorageFromPath(path.getPath());
            if (SettingsUtils.getURI(mContext, storage) == null) {
                requestSdCardPermission(storage);
                return false;
            }
        }

        return true;
    }

    /**
     * Shows the add dialog only after a path is given and its storage root is accessible; the
     * folder is created when the dialog calls back with the new file.
     */
    public void createFolder(File path) {

        if (path == null) {
            showToast("Please select internal or external storage.");
            return;
        }

        if (!FileUtils.isInternalStorage(path.getPath())) {
            String storage = FileUtils.getStorageFromPath(path.getPath());
            if (SettingsUtils.getURI(mContext, storage) == null) {
                requestSdCardPermission(storage);
                return;
            }
        }

        mAddDialog = new AddDialog(MainActivity.this, path, new AddDialog.AddInterface() {
            @Override
            public void onAddFiles(File file) {
                // createFolder reports with the Operation result constants; any result other than
                // fail or security exception reloads the folder listing.
                int result = FileUtils.createFolder(file, mContext);

                if(result == Operation.RESULT_FAIL){
                    showToast("Error - Can't create folder.");
                    return;
                }else if(result == Operation.RESULT_SECURITY_EXCEPTION){
                    showToast("Operation failed - Security Exception. \n Please retry and grant access to SD card.");
                    return;
                }

                mInputFragment.reloadCurrentFolder();
            }
        });
        mAddDialog.show();
    }

    /**
     * Checks write then read permission, asking separately for each one that is missing under the
     * same request code. It returns true only if both were granted at call time; with neither
     * granted it issues two requests and returns false.
     */
    private boolean checkPermissions() {
        int result;
        boolean hasWritePermission = false;
        boolean hasReadPermission = false;
        result = ContextCompat.checkSelfPermission(MainActivity.this, permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED)
            hasWritePermission = true;
        else
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE);

        result = ContextCompat.checkSelfPermission(MainActivity.this, permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED)
            hasReadPermission = true;
        else
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE);

        return hasReadPermission && hasWritePermission;
    }

    /**
     * Only the first grant result is read. checkPermissions runs again, which may ask for the
     * other permission if it is still missing; once both are granted the banner hides and the
     * input list reloads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermissions()) {
                        dismissPermissionWarning();
                        mInputFragment.reloadAdapter();
                    }
                }
                break;
        }
    }

    /**
     * Stores the storage root, then shows an explanation dialog. OK opens the system folder picker
     * with request code 125 on API 21 and later; older versions only get a toast.
     */
    public void requestSdCardPermission(String storage) {
        mStorageRequested = storage;
        StorageAccessDialog dialog = new StorageAccessDialog(MainActivity.this, new StorageAccessDialog.StorageDialogInterface() {
            @Override
            public void onOkPressed() {
                if (mStorageRequested != null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // Extras the system picker reads to show advanced storage roots and file
                        // sizes.
                        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                        intent.putExtra("android.content.extra.SHOW_FILESIZE", true);
                        startActivityForResult(intent, 125);
                    } else {
                        Toast.makeText(MainActivity.this, "Can't write on SD Card for Android 4.4 (KitKat). Please use the internal storage.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the storage access request
        if (resultCode != RESULT_OK)
            return;

        // Every OK result with a URI is handled as a tree grant, whatever its request code.
        Uri rootUri = data.getData();
        if (rootUri == null)
            return;

        grantUriPermission(getPackageName(), rootUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Taking the persistable grant keeps access across restarts; saving the URI under the
        // requested storage key makes later getURI checks for that root non-null.
        getContentResolver().takePersistableUriPermission(rootUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (mStorageRequested != null)
            SettingsUtils.setUri(this, mStorageRequested, rootUri.toString());
    }

    /**
     * An explicit app-wide night mode (yes or no) decides the result; otherwise the night bits of
     * the current configuration's uiMode do.
     */
    public static boolean isNightModeActive(Context context) {
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_YES)
            return true;
        else if (mode == AppCompatDelegate.MODE_NIGHT_NO)
            return false;

        int currentNightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Applies the theme stored in settings; THEME_AUTO picks dark or light from isNightModeActive,
     * and any other value leaves the manifest theme in place.
     */
    private void updateTheme() {

        switch (SettingsUtils.getTheme(getApplicationContext())){
            case SettingsUtils.THEME_AUTO:
                if(isNightModeActive(MainActivity.this))
                    setTheme(R.style.DarkTheme);
                else
                    setTheme(R.style.AppTheme_NoActionBar);
                break;
            case SettingsUtils.THEME_LIGHT:
                setTheme(R.style.AppTheme_NoActionBar);
                break;
            case SettingsUtils.THEME_DARK:
                setTheme(R.style.DarkTheme);
                break;
        }
    }

    /**
     * Creates all five fragments up front and serves them from a fixed list, so the list order is
     * the page order that setPage and the validation jumps use.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

            mPreferencesFragment = new PreferencesFragment();

            mInputFragment = new InputFragment();
            // Deselecting input also clears the output choice, so an output path is never left
            // over from an earlier selection.
            mInputFragment.setCallback(new InputInterface() {
                @Override
                public void onInputSelected(boolean selected) {
                    if (selected)
                        indicatorLeftImage.setImageResource(R.drawable.ic_check);
                    else {
                        indicatorLeftImage.setImageResource(android.R.color.transparent);
                        mOutputFragment.clearOutput();
                    }
                }
            });

            mOperationFragment = new OperationFragment();
            mOperationFragment.setCallback(new InputInterface() {
                @Override
                public void onInputSelected(boolean selected) {
                    if (selected)
                        indicatorCenterImage.setImageResource(R.drawable.ic_check);
                    else
                        indicatorCenterImage.setImageResource(android.R.color.transparent);
                    // Any change on the operation page rebuilds the operation and refreshes the
                    // output page's UI, so that page reflects the current operation type.
                    refreshOperation();
                    mOutputFragment.updateUI();
                }
            });

            mOutputFragment = new OutputFragment();
            mOutputFragment.setCallback(new InputInterface() {
                @Override
                public void onInputSelected(boolean selected) {
                    if (selected)
                        indicatorRightImage.setImageResource(R.drawable.ic_check);
                    else
                        indicatorRightImage.setImageResource(android.R.color.transparent);
                }
            });

            mProFragment = new ProFragment();

            mFragments.add(mPreferencesFragment);
            mFragments.add(mInputFragment);
            mFragments.add(mOperationFragment);
            mFragments.add(mOutputFragment);
            mFragments.add(mProFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
