package com.garrovo.utils.fileorganizer;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrovo.utils.fileorganizer.browser.FileUtils;
import com.garrovo.utils.fileorganizer.search.SearchDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import static com.garrovo.utils.fileorganizer.AppTestSupport.*;
import static com.garrovo.utils.fileorganizer.BrowseTest.*;
import static org.junit.Assert.*;

/** Search: from the Input page's search button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchTest {

    /** Opens the search dialog, searches for the text and returns the results list. */
    static RecyclerView search(MainActivity activity, String text, int results) throws Exception {
        click(activity.getWindow().getDecorView(), R.id.searchBtn);
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof SearchDialog) dialog = shown;
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.searchEditText)).setText(text);
        click(dialog, R.id.searchButton);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // The latest dialog is the "Searching.." progress, dismissed with the results.
        waitFor(() -> names(list, R.id.fileNameTextView).size() == results && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    @Test
    public void searchOpenAndAddResults() throws Exception {
        File one = file("Work/report1.txt", 1);
        file("Home/Old/REPORT2.txt", 1);
        file("Home/notes.txt", 1);
        file("Reports/a.txt", 1);
        // A second storage beside the primary one.
        File card = new File(storage().getParentFile(), "Card/report3.png");
        card.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", card);
        MainActivity activity = start();
        RecyclerView results = search(activity, "report", 4);
        assertEquals("Reports", names(results, R.id.fileNameTextView).get(0));
        assertEquals(new HashSet<>(Arrays.asList("Reports", "report1.txt", "REPORT2.txt", "report3.png")),
                new HashSet<>(names(results, R.id.fileNameTextView)));
        assertEquals(View.INVISIBLE, row(results, "Reports").findViewById(R.id.checkImage).getVisibility());
        View image = row(results, "report3.png");
        waitFor(() -> icon(image) != R.drawable.ic_image_file);  // its own thumbnail
        assertEquals(150, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.fileTypeImage)).getDrawable()).getBitmap().getWidth());

        // Tick two files and Add them to the selection.
        click(row(results, "report1.txt"), R.id.checkLayout);
        click(row(results, "report3.png"), R.id.checkLayout);
        click(results.getRootView(), R.id.addButton);
        assertFalse(results.isShown());
        assertEquals("Selected - 2", selected(activity));
        assertTrue(marked(activity, R.id.leftImage));
        assertEquals(new HashSet<>(Arrays.asList(one, card)), new HashSet<>(activity.getOperation().getInput()));

        // Added again, a file counts once.
        results = search(activity, "report1", 1);
        click(row(results, "report1.txt"), R.id.checkLayout);
        click(results.getRootView(), R.id.addButton);
        assertEquals("Selected - 2", selected(activity));

        // Tapping a result opens its folder; a tap while the reopened dialog renews its rows does nothing.
        results = search(activity, "report2", 1);
        View stale = row(results, "REPORT2.txt");
        click(results.getRootView(), R.id.cancelButton);
        activity.findViewById(R.id.searchBtn).performClick();
        stale.performClick();
        idle();
        assertTrue(results.isShown());
        row(results, "REPORT2.txt").performClick();
        idle();
        assertFalse(results.isShown());
        shows(activity.findViewById(R.id.pathView), "Internal storage", "Home", "Old");
        shows(activity.findViewById(R.id.recyclerView), "REPORT2.txt");

        // An empty query gives no results.
        search(activity, "", 0);
    }

    @Test
    public void searchRules() throws Exception {
        // Roots whose own name matches count, hidden files are found, an empty query finds nothing.
        File hidden = file("Tmp/.Cache", 1);
        FileUtils.reloadStorages();
        assertEquals(Arrays.asList(storage()), FileUtils.search(storage().getName()));
        assertEquals(Arrays.asList(hidden), FileUtils.search(".CACHE"));
        assertTrue(FileUtils.search("").isEmpty());
    }
}
