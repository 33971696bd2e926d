package com.garrovo.utils.fileorganizer;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.browser.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app from MainActivity as a person would, on files the test makes. */
public class AppTestSupport {

    /** The primary storage, where tests make their files. */
    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** A file with the given bytes of content, and its folders. */
    public static File file(String path, int size) throws IOException {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Starts the app with the storage permissions granted, past its start-up delay. */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileUtils fills its roots once per class loader; each test has its own storage folder.
        FileUtils.reloadStorages();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return activity;
    }

    public static void page(MainActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's worker threads finish, running what they post, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("not shown: " + root.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        idle();
    }

    public static void click(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    /** The row of a list that shows the given text, scrolled into view once the list has it. */
    public static View row(RecyclerView list, String text) throws Exception {
        final View[] found = new View[1];
        waitFor(() -> {
            for (int position = 0; found[0] == null && position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                for (int i = 0; i < list.getChildCount(); i++) {
                    ArrayList<View> matches = new ArrayList<>();
                    list.getChildAt(i).findViewsWithText(matches, text, View.FIND_VIEWS_WITH_TEXT);
                    for (View match : matches)
                        if (text.equals(((TextView) match).getText().toString()))
                            found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the rows with these names in turn, waiting for each to show. */
    public static RecyclerView open(RecyclerView list, String... names) throws Exception {
        for (String name : names) {
            row(list, name).performClick();
            idle();
        }
        return list;
    }

    /** On the Input page's list. */
    public static RecyclerView open(MainActivity activity, String... names) throws Exception {
        return open((RecyclerView) activity.findViewById(R.id.recyclerView), names);
    }

    /** The page's fragment of the given class. */
    public static Fragment fragment(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment;
        throw new AssertionError(type);
    }

    /** The view of the page that holds a fragment of the given class. */
    public static View view(MainActivity activity, Class<?> type) {
        return fragment(activity, type).getView();
    }

    public static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Whether the page marker with the given image shows the check. */
    public static boolean marked(MainActivity activity, int image) {
        Drawable drawable = ((ImageView) activity.findViewById(image)).getDrawable();
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == R.drawable.ic_check;
    }

    /** The last shown dialog of the given class, or null. */
    public static Dialog shown(Class<?> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog))
                found = dialog;
        return found;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
