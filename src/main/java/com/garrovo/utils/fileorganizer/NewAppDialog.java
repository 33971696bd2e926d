/*
 * Shows a near-full-width dialog promoting another app. The Play Store icon, the install text and
 * the download button all route to openPlayStoreApp, while cancel only dismisses. openPlayStoreApp
 * first tries the store app's market URI and falls back to the web listing when no activity
 * handles it. The constructor's context is kept for reading screen metrics and launching
 * activities.
 */
package com.garrovo.utils.fileorganizer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class NewAppDialog extends Dialog {
    private Context mContext;

    public NewAppDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.new_app_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelButton = findViewById(R.id.cancelButton);
        Button downloadButton = findViewById(R.id.downloadButton);
        TextView installTextView = findViewById(R.id.installText);

        // Starts from a copy of the current window attributes, so only the width changes and the
        // other layout params survive.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        // Width is 95% of the screen's pixel width, and the cast truncates it; for example, 1080
        // px gives 1026 px.
        params.width = (int)(mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        getWindow().setAttributes(params);

        ImageView playStore = findViewById(R.id.playStoreButton);
        playStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStoreApp();
            }
        });
        installTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStoreApp();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStoreApp();
            }
        });
    }

    private void openPlayStoreApp() {
        // Returns silently without launching anything when no context was given.
        if (null == mContext) return;
        String packageName = "com.garrovo.utils.fileorganizerfree";
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it as its own task entry.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
