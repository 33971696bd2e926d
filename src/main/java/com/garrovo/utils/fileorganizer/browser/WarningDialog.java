/*
 * A confirm-or-cancel dialog. Confirm calls WarningInterface.onConfirm when a callback is set and
 * then closes the dialog, while Cancel only closes it.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrovo.utils.fileorganizer.R;

import java.io.File;
import java.util.List;

public class WarningDialog extends Dialog {

    private Context mContext;
    private List<File> mFiles;

    private WarningInterface mCallback;

    public WarningDialog(Context context, WarningInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.warning_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelBtn = findViewById(R.id.cancelButton);
        Button confirmBtn = findViewById(R.id.confirmButton);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null callback is allowed; confirming then just closes the dialog.
                if(mCallback != null)
                    mCallback.onConfirm();

                dismiss();
            }
        });
    }

    /**
     * onConfirm is called from the confirm button's click handler, before the dialog is dismissed.
     */
    public interface WarningInterface {
        public void onConfirm();
    }
}
