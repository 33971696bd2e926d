/*
 * Checks the Settings page: Apply saves the theme, font and thumbnail size, and only when
 * something changed does it start MainActivity again with CLEAR_TOP. The restart intent is taken
 * from the shadow and launched by hand. The new activity is then inspected for its checked
 * buttons, its theme's light flag, the row text size and the icon height.
 */
package com.garrovo.utils.fileorganizer;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static com.garrovo.utils.fileorganizer.AppTestSupport.click;
import static com.garrovo.utils.fileorganizer.AppTestSupport.page;
import static com.garrovo.utils.fileorganizer.AppTestSupport.row;
import static com.garrovo.utils.fileorganizer.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply saves the settings and restarts the activity on the Settings page with them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Picks the given buttons on the Settings page and applies them; the restart intent. */
    private static Intent apply(MainActivity activity, int... buttons) {
        // Page 0 is the Settings page.
        page(activity, 0);
        View root = activity.getWindow().getDecorView();
        for (int button : buttons)
            click(root, button);
        click(root, R.id.applyButton);
        // This is null when Apply started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MainActivity relaunch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets posted startup work run before any check.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return activity;
    }

    private static boolean light(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // Nonzero data from the isLightTheme attribute means the theme is light.
        return value.data != 0;
    }

    private static boolean checked(MainActivity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /** The "Internal storage" row of the Input page: its name and its icon. */
    private static View storageRow(MainActivity activity) throws Exception {
        page(activity, 1);
        return row((RecyclerView) activity.findViewById(R.id.recyclerView), "Internal storage");
    }

    private static float sp(MainActivity activity, int sp) {
        // Converts sp to pixels with the activity's display metrics, the unit that
        // TextView.getTextSize returns.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                activity.getResources().getDisplayMetrics());
    }

    @Test
    public void applySavesAndRestartsOnTheSettingsPageWithThemInForce() throws Exception {
        MainActivity activity = start();
        assertTrue(light(activity));
        View row = storageRow(activity);
        // Medium font gives names 15sp.
        assertEquals(sp(activity, 15), ((TextView) row.findViewById(R.id.fileNameTextView)).getTextSize(), 0.01);

        // The stored defaults show; applying them unchanged restarts nothing.
        assertNull(apply(activity));
        // The radio buttons show the stored defaults: auto theme, medium font and medium
        // thumbnails.
        assertTrue(checked(activity, R.id.autoBtn) && checked(activity, R.id.mediumFontBtn)
                && checked(activity, R.id.mediumThumbBtn));

        // Changing all three settings makes Apply restart the activity.
        Intent intent = apply(activity, R.id.darkBtn, R.id.largeFontBtn, R.id.smallThumbBtn);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP lets the new instance replace the running one instead of stacking on it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(SettingsUtils.THEME_DARK, SettingsUtils.getTheme(activity));
        assertEquals(SettingsUtils.LARGE, SettingsUtils.getFont(activity));
        assertEquals(SettingsUtils.SMALL, SettingsUtils.getThumb(activity));

        MainActivity again = relaunch(intent);
        // The relaunched activity opens on Settings, page 0, rather than the Input page.
        assertEquals(0, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(checked(again, R.id.darkBtn) && checked(again, R.id.largeFontBtn)
                && checked(again, R.id.smallThumbBtn));
        assertFalse(light(again));
        row = storageRow(again);
        // Large font gives 20sp, and small thumbnails set the icon height to the small dimension.
        assertEquals(sp(again, 20), ((TextView) row.findViewById(R.id.fileNameTextView)).getTextSize(), 0.01);
        assertEquals(again.getResources().getDimensionPixelSize(R.dimen.small),
                row.findViewById(R.id.fileTypeImage).getLayoutParams().height);

        // Auto follows the system's night mode; light ignores it.
        RuntimeEnvironment.setQualifiers("+night");
        // With the night qualifier set, auto resolves to the dark theme.
        intent = apply(again, R.id.autoBtn);
        assertEquals(SettingsUtils.THEME_AUTO, SettingsUtils.getTheme(again));
        assertFalse(light(relaunch(intent)));
        // Light ignores night mode, and the restart still lands on Settings.
        MainActivity lightOne = relaunch(apply(again, R.id.lightBtn));
        assertTrue(light(lightOne));
        assertEquals(0, ((ViewPager) lightOne.findViewById(R.id.pager)).getCurrentItem());
    }
}
