/*
 * Shows a dialog prefilled with a file's current name and renames that file inside its own folder
 * when the rename button is pressed. Each press starts a worker thread that rejects an empty name
 * or a name already used in the same parent folder, showing a toast for each case, and otherwise
 * calls FileUtils.rename. Toasts, the success callback and the final dismiss are posted to the
 * main thread through mHandler, and the new File reaches the caller only when the result equals
 * Operation.RESULT_SUCCESS.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.Utils;
import com.garrovo.utils.fileorganizer.operation.Operation;

import java.io.File;

public class RenameDialog extends Dialog {

    private Context mContext;
    private File mFile;
    private RenameInterface mCallback;

    /**
     * Bound to the main looper in onCreate; worker threads post every UI step through it, so it
     * must exist before any click can run.
     */
    private Handler mHandler;

    public RenameDialog(Context context, File file, RenameInterface callback) {
        super(context);
        mContext = context;
        mFile = file;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rename_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mHandler = new Handler(Looper.getMainLooper());

        Button cancelBtn = findViewById(R.id.cancelButton);
        Button renameBtn = findViewById(R.id.deleteButton);

        final EditText nameText = findViewById(R.id.folderNameText);

        // getName returns the last path segment, extension included, so the user edits the full
        // name.
        if (mFile != null) {
            nameText.setText(mFile.getName());
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        renameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts its own thread, keeping the folder listing and the rename off
                // the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String newName = nameText.getText().toString();

                        if (newName.isEmpty()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "Name can't be empty", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            File parent = mFile.getParentFile();

                            // listFiles returns null when the parent cannot be listed, and then
                            // the duplicate check is skipped and the rename is tried directly. The
                            // match is exact and case-sensitive, so "a.txt" to "A.txt" passes,
                            // while keeping the current name matches the file itself and is
                            // reported as existing.
                            if(parent != null && parent.listFiles() != null) {
                                File[] files = parent.listFiles();

                                for (File file : files) {
                                    if (file.getName().equals(newName)) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, "File already exists", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        // Returning here leaves the dialog open so another name
                                        // can be typed.
                                        return;
                                    }
                                }
                            }

                            // The target stays in the original parent folder; only the last
                            // segment changes.
                            final File newFile = new File(mFile.getParent(), newName);
                            final int result = FileUtils.rename(mFile, newFile, mContext);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result == Operation.RESULT_SUCCESS) {
                                        if (mCallback != null)
                                            mCallback.onRename(newFile);
                                    } else {
                                        Log.d(Utils.TAG, "Rename Failed " + result);
                                    }

                                    // Runs after success and failure alike, so a failed rename
                                    // closes the dialog with only a log entry.
                                    dismiss();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * onRename is called on the main thread, and only after a successful rename, with the File at
     * its new path.
     */
    public interface RenameInterface {
        public void onRename(File newFile);
    }
}
