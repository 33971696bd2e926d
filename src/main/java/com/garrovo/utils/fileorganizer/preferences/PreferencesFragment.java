/*
 * Settings screen with three radio groups (theme, font size and thumbnail size), an apply button,
 * a store link and an ad banner. onCreateView binds the buttons and click listeners. Each onStart
 * reads the stored values through SettingsUtils and checks the matching button, so the menu always
 * starts from saved state. Apply reads the checked buttons and writes only the values that differ
 * from the stored ones. If anything changed, it relaunches MainActivity so the new look takes
 * effect.
 */
package com.garrovo.utils.fileorganizer.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.garrovo.utils.fileorganizer.MainActivity;
import com.garrovo.utils.fileorganizer.R;
import com.garrovo.utils.fileorganizer.SettingsUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Settings fragment.
 */
public class PreferencesFragment extends Fragment {
    // Theme menu.
    private RadioButton mAutoBtn;
    private RadioButton mLightBtn;
    private RadioButton mDarkBtn;

    // Font menu.
    private RadioButton mFontSmallBtn;
    private RadioButton mFontMediumBtn;
    private RadioButton mFontLargeBtn;

    // Thumb menu.
    private RadioButton mThumbSmallBtn;
    private RadioButton mThumbMediumBtn;
    private RadioButton mThumbLargeBtn;

    // Apply.
    private Button mApplyBtn;

    // Main thread handler.
    private Handler mHandler;

