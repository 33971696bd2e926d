/*
 * Checks the preview dialog opened from the Output page. Its rows pair each input path with its
 * new path or "No change", its cancel button closes it, and its confirm button runs the operation
 * just as Execute does. The second test shows that previewing with no rename step chosen is
 * refused with a toast, and the pager moves to the Operation page. It also shows that confirming a
 * rename over a file and a folder together raises a WarningDialog before anything is renamed.
 */
package com.garrovo.utils.fileorganizer;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.garrovo.utils.fileorganizer.browser.WarningDialog;
import com.garrovo.utils.fileorganizer.operation.OperationFragment;
import com.garrovo.utils.fileorganizer.output.OutputFragment;
import com.garrovo.utils.fileorganizer.preview.PreviewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import static com.garrovo.utils.fileorganizer.AppTestSupport.click;
import static com.garrovo.utils.fileorganizer.AppTestSupport.file;
import static com.garrovo.utils.fileorganizer.AppTestSupport.page;
import static com.garrovo.utils.fileorganizer.AppTestSupport.row;
import static com.garrovo.utils.fileorganizer.AppTestSupport.start;
import static com.garrovo.utils.fileorganizer.AppTestSupport.storage;
import static com.garrovo.utils.fileorganizer.AppTestSupport.toast;
import static com.garrovo.utils.fileorganizer.AppTestSupport.waitFor;
import static com.garrovo.utils.fileorganizer.OperationPageTest.select;
import static com.garrovo.utils.fileorganizer.OperationPageTest.type;
import static com.garrovo.utils.fileorganizer.AppTestSupport.shown;
import static com.garrovo.utils.fileorganizer.AppTestSupport.view;
import static com.garrovo.utils.fileorganizer.OutputPageTest.sorted;
import static com.garrovo.utils.fileorganizer.AppTestSupport.text;
import static com.garrovo.utils.fileorganizer.OutputPageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The preview of the chosen operation, and its confirm button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PreviewTest {

    /** Opens the preview from the Output page and waits for its rows. */
    static Dialog preview(View output, int rows) throws Exception {
        click(output, R.id.previewButton);
        Dialog preview = shown(PreviewDialog.class);
        ListView list = preview.findViewById(R.id.previewListView);
        // The list may have no adapter yet when the dialog shows, so both the adapter and the
        // laid-out row count are polled.
        waitFor(() -> list.getAdapter() != null && texts(list, R.id.fileNameTextView).size() == rows);
        return preview;
    }

    @Test
    public void showsNewPathsBesideInputsAndConfirmRunsIt() throws Exception {
        File r1 = file("pv/report1.txt", 1), r2 = file("pv/report2.txt", 1), notes = file("pv/notes.txt", 1);
        // No output folder is picked, so the contains-"report" group folder is expected inside pv
        // itself.
        File folder = r1.getParentFile(), group = new File(folder, "report");
        MainActivity a = start();
        select(a, "pv", "report1.txt", "report2.txt", "notes.txt");
        page(a, 2);
        View op = view(a, OperationFragment.class);
        click(op, R.id.groupBtn);
        click(op, R.id.nameBtn);
        click(op, R.id.containsBtn);
        type(op, R.id.nameEditText, "report");
        page(a, 3);
        View output = view(a, OutputFragment.class);
        click(output, R.id.keepOldFilesBtn);

        Dialog preview = preview(output, 3);
        ListView list = preview.findViewById(R.id.previewListView);
        assertEquals("Group by name", text(preview.getWindow().getDecorView(), R.id.operationTypeInfoText));
        assertEquals(Arrays.asList(r1.getPath(), r2.getPath(), notes.getPath()), texts(list, R.id.fileNameTextView));
        // notes.txt does not contain "report", so its row reads "No change" instead of a path.
        assertEquals(Arrays.asList(new File(group, "report1.txt").getPath(), new File(group, "report2.txt").getPath(),
                "No change"), texts(list, R.id.filePreviewNameTextView));

        // deleteButton is the dialog's confirm button: it closes the dialog and starts the run.
        click(preview, R.id.deleteButton);
        assertFalse(preview.isShowing());
        waitFor(() -> "Operation complete!".equals(toast()));
        assertEquals(Arrays.asList("report1.txt", "report2.txt"), sorted(group.list()));
        // The copy leaves all three originals beside the new report folder.
        assertEquals(Arrays.asList("notes.txt", "report", "report1.txt", "report2.txt"), sorted(folder.list()));
    }

    @Test
    public void refusedWithoutActionCancelledOrConfirmedThroughTheWarning() throws Exception {
        File a1 = file("mix/a.txt", 1), sub = new File(storage(), "mix/sub");
        sub.mkdirs();
        MainActivity a = start();
        select(a, "mix", "a.txt");
        // Ticking sub as well means the choice holds a file and a folder.
        row((RecyclerView) a.findViewById(R.id.recyclerView), "sub").findViewById(R.id.checkImageLayout).performClick();
        page(a, 3);
        View output = view(a, OutputFragment.class);
        click(output, R.id.deleteOldFilesBtn);

        // No rename step chosen yet: no preview, and the Operation page opens.
        click(output, R.id.previewButton);
        assertEquals("Action Not Selected.", toast());
        // Pager item 2 is the Operation page.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertNull(shown(PreviewDialog.class));

        View op = view(a, OperationFragment.class);
        click(op, R.id.suffixSwitch);
        type(op, R.id.suffixEditText, "_x");
        page(a, 3);
        Dialog preview = preview(output, 2);
        // In replace mode both new names stay in mix; the folder has no extension, so _x ends its
        // name.
        assertEquals(Arrays.asList(new File(sub.getParent(), "a_x.txt").getPath(), new File(sub.getParent(), "sub_x").getPath()),
                texts((ListView) preview.findViewById(R.id.previewListView), R.id.filePreviewNameTextView));
        click(preview, R.id.cancelButton);
        assertFalse(preview.isShowing());

        // Confirm runs as Execute does: a file and a folder together ask first, and nothing is renamed yet.
        preview = preview(output, 2);
        click(preview, R.id.deleteButton);
        assertFalse(preview.isShowing());
        // The WarningDialog shows instead of a run, and both originals still exist.
        assertTrue(shown(WarningDialog.class).isShowing());
        assertTrue(a1.exists() && sub.exists());
    }
}
