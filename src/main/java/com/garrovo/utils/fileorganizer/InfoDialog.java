/*
 * Shows an informational dialog with a transparent window background, an OK button that closes it,
 * and a checkbox whose state is written straight to the stored show-info preference, so code that
 * reads SettingsUtils.getShowInfo can decide whether to open it again.
 */
package com.garrovo.utils.fileorganizer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class InfoDialog extends Dialog {
    private Context mContext;

    public InfoDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.info_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button okButton = findViewById(R.id.okButton);
        CheckBox checkBox = findViewById(R.id.infoCheckBox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inverted: checking the box stores false, meaning do not show again, and
                // unchecking it stores true.
                SettingsUtils.setShowInfo(mContext, !isChecked);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