    /**
     * Kept as a field because the ad listener changes its visibility after the load finishes.
     */
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.preferences_fragment, container, false);

        // Get themes buttons.
        mAutoBtn = view.findViewById(R.id.autoBtn);
        mLightBtn = view.findViewById(R.id.lightBtn);
        mDarkBtn = view.findViewById(R.id.darkBtn);

        // Get fonts buttons.
        mFontSmallBtn = view.findViewById(R.id.smallFontBtn);
        mFontMediumBtn = view.findViewById(R.id.mediumFontBtn);
        mFontLargeBtn = view.findViewById(R.id.largeFontBtn);

        // Get thumbs buttons.
        mThumbSmallBtn = view.findViewById(R.id.smallThumbBtn);
        mThumbMediumBtn = view.findViewById(R.id.mediumThumbBtn);
        mThumbLargeBtn = view.findViewById(R.id.largeThumbBtn);

        // Play store button.
        ImageView playStoreBtn = view.findViewById(R.id.playStoreButton);
        // Tapping the store icon opens the store listing page; see openPlayStoreApp.
        playStoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStoreApp();
            }
        });

        // Apply button.
        mApplyBtn = view.findViewById(R.id.applyButton);
        // Checking a radio button alone saves nothing; settings are written only when this button
        // is pressed.
        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySettings();
            }
        });

        mHandler = new Handler(Looper.getMainLooper());

        // The inflated root is passed in because getView() is not yet set while onCreateView is
        // still running.
        setupAdBanner(view);

        return view;
    }

    @Override
    public void onStart() {
        // Runs after onCreateView and again each time the fragment restarts, so unapplied radio
        // choices are reset to the stored values.
        super.onStart();

        // Update menu based on current settings.
        updateTheme();
        updateFont();
        updateThumb();
    }

    /**
     * Updates theme menu based on current settings.
     */
    private void updateTheme() {
        // Returns without touching the menu if the fragment has no host activity or the buttons
        // are not bound yet.
        if (getActivity() == null || mAutoBtn == null
                || mLightBtn == null || mDarkBtn == null) {
            // Something went wrong.
            return;
        }

        // Get theme.
        int theme = SettingsUtils.getTheme(getActivity());

        // Update menu: 1 auto, 2 light, 3 dark.
        switch (theme) {
            // A stored value outside the three constants checks no button, leaving the group as it
            // was.
            case SettingsUtils.THEME_AUTO:
                mAutoBtn.setChecked(true);
                break;
            case SettingsUtils.THEME_LIGHT:
                mLightBtn.setChecked(true);
                break;
            case SettingsUtils.THEME_DARK:
                mDarkBtn.setChecked(true);
                break;
        }
    }

    /**
     * Updates font menu based on current settings.
     */
    private void updateFont() {
        // Same pattern as updateTheme; font and thumbnail share the SMALL, MEDIUM and LARGE
        // constants from SettingsUtils.
        if (getActivity() == null || mFontSmallBtn == null
                || mFontMediumBtn == null || mFontLargeBtn == null) {
            // Something went wrong.
            return;
        }

        // Get font.
        int font = SettingsUtils.getFont(getActivity());

        // Update menu: 1 small, 2 medium, 3 large.
        switch (font) {
            case SettingsUtils.SMALL:
                mFontSmallBtn.setChecked(true);
                break;
            case SettingsUtils.MEDIUM:
                mFontMediumBtn.setChecked(true);
                break;
            case SettingsUtils.LARGE:
                mFontLargeBtn.setChecked(true);
                break;
        }
    }

    /**
     * Updates thumb menu based on current settings.
     */
    private void updateThumb() {
        // Same guard and mapping as updateFont, read from the thumbnail setting instead.
        if (getActivity() == null || mThumbSmallBtn == null
                || mThumbMediumBtn == null || mThumbLargeBtn == null) {
            // Something went wrong.
            return;
        }

        // Get thumb.
        int thumb = SettingsUtils.getThumb(getActivity());

        // Update menu: 1 small, 2 medium, 3 large.
        switch (thumb) {
            case SettingsUtils.SMALL:
                mThumbSmallBtn.setChecked(true);
                break;
            case SettingsUtils.MEDIUM:
                mThumbMediumBtn.setChecked(true);
                break;
            case SettingsUtils.LARGE:
                mThumbLargeBtn.setChecked(true);
                break;
        }
    }

    /**
     * Applies changes in settings.
     */
    private void applySettings() {
        // Nothing is read or written unless the host activity and all nine buttons are present.
        if (getActivity() == null || mAutoBtn == null
                || mLightBtn == null || mDarkBtn == null
                || getActivity() == null || mFontSmallBtn == null
                || mFontMediumBtn == null || mFontLargeBtn == null
                || getActivity() == null || mThumbSmallBtn == null
                || mThumbMediumBtn == null || mThumbLargeBtn == null) {
            return;
        }

        // New settings values.
        int theme, font, thumb;

        // Read theme.
        if (mAutoBtn.isChecked()) {
            theme = SettingsUtils.THEME_AUTO;
        } else if (mLightBtn.isChecked()) {
            theme = SettingsUtils.THEME_LIGHT;
        } else if (mDarkBtn.isChecked()) {
            theme = SettingsUtils.THEME_DARK;
        } else {
            theme = SettingsUtils.THEME_AUTO;
        }

        // Read font.
        if (mFontSmallBtn.isChecked()) {
            font = SettingsUtils.SMALL;
        } else if (mFontMediumBtn.isChecked()) {
            font = SettingsUtils.MEDIUM;
        } else if (mFontLargeBtn.isChecked()) {
            font = SettingsUtils.LARGE;
        } else {
            font = SettingsUtils.MEDIUM;
        }

        // Read thumb.
        if (mThumbSmallBtn.isChecked()) {
            thumb = SettingsUtils.SMALL;
        } else if (mThumbMediumBtn.isChecked()) {
            thumb = SettingsUtils.MEDIUM;
        } else if (mThumbLargeBtn.isChecked()) {
            thumb = SettingsUtils.LARGE;
        } else {
            thumb = SettingsUtils.MEDIUM;
        }

        // Update settings.
        boolean themeChanged = theme != SettingsUtils.getTheme(getActivity());
        boolean fontChanged = font != SettingsUtils.getFont(getActivity());
        boolean thumbChanged = thumb != SettingsUtils.getThumb(getActivity());

        // Update theme.
        if (themeChanged) {
            SettingsUtils.setTheme(getActivity(), theme);
        }

        // Update font.
        if (fontChanged) {
            SettingsUtils.setFont(getActivity(), font);
        }

        // Update thumb.
        if (thumbChanged) {
            SettingsUtils.setThumb(getActivity(), thumb);
        }

        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
        // task, so the app returns to the main screen, which then uses the new settings.
        if (themeChanged || fontChanged || thumbChanged) {
            // Something changed, restart views.
            final Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("theme", true);
            startActivity(intent);
        }
    }


    /**
     * Opens File Organizer Pro in Play Store.
     */
    private void openPlayStoreApp() {
        // The host activity is needed to start either intent below.
        if (getActivity() == null) {
            return;
        }
        String appPackageName = "com.garrovo.utils.fileorganizerpro";

        // Create intent for play store.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // If no app handles market: links, startActivity throws ActivityNotFoundException and the
        // same package page is opened as a web URL instead, without the flags.
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // If Play Store is not available.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    /**
     * Same banner handling as the folder dialog: the banner is visible while the ad loads and on
     * success, and set to GONE if loading fails.
     */
    private void setupAdBanner(View view) {
        mAdView = view.findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
