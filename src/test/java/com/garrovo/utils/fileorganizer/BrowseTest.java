package com.garrovo.utils.fileorganizer;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.browser.SquareImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.garrovo.utils.fileorganizer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J2 browse, J3 select input, J4 sort: from MainActivity's Input page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BrowseTest {

    /** The names the list (or the path bar) shows, top to bottom, once laid out. */
    static List<String> names(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return names;
    }

    /** Waits for the list (or the path bar) to show these names, in this order. */
    static void shows(RecyclerView list, String... expected) throws Exception {
        int id = list.getId() == R.id.pathView ? R.id.fileNameText : R.id.fileNameTextView;
        try {
            waitFor(() -> names(list, id).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names(list, id));
        }
    }

    /** Taps the rows with these names in turn, waiting for each to show. */
    static RecyclerView open(MainActivity activity, String... names) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (String name : names) {
            row(list, name).performClick();
            idle();
        }
        return list;
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.fileTypeImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browseFoldersCrumbsBackAndGrid() throws Exception {
        SettingsUtils.setFont(RuntimeEnvironment.getApplication(), SettingsUtils.LARGE);
        SettingsUtils.setThumb(RuntimeEnvironment.getApplication(), SettingsUtils.SMALL);
        file("Docs/Sub/deep.txt", 1);
        file("Docs/song.mp3", 1);
        file("Docs/clip.mp4", 1);
        File pic = file("Docs/pic.png", 0);
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", pic);
        MainActivity activity = start();
        RecyclerView list = open(activity, "Internal storage", "Docs");
        RecyclerView path = activity.findViewById(R.id.pathView);

        shows(list, "Sub", "clip.mp4", "pic.png", "song.mp3");
        shows(path, "Internal storage", "Docs");
        assertEquals(R.drawable.ic_folder_48dp, icon(row(list, "Sub")));
        assertEquals(R.drawable.ic_audio_file, icon(row(list, "song.mp3")));
        assertEquals(R.drawable.ic_video_file, icon(row(list, "clip.mp4")));
        View picRow = row(list, "pic.png");
        waitFor(() -> ((ImageView) picRow.findViewById(R.id.fileTypeImage)).getDrawable() instanceof BitmapDrawable);
        // The settings' sizes: large font (20 sp), small thumbnails.
        assertEquals(20f, ((TextView) picRow.findViewById(R.id.fileNameTextView)).getTextSize(), 0.01);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.small),
                picRow.findViewById(R.id.fileTypeImage).getLayoutParams().width);

        open(activity, "Sub");
        shows(list, "deep.txt");
        assertEquals(R.drawable.ic_file_48dp, icon(row(list, "deep.txt")));
        shows(path, "Internal storage", "Docs", "Sub");
        row(path, "Docs").performClick();
        idle();
        shows(path, "Internal storage", "Docs");
        shows(list, "Sub", "clip.mp4", "pic.png", "song.mp3");

        // The grid keeps the folder and shows square cells; back to the list.
        View root = activity.getWindow().getDecorView();
        click(root, R.id.gridBtn);
        shows(list, "Sub", "clip.mp4", "pic.png", "song.mp3");
        assertTrue(row(list, "pic.png").findViewById(R.id.fileTypeImage) instanceof SquareImageView);
        click(root, R.id.listBtn);
        shows(list, "Sub", "clip.mp4", "pic.png", "song.mp3");
        assertFalse(row(list, "pic.png").findViewById(R.id.fileTypeImage) instanceof SquareImageView);

        // The back row goes up a folder, the system back up to the storage roots, then out.
        click(activity.getWindow().getDecorView(), R.id.backLayout);
        shows(list, "Docs");
        activity.onBackPressed();
        idle();
        waitFor(() -> names(list, R.id.fileNameTextView).contains("Internal storage"));
        shows(path, "");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static String selected(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.selectedText)).getText().toString();
    }

    static boolean marked(MainActivity activity) {
        ImageView marker = activity.findViewById(R.id.leftImage);
        return marker.getDrawable() != null && shadowOf(marker.getDrawable()).getCreatedFromResId() == R.drawable.ic_check;
    }

    @Test
    public void selectFilesFoldersAllAndByType() throws Exception {
        File one = file("Sel/one.txt", 1), two = file("Sel/two.txt", 1), folder = file("Sel/Box/x.txt", 1).getParentFile();
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = open(activity, "Internal storage", "Sel");
        shows(list, "Box", "one.txt", "two.txt");
        assertFalse(marked(activity));

        // Tapping files selects them (again: unselects); a folder is selected by its check mark.
        row(list, "one.txt").performClick();
        row(list, "two.txt").performClick();
        click(row(list, "Box"), R.id.checkImageLayout);
        assertEquals("Selected - 3", selected(activity));
        assertTrue(marked(activity));
        row(list, "two.txt").performClick();
        assertEquals("Selected - 2", selected(activity));
        assertEquals(Arrays.asList(one, folder), activity.getOperation().getInput());
        shows(list, "Box", "one.txt", "two.txt");

        click(root, R.id.clearBtn);
        assertEquals("Selected - 0", selected(activity));
        assertFalse(marked(activity));
        click(root, R.id.selectAllCheckBox);
        waitFor(() -> selected(activity).equals("Selected - 3"));
        assertTrue(marked(activity));

        // Files only: the selection is cleared, folders lose their check mark and select all skips them.
        click(root, R.id.settingsBtn);
        click(dialog(), R.id.filesBtn);
        click(dialog(), R.id.applyButton);
        assertEquals("Selected - 0", selected(activity));
        shows(list, "Box", "one.txt", "two.txt");
        assertEquals(View.GONE, row(list, "Box").findViewById(R.id.checkImage).getVisibility());
        click(root, R.id.selectAllCheckBox);
        waitFor(() -> selected(activity).equals("Selected - 2"));
        assertEquals(Arrays.asList(one, two), activity.getOperation().getInput());

        // Folders only: tapping a file is refused.
        click(root, R.id.settingsBtn);
        click(dialog(), R.id.foldersBtn);
        click(dialog(), R.id.applyButton);
        row(list, "one.txt").performClick();
        assertEquals("Selected - 0", selected(activity));
        click(root, R.id.selectAllCheckBox);
        waitFor(() -> selected(activity).equals("Selected - 1"));
        assertEquals(Arrays.asList(folder), activity.getOperation().getInput());
    }
}
