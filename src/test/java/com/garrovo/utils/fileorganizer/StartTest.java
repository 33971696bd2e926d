/*
 * Follows a first launch. The pager opens on Input with the storage roots listed, a warning shows
 * while storage permissions are missing, and granting them reloads the roots and clears the
 * selection. The same test then checks the page markers and the next button, the two start
 * dialogs, and that ticking the info dialog's checkbox keeps it away on the next launch. All steps
 * share one activity and run in order.
 */
package com.garrovo.utils.fileorganizer;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.garrovo.utils.fileorganizer.browser.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.garrovo.utils.fileorganizer.AppTestSupport.click;
import static com.garrovo.utils.fileorganizer.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void opensOnInputPageWithRootsAndPermissionWarning() throws Exception {
        AppTestSupport.file("Pick/one.txt", 1);
        // Reloads the storage roots before the activity reads them.
        FileUtils.reloadStorages();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 1, Input, is the start page.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AppTestSupport.row(list, "Internal storage");

        // The permissions are missing: the warning shows, and its button asks for them.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permLayout).getVisibility());
        // This is the request made at startup; clicking permButton must make a new one that
        // includes READ_EXTERNAL_STORAGE.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        click(activity.getWindow().getDecorView(), R.id.permButton);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // Granted while the grid shows a pick: the roots reload in the grid, with nothing selected.
        View root = activity.getWindow().getDecorView();
        // Switches the Input list to a grid before picking a file.
        click(root, R.id.gridBtn);
        AppTestSupport.open(activity, "Internal storage", "Pick", "one.txt");
        assertEquals("Selected - 1", BrowseTest.selected(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 with a granted result makes the app reload its roots, which drops the
        // earlier pick.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The reload is asynchronous, so the test waits for the count to reach zero.
        AppTestSupport.waitFor(() -> "Selected - 0".equals(BrowseTest.selected(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.permLayout).getVisibility());
        assertFalse(AppTestSupport.marked(activity, R.id.leftImage));
        AppTestSupport.row(list, "Internal storage");
        // The grid layout survives the reload.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        click(root, R.id.listBtn);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        // The markers and buttons follow the page.
        assertEquals(1f, activity.findViewById(R.id.indicatorLeft).getAlpha(), 0);
        // Next moves from Input to Operation, and the center marker becomes fully opaque.
        click(activity.getWindow().getDecorView(), R.id.nextButton);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1f, activity.findViewById(R.id.indicatorCenter).getAlpha(), 0);
        pager.setCurrentItem(4);
        // On page index 4, the last page, next is disabled.
        assertFalse(activity.findViewById(R.id.nextButton).isEnabled());

        // Both start dialogs show; ticking "don't show again" keeps the info dialog away next time.
        Dialog info = shown(InfoDialog.class);
        assertTrue(shown(NewAppDialog.class).isShowing());
        assertTrue(info.isShowing());
        ((CheckBox) info.findViewById(R.id.infoCheckBox)).setChecked(true);
        click(info, R.id.okButton);
        assertFalse(info.isShowing());

        // Clears the recorded dialogs so that shown only sees those of the second launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The tick was remembered, so the info dialog does not show on the second launch.
        assertNull(shown(InfoDialog.class));
    }
}
