/*
 * Asks for a new folder name inside a given directory. After checking the name, it hands the
 * caller a File for the new path through AddInterface; the dialog does not create the directory
 * itself. Cancel only dismisses.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.utils.fileorganizer.R;

import java.io.File;

public class AddDialog extends Dialog {

    private AddInterface mCallback;
    private Context mContext;
    private File mFile;

    public AddDialog(Context context, File file, AddInterface callback) {
        super(context);
        mContext = context;
        mFile = file;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelButton = findViewById(R.id.cancelButton);
        Button addButton = findViewById(R.id.deleteButton);
        // Declared final so the anonymous click listener can read it.
        final EditText nameText = findViewById(R.id.folderNameText);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameText.getText().toString();
                // Only the empty string is rejected here, so a name made of spaces gets through.
                if (name.isEmpty()) {
                    Toast.makeText(mContext, "Folder name can't be empty", Toast.LENGTH_LONG).show();
                    return;
                }
                // listFiles returns null when mFile is not a readable directory, and the duplicate
                // check is then skipped.
                File[] files = mFile.listFiles();
                if (files != null) {
                    for (File folder : files) {
                        // Exact, case-sensitive comparison against every entry, files as well as
                        // folders, so "Docs" does not clash with "docs".
                        if (folder.getName().equals(name)) {
                            Toast.makeText(mContext, "Folder already exists", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                File newDir = new File(mFile, name);
                // The dialog dismisses even when no callback is set, and the name is then
                // discarded.
                if (null != mCallback) mCallback.onAddFiles(newDir);
                dismiss();
            }
        });
    }

    /**
     * Receives the proposed directory File; creating it is left to the implementer.
     */
    public interface AddInterface {
        void onAddFiles(File file);
    }
}
