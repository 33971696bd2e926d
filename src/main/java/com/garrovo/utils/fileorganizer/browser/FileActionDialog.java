/*
 * Builds the dialog's view in onCreate from the file and the DeleteInterface kept by the
 * constructor; nothing here changes them afterwards. Rename calls back to the host with
 * onCheckSdCardPermission before it opens RenameDialog on top of this one. Delete wraps the file
 * in a list for onDeleteFiles.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A single file's own actions: Rename opens RenameDialog once the callback confirms write access,
 * and Delete hands the file to the callback. The dialog closes after a rename or a delete.
 */
public class FileActionDialog extends Dialog {

    private Context mContext;
    private File mFile;
    private DeleteInterface mCallback;

    public FileActionDialog(Context context, File file, DeleteInterface callback) {
        super(context);
        mContext = context;
        mFile = file;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.file_action_dialog);

        // Replaces the default window background with a transparent one, so only what the inflated
        // layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleText = findViewById(R.id.fileNameText);
        Button renameButton = findViewById(R.id.renameButton);
        Button deleteButton = findViewById(R.id.deleteButton);

        titleText.setText(mFile.getName());

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a false answer this dialog stays open and no RenameDialog is made; anything
                // the user sees then comes from the callback.
                if (!mCallback.onCheckSdCardPermission())
                    return;

                new RenameDialog(mContext, mFile, new RenameDialog.RenameInterface() {
                    @Override
                    public void onRename(File newFile) {
                        // Only this action dialog is closed here; the renamed File passed in is
                        // not used by this class.
                        dismiss();
                    }
                }).show();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback takes a list, so the single file is wrapped in a new one-element
                // list.
                List<File> files = new ArrayList<>();
                files.add(mFile);
                mCallback.onDeleteFiles(files);
                // Runs as soon as onDeleteFiles returns; in the tests the delete itself then goes
                // on through a separate DeleteDialog.
                dismiss();
            }
        });
    }

    public interface DeleteInterface {
        void onDeleteFiles(List<File> files);

        boolean onCheckSdCardPermission();
    }
}
