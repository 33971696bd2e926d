/*
 * Drives the Output page through MainActivity under Robolectric. Files are made in storage, chosen
 * on the Input page with select, and given an operation on the Operation page; page 3 is then read
 * and clicked. The first test follows a rename with auto indexing through the folder picker, size
 * sorting, row removal and execution, and checks that a removed row also leaves the Input page's
 * count. The second checks that labels, summary text and the folder button's enabled state follow
 * the chosen operation and keep mode, and that removing the last row empties the operation's
 * input.
 */
package com.garrovo.utils.fileorganizer;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.input.InputFragment;
import com.garrovo.utils.fileorganizer.operation.OperationFragment;
import com.garrovo.utils.fileorganizer.output.OutputFragment;
import com.garrovo.utils.fileorganizer.output.PathDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.garrovo.utils.fileorganizer.AppTestSupport.click;
import static com.garrovo.utils.fileorganizer.AppTestSupport.dialog;
import static com.garrovo.utils.fileorganizer.AppTestSupport.file;
import static com.garrovo.utils.fileorganizer.AppTestSupport.page;
import static com.garrovo.utils.fileorganizer.AppTestSupport.row;
import static com.garrovo.utils.fileorganizer.AppTestSupport.start;
import static com.garrovo.utils.fileorganizer.AppTestSupport.storage;
import static com.garrovo.utils.fileorganizer.AppTestSupport.toast;
import static com.garrovo.utils.fileorganizer.AppTestSupport.waitFor;
import static com.garrovo.utils.fileorganizer.AppTestSupport.marked;
import static com.garrovo.utils.fileorganizer.OperationPageTest.select;
import static com.garrovo.utils.fileorganizer.OperationPageTest.type;
import static com.garrovo.utils.fileorganizer.AppTestSupport.text;
import static com.garrovo.utils.fileorganizer.AppTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Output page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OutputPageTest {

    /** The rows of a list as laid out on screen, each its views' texts with the given id. */
    static List<String> texts(ListView list, int id) {
        // A ListView creates row views only during layout, so the list is measured and laid out
        // here at a fixed 2000 px height; only rows that fit become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    @Test
    public void chosenFilesSortedRemovedAndCopiedToPickedFolder() throws Exception {
        file("in/a.txt", 300);
        file("in/b.txt", 100);
        file("in/c.txt", 200);
        File out = new File(storage(), "out");
        out.mkdirs();
        MainActivity a = start();
        select(a, "in", "a.txt", "b.txt", "c.txt");
        page(a, 2);
        View op = view(a, OperationFragment.class);
        // Indexing with separator "_" at the start position numbers each name at its front, as
        // 1_c.txt later shows.
        click(op, R.id.indexSwitch);
        type(op, R.id.separatorText, "_");
        click(op, R.id.startRadioBtn);

        page(a, 3);
        View page = view(a, OutputFragment.class);
        ListView list = page.findViewById(R.id.previewListView);
        waitFor(() -> text(page, R.id.operationTypeInfoText).matches("Rename +• auto indexing"));
        // Rows start in selection order, and before any output folder is picked the path shows the
        // input folder.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), texts(list, R.id.fileNameTextView));
        assertEquals(new File(storage(), "in").getPath(), text(page, R.id.filePathTextView));
        // rightImage stays unmarked until a keep or delete choice is made on this page.
        assertFalse(marked(a, R.id.rightImage));

        click(page, R.id.keepOldFilesBtn);
        waitFor(() -> marked(a, R.id.rightImage));
        assertEquals("The selected files will be copied, renamed and placed into the selected output folder.",
                text(page, R.id.outputInfoText));

        // The folder picker: saving with no folder open is refused, then a folder is picked.
        click(page, R.id.pathButton);
        Dialog picker = dialog();
        assertTrue(picker instanceof PathDialog);
        click(picker, R.id.saveButton);
        assertEquals("Please choose file path.", toast());
        assertTrue(picker.isShowing());
        RecyclerView folders = picker.findViewById(R.id.recyclerView);
        // Opening Internal storage and then out leaves out as the open folder that save takes.
        row(folders, "Internal storage").performClick();
        row(folders, "out").performClick();
        click(picker, R.id.saveButton);
        assertFalse(picker.isShowing());
        assertEquals(out.getPath(), text(page, R.id.filePathTextView));

        // Sort by size, largest first, then remove the first row.
        click(page, R.id.sortBtn);
        click(dialog(), R.id.sizeRadioBtn);
        click(dialog(), R.id.descRadioBtn);
        click(dialog(), R.id.sortButton);
        // Sizes 300, 200 and 100 put a, c and b in that order.
        assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), texts(list, R.id.fileNameTextView));
        // A row's delete button removes that file from the chosen input, which the Input page's
        // count of 2 then shows.
        list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("c.txt", "b.txt"), texts(list, R.id.fileNameTextView));
        page(a, 1);
        assertEquals("Selected - 2", text(view(a, InputFragment.class), R.id.selectedText));
        page(a, 3);
        // The page is looked up again after switching, and its list is polled until it shows the
        // same two rows.
        View again = view(a, OutputFragment.class);
        ListView shown = again.findViewById(R.id.previewListView);
        waitFor(() -> texts(shown, R.id.fileNameTextView).equals(Arrays.asList("c.txt", "b.txt")));

        click(again, R.id.executeButton);
        waitFor(() -> "Operation complete!".equals(toast()));
        // Numbering follows the order left after sorting and removal, c first, and the copy leaves
        // all three originals in place.
        assertEquals(Arrays.asList("1_c.txt", "2_b.txt"), sorted(out.list()));
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), sorted(new File(storage(), "in").list()));
    }

    @Test
    public void choicesAndSummaryFollowTheOperationType() throws Exception {
        file("g/a.txt", 5);
        MainActivity a = start();
        select(a, "g", "a.txt");
        page(a, 2);
        View op = view(a, OperationFragment.class);
        click(op, R.id.groupBtn);
        click(op, R.id.dateBtn);
        // Group by date with the year value, then Move on the Output page.
        click(op, R.id.yearBtn);
        page(a, 3);
        View page = view(a, OutputFragment.class);
        click(page, R.id.deleteOldFilesBtn);
        waitFor(() -> marked(a, R.id.rightImage));
        assertEquals("Group by date", text(page, R.id.operationTypeInfoText));
        assertEquals("Copy files", text(page, R.id.keepOldFilesBtn));
        assertEquals("Move files", text(page, R.id.deleteOldFilesBtn));
        assertEquals("The selected files will be moved into the proper folders.", text(page, R.id.outputInfoText));
        // Moving into groups still takes an output folder, so the path button stays enabled.
        assertTrue(page.findViewById(R.id.pathButton).isEnabled());

        // Renaming in place (replace) takes no output folder.
        page(a, 2);
        click(op, R.id.renameBtn);
        click(op, R.id.prefixSwitch);
        type(op, R.id.prefixEditText, "p");
        click(op, R.id.suffixSwitch);
        type(op, R.id.suffixEditText, "s");
        page(a, 3);
        waitFor(() -> text(page, R.id.operationTypeInfoText).matches("Rename +• prefix • suffix"));
        assertEquals("Replace files", text(page, R.id.deleteOldFilesBtn));
        assertEquals("The selected files will be renamed.", text(page, R.id.outputInfoText));
        // In replace mode the new names stay beside the originals, so the path button is disabled.
        assertFalse(page.findViewById(R.id.pathButton).isEnabled());

        // Removing the last chosen file leaves no output folder.
        ListView list = page.findViewById(R.id.previewListView);
        assertEquals(Arrays.asList("a.txt"), texts(list, R.id.fileNameTextView));
        list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        AppTestSupport.idle();
        assertEquals(0, list.getAdapter().getCount());
        // With no input left, the path falls back to the "Not Selected" text.
        assertEquals("Not Selected", text(page, R.id.filePathTextView));
        assertTrue(a.getOperation().getInput().isEmpty());
    }

    /**
     * Sorts the array in place, so the results of File.list, whose order is not fixed, compare
     * reliably.
     */
    static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
