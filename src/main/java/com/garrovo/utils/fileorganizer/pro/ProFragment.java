/*
 * Shows a page whose single button opens the store listing for a fixed package id. The market: URI
 * is tried first; if no activity can handle it, the same listing opens through an http Play Store
 * URL. The context is taken when the view is created and checked for null before use.
 */
package com.garrovo.utils.fileorganizer.pro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrovo.utils.fileorganizer.R;

public class ProFragment extends Fragment {

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pro_fragment, container, false);

        // getContext is null while the fragment is detached, hence the check in openPlayStoreApp.
        mContext = getContext();
        ImageView playStoreButton = rootView.findViewById(R.id.playStoreButton);
        playStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStoreApp();
            }
        });
        return rootView;
    }

    private void openPlayStoreApp() {
        if (mContext == null) return;
        Uri uri = Uri.parse("market://details?id=" + "com.garrovo.utils.fileorganizerpro");
        Intent goToMarketAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task.
        goToMarketAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            mContext.startActivity(goToMarketAppIntent);
        } catch (ActivityNotFoundException e) {
            // No store app installed, fall back to the web page
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.garrovo.utils.fileorganizerpro")));
        }
    }


}
