/*
 * Lets the user choose whether a selection covers files, folders, or both, and reports that choice
 * when Apply is pressed. The radio-group listener only records the latest choice in selectionType.
 * Nothing reaches the caller until Apply, which passes the stored value to
 * SelectionDialogInterface and closes the dialog, so closing it any other way reports nothing.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.garrovo.utils.fileorganizer.R;

public class SelectionSettingsDialog extends Dialog {

    /**
     * Codes sent to onSettingsChanged; the value 3 is the starting choice.
     */
    public static final int SELECTION_FILES = 1;
    public static final int SELECTION_FOLDERS = 2;
    public static final int SELECTION_FILES_AND_FOLDERS = 3;

    private Context mContext;
    private SelectionDialogInterface mCallback;

    private RadioGroup mSelectionGroup;
    /**
     * Not read from the layout's checked button, so pressing Apply without touching the group
     * always reports 3, and each new dialog instance starts at 3 again.
     */
    int selectionType = SELECTION_FILES_AND_FOLDERS;

    public SelectionSettingsDialog(Context context, SelectionDialogInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.selection_settings_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mSelectionGroup = findViewById(R.id.selectionGroup);
        Button applyBtn = findViewById(R.id.applyButton);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the value stored by the last checked-change event, or the
                // default.
                mCallback.onSettingsChanged(selectionType);
                dismiss();
            }
        });

        mSelectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other id leaves selectionType unchanged.
                switch (checkedId) {
                    case R.id.filesBtn:
                        selectionType = SELECTION_FILES;
                        break;

                    case R.id.foldersBtn:
                        selectionType = SELECTION_FOLDERS;
                        break;

                    case R.id.filesFoldersBtn:
                        selectionType = SELECTION_FILES_AND_FOLDERS;
                        break;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public interface SelectionDialogInterface {
        public void onSettingsChanged(int type);
    }
}
