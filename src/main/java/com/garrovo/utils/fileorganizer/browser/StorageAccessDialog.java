/*
 * Shows a fixed message in a dialog sized to most of the screen. The OK button calls
 * StorageDialogInterface.onOkPressed and then closes the dialog, and a callback must be given
 * because it is not null-checked.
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

public class StorageAccessDialog extends Dialog {

    private Context mContext;
    private StorageDialogInterface mCallback;

    public StorageAccessDialog(Context context, StorageDialogInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.storage_access_dialog);

        // The size comes from the display's pixel size and is truncated by the cast, so a
        // 1080x1920 screen gives 1026x1440.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;

        getWindow().setLayout((int) (width * 0.95), (int) (height * 0.75));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button okBtn = findViewById(R.id.okButton);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the dialog is still showing.
                mCallback.onOkPressed();

                dismiss();
            }
        });
    }

    public interface StorageDialogInterface {
        public void onOkPressed();
    }
}
