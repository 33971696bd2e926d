/*
 * Checks folder listing, navigation, selection and sorting by driving MainActivity's Input page
 * under Robolectric on files each test first makes under storage(). The h1600dp qualifier gives
 * the list room, so names, which reads only laid-out children, sees every row of these small
 * folders. shows polls names through waitFor until the app's background loading has posted its
 * results. On a timeout it fails with the expected and actual lists side by side. sortRules
 * instead calls the FileUtils comparators directly through sorted.
 */
package com.garrovo.utils.fileorganizer;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.browser.FileUtils;
import com.garrovo.utils.fileorganizer.browser.SquareImageView;
import com.garrovo.utils.fileorganizer.input.InputFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static com.garrovo.utils.fileorganizer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Browsing, selecting input and sorting: from MainActivity's Input page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BrowseTest {

    /** The names the list (or the path bar) shows, top to bottom, once laid out. */
    static List<String> names(RecyclerView list, int textId) {
        // Forces a measure and layout pass at the list's current size, so its children reflect the
        // adapter's latest data before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> names = new ArrayList<>();
        // Only attached children are read, so a row scrolled out of the laid-out area would be
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return names;
    }

    /** Waits for the list (or the path bar) to show these names, in this order. */
    static void shows(RecyclerView list, String... expected) throws Exception {
        // Rows of the path bar and rows of the file list keep their name in text views with
        // different ids.
        int id = list.getId() == R.id.pathView ? R.id.fileNameText : R.id.fileNameTextView;
        // If waitFor runs out it fails with a plain "timed out"; catching that and asserting
        // equality gives a message with both lists.
        try {
            waitFor(() -> names(list, id).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names(list, id));
        }
    }

    static int icon(View row) {
        // Reads the resource id the icon's drawable was made from, which changes once a decoded
        // thumbnail replaces the ic_image_file placeholder.
        return shadowOf(((ImageView) row.findViewById(R.id.fileTypeImage)).getDrawable()).getCreatedFromResId();
    }

    /** Whether this process still holds the file open. */
    static boolean isOpen(File file) throws IOException {
        // toRealPath resolves symbolic links, so the path matches the targets that the
        // /proc/self/fd entries point to.
        Path path = file.toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // An entry whose descriptor closes between listing and reading throws IOException,
                // and the catch skips it.
                if (Files.readSymbolicLink(fd.toPath()).equals(path))
                    return true;
            } catch (IOException closed) {
            }
        }
        return false;
    }

    @Test
    public void browseFoldersCrumbsBackAndGrid() throws Exception {
        // The settings are stored before start(), so the activity already has them when it builds
        // the list.
        SettingsUtils.setFont(RuntimeEnvironment.getApplication(), SettingsUtils.LARGE);
        SettingsUtils.setThumb(RuntimeEnvironment.getApplication(), SettingsUtils.SMALL);
        file("Docs/Sub/deep.txt", 1);
        file("Docs/song.mp3", 1);
        file("Docs/clip.mp4", 1);
        // Created empty only to get the folder and the file; ImageIO then writes a real 400 by 300
        // PNG over it.
        File pic = file("Docs/pic.png", 0);
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", pic);
        MainActivity activity = start();
        RecyclerView list = open(activity, "Internal storage", "Docs");
        RecyclerView path = activity.findViewById(R.id.pathView);

        // Folders come before files, and the files follow in ascending name order.
        shows(list, "Sub", "clip.mp4", "pic.png", "song.mp3");
        shows(path, "Internal storage", "Docs");
        assertEquals(R.drawable.ic_folder_48dp, icon(row(list, "Sub")));
        assertEquals(R.drawable.ic_audio_file, icon(row(list, "song.mp3")));
        assertEquals(R.drawable.ic_video_file, icon(row(list, "clip.mp4")));
        View picRow = row(list, "pic.png");
        waitFor(() -> icon(picRow) != R.drawable.ic_image_file);  // the image's own 150 px thumbnail
        // The 400 px wide source comes back 150 px wide, so the thumbnail is a scaled copy, not
        // the full image.
        assertEquals(150, ((BitmapDrawable) ((ImageView) picRow.findViewById(R.id.fileTypeImage)).getDrawable()).getBitmap().getWidth());
        // After decoding, the thumbnail loader must no longer hold the image file open.
        assertFalse(isOpen(pic));
        // The settings' sizes: large font (20 sp), small thumbnails.
        assertEquals(20f, ((TextView) picRow.findViewById(R.id.fileNameTextView)).getTextSize(), 0.01);
        // The small thumbnail setting sets the icon's layout width to the R.dimen.small size.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.small),
                picRow.findViewById(R.id.fileTypeImage).getLayoutParams().width);

        open(activity, "Sub");
        shows(list, "deep.txt");
        assertEquals(R.drawable.ic_file_48dp, icon(row(list, "deep.txt")));
        shows(path, "Internal storage", "Docs", "Sub");
        // Tapping a crumb jumps straight to that folder and drops the crumbs after it.
        row(path, "Docs").performClick();
        idle();
        shows(path, "Internal storage", "Docs");
        shows(list, "Sub", "clip.mp4", "pic.png", "song.mp3");

        // The grid keeps the folder and shows square cells; back to the list.
        View root = activity.getWindow().getDecorView();
        click(root, R.id.gridBtn);
        shows(list, "Sub", "clip.mp4", "pic.png", "song.mp3");
        // In the grid the icon view is a SquareImageView, which gives the cells their square
        // shape.
        assertTrue(row(list, "pic.png").findViewById(R.id.fileTypeImage) instanceof SquareImageView);
        click(root, R.id.listBtn);
        shows(list, "Sub", "clip.mp4", "pic.png", "song.mp3");
        assertFalse(row(list, "pic.png").findViewById(R.id.fileTypeImage) instanceof SquareImageView);

        // The back row goes up a folder, the system back up to the storage roots, then out.
        click(activity.getWindow().getDecorView(), R.id.backLayout);
        shows(list, "Docs");
        activity.onBackPressed();
        idle();
        // After the first system back the list holds the storage roots, and the path bar holds one
        // crumb with empty text.
        waitFor(() -> names(list, R.id.fileNameTextView).contains("Internal storage"));
        shows(path, "");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second back at the roots lets the activity finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVolumeAlikeAtTheTopIsARoot() throws Exception {
        // Made in the same order, so both list Music first.
        File volume = new File(storage().getParentFile(), "1111-2222");
        // A folder beside the primary storage, named like a volume id, gets the same Music folder
        // and a file of its own.
        assertTrue(new File(storage(), "Music").mkdirs() && new File(volume, "Music").mkdirs());
        file("a.txt", 1);
        assertTrue(new File(volume, "b.txt").createNewFile());
        RecyclerView list = start().findViewById(R.id.recyclerView);
        // row fails through waitFor's assertion if the volume never shows up as a root, so this
        // call is the whole check.
        row(list, "1111-2222");
    }

    /**
     * The counter text has the form "Selected - n".
     */
    static String selected(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.selectedText)).getText().toString();
    }

    @Test
    public void selectFilesFoldersAllAndByType() throws Exception {
        File one = file("Sel/one.txt", 1), two = file("Sel/two.txt", 1), folder = file("Sel/Box/x.txt", 1).getParentFile();
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = open(activity, "Internal storage", "Sel");
        shows(list, "Box", "one.txt", "two.txt");
        assertFalse(marked(activity, R.id.leftImage));

        // Tapping files selects them (again: unselects); a folder is selected by its check mark.
        row(list, "one.txt").performClick();
        row(list, "two.txt").performClick();
        click(row(list, "Box"), R.id.checkImageLayout);
        // Two files plus the folder make 3, and the left page marker then shows the check.
        assertEquals("Selected - 3", selected(activity));
        assertTrue(marked(activity, R.id.leftImage));
        row(list, "two.txt").performClick();
        assertEquals("Selected - 2", selected(activity));
        // The input keeps the order of selection: one.txt, then the Box folder, with two.txt taken
        // out.
        assertEquals(Arrays.asList(one, folder), activity.getOperation().getInput());
        shows(list, "Box", "one.txt", "two.txt");

        click(root, R.id.clearBtn);
        assertEquals("Selected - 0", selected(activity));
        assertFalse(marked(activity, R.id.leftImage));
        click(root, R.id.selectAllCheckBox);
        // Select all may finish after the click returns, so the count is awaited, not read at
        // once.
        waitFor(() -> selected(activity).equals("Selected - 3"));
        assertTrue(marked(activity, R.id.leftImage));

        // Files only: the selection is cleared, folders lose their check mark and select all skips them.
        click(root, R.id.settingsBtn);
        // The settings dialog's filter applies only once applyButton is pressed.
        click(dialog(), R.id.filesBtn);
        click(dialog(), R.id.applyButton);
        assertEquals("Selected - 0", selected(activity));
        shows(list, "Box", "one.txt", "two.txt");
        // In files-only mode the folder row hides its check image, so the folder can't be
        // selected.
        assertEquals(View.GONE, row(list, "Box").findViewById(R.id.checkImage).getVisibility());
        click(root, R.id.selectAllCheckBox);
        waitFor(() -> selected(activity).equals("Selected - 2"));
        assertEquals(Arrays.asList(one, two), activity.getOperation().getInput());

        // Folders only: tapping a file is refused.
        click(root, R.id.settingsBtn);
        click(dialog(), R.id.foldersBtn);
        click(dialog(), R.id.applyButton);
        row(list, "one.txt").performClick();
        // The tap is ignored, so the count stays 0.
        assertEquals("Selected - 0", selected(activity));
        click(root, R.id.selectAllCheckBox);
        waitFor(() -> selected(activity).equals("Selected - 1"));
        assertEquals(Arrays.asList(folder), activity.getOperation().getInput());
    }

    /**
     * Each click idles the main looper, so the list has been re-sorted once sortButton's click
     * returns.
     */
    static void sort(MainActivity activity, int by, int order) {
        click(activity.getWindow().getDecorView(), R.id.sortBtn);
        click(dialog(), by);
        click(dialog(), order);
        click(dialog(), R.id.sortButton);
    }

    @Test
    public void sortByNameDateSize() throws Exception {
        // Whole days in milliseconds keep the modification times far apart; sizes 300, 100 and 200
        // bytes give a distinct size order.
        long day = 86400000L;
        file("Sort/b.txt", 300).setLastModified(1000 * day);
        file("Sort/a10.txt", 100).setLastModified(3000 * day);
        file("Sort/a9.txt", 200).setLastModified(2000 * day);
        // Each folder's time is set after its file x is made, because creating x would change the
        // folder's own modification time.
        file("Sort/Set20/x", 1).getParentFile().setLastModified(100 * day);
        file("Sort/Set3/x", 1).getParentFile().setLastModified(200 * day);
        MainActivity activity = start();
        RecyclerView list = open(activity, "Internal storage", "Sort");
        // By name, ascending at first; numbers by value, folders first.
        shows(list, "Set3", "Set20", "a9.txt", "a10.txt", "b.txt");
        sort(activity, R.id.sizeRadioBtn, R.id.descRadioBtn);
        // By size, descending, the files go b (300), a9 (200), a10 (100), and the folders stay
        // first as Set3, Set20.
        shows(list, "Set3", "Set20", "b.txt", "a9.txt", "a10.txt");
        sort(activity, R.id.dateRadioBtn, R.id.ascRadioBtn);
        // By date, ascending, Set20 (day 100) comes before Set3 (day 200), and the files go b (day
        // 1000), a9 (2000), a10 (3000).
        shows(list, "Set20", "Set3", "b.txt", "a9.txt", "a10.txt");
        sort(activity, R.id.nameRadioBtn, R.id.descRadioBtn);
        // Name, descending, reverses the numeric order, so a10 comes before a9 because 10 > 9.
        shows(list, "Set20", "Set3", "b.txt", "a10.txt", "a9.txt");
        // The order holds for the next folder opened.
        open(activity, "Set3");
        click(activity.getWindow().getDecorView(), R.id.backLayout);
        shows(list, "Set20", "Set3", "b.txt", "a10.txt", "a9.txt");
        // Turned, the kept Input page sorts through a dialog of the new activity.
        Fragment input = fragment(activity, InputFragment.class);
        activity.recreate();
        idle();
        MainActivity turned = (MainActivity) input.getActivity();
        assertNotSame(activity, turned);
        sort(turned, R.id.sizeRadioBtn, R.id.ascRadioBtn);
        // The dialog belongs to the new activity, not to the one recreate destroyed.
        assertSame(turned, dialog().getOwnerActivity());
        list = turned.findViewById(R.id.recyclerView);
        // Size, ascending: a10 (100), a9 (200), b (300).
        shows(list, "Set20", "Set3", "a10.txt", "a9.txt", "b.txt");
    }

    /**
     * Mirrors the list's two steps: the comparator orders all the files, then the names are taken
     * from what sortFoldersFirst returns.
     */
    static List<String> sorted(Comparator<File> comparator, File... files) {
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, comparator);
        List<String> names = new ArrayList<>();
        for (File file : FileUtils.sortFoldersFirst(list))
            names.add(file.getName());
        return names;
    }

    @Test
    public void sortRules() throws Exception {
        // Names ignore case and compare digit runs by value, also at the end of a name.
        File[] names = {new File("x20"), new File("b"), new File("X3"), new File("a"), new File("x100"), new File("x3.txt")};
        // NameComparator(1) is ascending; X3 and x3.txt come before x20 and x100 because 3 < 20 <
        // 100 by value, not by character.
        assertEquals(Arrays.asList("a", "b", "X3", "x3.txt", "x20", "x100"), sorted(new FileUtils.NameComparator(1), names));
        Collections.reverse(Arrays.asList(names));
        // The same result from reversed input shows that the order of X3 and x3.txt doesn't come
        // from input order.
        assertEquals(Arrays.asList("a", "b", "X3", "x3.txt", "x20", "x100"), sorted(new FileUtils.NameComparator(1), names));
        // NameComparator(2) gives the exact reverse of the ascending order.
        assertEquals(Arrays.asList("x100", "x20", "x3.txt", "X3", "b", "a"), sorted(new FileUtils.NameComparator(2), names));

        // Size and date: 1 ascending, 2 descending. Folders go first, hidden files are left out.
        File big = file("R/big", 30), small = file("R/small", 10), dir = file("R/dir/x", 1).getParentFile();
        // At 20 bytes the hidden file would fall between big (30) and small (10) if it were kept.
        file("R/.hidden", 20);
        big.setLastModified(1000000000L);
        small.setLastModified(2000000000L);
        File[] all = new File(storage(), "R").listFiles();
        // Ascending size puts small (10) before big (30), and dir stays first in both orders.
        assertEquals(Arrays.asList("dir", "small", "big"), sorted(new FileUtils.SizeComparator(1), all));
        assertEquals(Arrays.asList("dir", "big", "small"), sorted(new FileUtils.SizeComparator(2), all));
        // Ascending date puts big (1000000000 ms) before small (2000000000 ms).
        assertEquals(Arrays.asList("dir", "big", "small"), sorted(new FileUtils.DateComparator(1), all));
        assertEquals(Arrays.asList("dir", "small", "big"), sorted(new FileUtils.DateComparator(2), all));
    }

    @Test
    public void selectionRules() throws Exception {
        File one = file("Sel/one.txt", 1), x = file("Sel/Box/x.txt", 1), y = file("Sel/Box/y.txt", 1);
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = open(activity, "Internal storage", "Sel");
        row(list, "one.txt").performClick();
        // The selection spans folders; select all, ticked off again, drops only this folder's items.
        open(activity, "Box");
        shows(list, "x.txt", "y.txt");
        // Select all in Box adds x.txt and y.txt to one.txt (3); ticking it off drops just those
        // two (1); ticking it again makes 3.
        click(root, R.id.selectAllCheckBox);
        waitFor(() -> selected(activity).equals("Selected - 3"));
        click(root, R.id.selectAllCheckBox);
        waitFor(() -> selected(activity).equals("Selected - 1"));
        click(root, R.id.selectAllCheckBox);
        waitFor(() -> selected(activity).equals("Selected - 3"));
        // Opening another folder unticks select all; the grid keeps the selection.
        click(root, R.id.backLayout);
        click(root, R.id.gridBtn);
        shows(list, "Box", "one.txt");
        // The input lists one.txt first, then x.txt and y.txt in the order select all added them.
        assertEquals("Selected - 3", selected(activity));
        assertEquals(Arrays.asList(one, x, y), activity.getOperation().getInput());
        click(root, R.id.selectAllCheckBox);
        // one.txt is already selected, so select all in Sel adds only Box: 3 + 1 = 4.
        waitFor(() -> selected(activity).equals("Selected - 4"));
        // Away from the Input page and back, its new view shows the same folder and count.
        page(activity, 4);
        // Page 1 is the Input page, so coming back to it must restore both the count and the open
        // folder.
        page(activity, 1);
        assertEquals("Selected - 4", selected(activity));
        shows(activity.findViewById(R.id.recyclerView), "Box", "one.txt");
    }
}
