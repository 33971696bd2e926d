/*
 * Confirms deletion of a list of files. The title shows the count, cancel closes the dialog, and
 * delete passes the list to DeleteInterface before dismissing. The dialog deletes nothing itself.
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

public class DeleteDialog extends Dialog {

    private DeleteInterface mCallback;
    private Context mContext;
    private List<File> mFiles;

    public DeleteDialog(Context context, List<File> files, DeleteInterface callback) {
        super(context);
        // Copies the list, so later changes to the caller's list do not alter what the title
        // counts or what gets passed on.
        mFiles = new ArrayList<>(files);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.delete_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelButton = findViewById(R.id.cancelButton);
        Button deleteButton = findViewById(R.id.deleteButton);
        TextView titleText = findViewById(R.id.deleteTitle);

        // The singular form is used only for exactly one file; zero and two or more both read
        // "files", e.g. "Delete 0 files?".
        if (mFiles.size() == 1) {
            titleText.setText("Delete " + mFiles.size() + " file?");
        } else {
            titleText.setText("Delete " + mFiles.size() + " files?");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the dialog's own copy, and with a null callback the button
                // just closes the dialog.
                if (null != mCallback) mCallback.onDeleteFiles(mFiles);
                dismiss();
            }
        });
    }

    /**
     * Implementers perform the actual deletion of the confirmed files.
     */
    public interface DeleteInterface {
        void onDeleteFiles(List<File> files);
    }
}
