/*
 * Runs group and rename operations end to end through the pages: input selection, operation
 * choice, output folder with the copy or move option, then Execute. Each test builds files under
 * the test storage, starts the activity and drives it with helpers that switch the pager before
 * they touch a fragment's views. Refusals are checked by their toast and by the page the app jumps
 * to. Successful runs are checked by the files on disk and by the pages being cleared afterwards.
 */
package com.garrovo.utils.fileorganizer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garrovo.utils.fileorganizer.browser.WarningDialog;
import com.garrovo.utils.fileorganizer.input.InputFragment;
import com.garrovo.utils.fileorganizer.operation.OperationFragment;
import com.garrovo.utils.fileorganizer.output.OutputFragment;
import com.garrovo.utils.fileorganizer.output.PathDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.GregorianCalendar;

import static com.garrovo.utils.fileorganizer.AppTestSupport.click;
import static com.garrovo.utils.fileorganizer.AppTestSupport.dialog;
import static com.garrovo.utils.fileorganizer.AppTestSupport.file;
import static com.garrovo.utils.fileorganizer.AppTestSupport.open;
import static com.garrovo.utils.fileorganizer.AppTestSupport.page;
import static com.garrovo.utils.fileorganizer.AppTestSupport.row;
import static com.garrovo.utils.fileorganizer.AppTestSupport.start;
import static com.garrovo.utils.fileorganizer.AppTestSupport.storage;
import static com.garrovo.utils.fileorganizer.AppTestSupport.text;
import static com.garrovo.utils.fileorganizer.AppTestSupport.view;
import static com.garrovo.utils.fileorganizer.AppTestSupport.toast;
import static com.garrovo.utils.fileorganizer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A group or rename run from the Execute button, and the checks before a run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class RunOperationTest {

    /**
     * Each test sets this before any helper runs, and every helper reads it.
     */
    private MainActivity activity;

    /**
     * The helpers use index 1 for Input, 2 for Operation and 3 for Output.
     */
    private int current() {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    /** Execute on the Output page; returns the page that the app then shows. */
    private int execute(String toast) {
        // The page is switched first so that the Output fragment's view is reachable.
        page(activity, 3);
        click(view(activity, OutputFragment.class), R.id.executeButton);
        // This reads only the latest toast, so it suits checks that answer synchronously on the
        // click.
        assertEquals(toast, toast());
        // It is read after the click, so it reflects any page change the refusal caused.
        return current();
    }

    private RecyclerView inputList() {
        page(activity, 1);
        // The list comes from the Input fragment's own view, since other pages and dialogs hold
        // lists with the same id.
        return view(activity, InputFragment.class).findViewById(R.id.recyclerView);
    }

    private void choose(int id) {
        page(activity, 2);
        // Each call goes back to page 2, so several choices can be chained even if a step changed
        // the page.
        click(view(activity, OperationFragment.class), id);
    }

    /** Output page: the folder through the PathDialog, then copy or move/replace. */
    private void output(String folder, int keepButton) throws Exception {
        page(activity, 3);
        click(view(activity, OutputFragment.class), R.id.pathButton);
        Dialog paths = dialog();
        assertTrue(paths instanceof PathDialog);
        // open walks the dialog's list from the Internal storage root down into the folder.
        open((RecyclerView) paths.findViewById(R.id.recyclerView), "Internal storage", folder);
        click(paths, R.id.saveButton);
        // Save must close the dialog before the copy or move option is chosen on the page beneath
        // it.
        assertFalse(paths.isShowing());
        click(view(activity, OutputFragment.class), keepButton);
    }

    private void waitForToast(String text) throws Exception {
        // showedToast matches any toast shown so far, so a later toast cannot hide the one
        // awaited.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void groupByExtensionMovesFilesIntoFoldersAfterTheChecks() throws Exception {
        // The sizes differ (10, 20, 30), so a file's length shows which original landed where.
        File a = file("grp/a.txt", 10), b = file("grp/b.jpg", 20), c = file("grp/c.txt", 30);
        new File(storage(), "out").mkdirs();
        activity = start();

        // Nothing chosen: back to the Input page.
        assertEquals(1, execute("No Input Files"));

        RecyclerView list = inputList();
        open(list, "Internal storage", "grp");
        for (String name : new String[]{"a.txt", "b.jpg", "c.txt"})
            row(list, name).performClick();
        // Three row taps on files give three selected.
        assertEquals("Selected - 3", text(view(activity, InputFragment.class), R.id.selectedText));

        // No action yet: to the Operation page. Then group by every extension.
        assertEquals(2, execute("Action Not Selected."));
        // Each click narrows the choice on the Operation page: group, then by extension, then all
        // extensions.
        choose(R.id.groupBtn);
        choose(R.id.extensionBtn);
        choose(R.id.allExtensionsBtn);

        // The output folder defaults to the input's folder; copy or move is still missing.
        waitFor(() -> new File(storage(), "grp").getPath().equals(text(view(activity, OutputFragment.class), R.id.filePathTextView)));
        // With input, action and folder set, the missing copy or move choice keeps the app on
        // Output, page 3.
        assertEquals(3, execute("Copy or replace files option not selected"));

        // deleteOldFilesBtn selects a move, so the originals must be gone after the run.
        output("out", R.id.deleteOldFilesBtn);
        // The info text updates asynchronously once a move is chosen.
        waitFor(() -> text(view(activity, OutputFragment.class), R.id.outputInfoText).contains("moved"));
        assertEquals(new File(storage(), "out").getPath(), text(view(activity, OutputFragment.class), R.id.filePathTextView));
        // Returns to the Output page before the real run.
        page(activity, 3);
        click(view(activity, OutputFragment.class), R.id.executeButton);
        waitForToast("Operation complete!");
        // The last ProgressDialog shown belongs to the run. Its maximum equals the number of
        // inputs, 3, and it reached 3 before it was dismissed.
        ProgressDialog progress = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof ProgressDialog) progress = (ProgressDialog) shown;
        assertFalse(progress.isShowing());
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());

        // One folder is made per extension: txt holds a and c, and jpg holds b with its 20 bytes,
        // so out has exactly 2 entries.
        File out = new File(storage(), "out");
        assertTrue(new File(out, "txt/a.txt").isFile());
        assertTrue(new File(out, "txt/c.txt").isFile());
        assertEquals(20, new File(out, "jpg/b.jpg").length());
        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(2, out.list().length);

        // The pages are cleared and the Input page shows.
        waitFor(() -> "Not Selected".equals(text(view(activity, OutputFragment.class), R.id.filePathTextView)));
        // After success the pager returns to Input and the operation's input list is emptied.
        assertEquals(1, current());
        assertEquals("Selected - 0", text(view(activity, InputFragment.class), R.id.selectedText));
        assertTrue(activity.getOperation().getInput().isEmpty());
    }

    @Test
    public void renameCopiesWithNewNameAndTurnsIndexingOn() throws Exception {
        // x has 5 bytes and y has 6, so a copy's length shows its source.
        File x = file("ren/x.txt", 5), y = file("ren/y.txt", 6);
        new File(storage(), "copies").mkdirs();
        activity = start();

        RecyclerView list = inputList();
        open(list, "Internal storage", "ren");
        // y is picked before x, so y becomes photo1 and x photo2; lengths 6 and 5 confirm that
        // order.
        row(list, "y.txt").performClick();
        row(list, "x.txt").performClick();

        choose(R.id.renameBtn);
        // Turns on the replacement name, whose text is set on the next line.
        choose(R.id.changeNameSwitch);
        ((EditText) view(activity, OperationFragment.class).findViewById(R.id.newNameText)).setText("photo");
        // Keep old files makes this a copy, so both originals must remain.
        output("copies", R.id.keepOldFilesBtn);
        click(view(activity, OutputFragment.class), R.id.executeButton);
        waitForToast("Operation complete!");

        // Giving two files one new name makes the app announce auto-indexing, which is what
        // appends 1 and 2.
        assertTrue(ShadowToast.showedToast("Enabling auto-indexing.."));
        // Numbered in the order of selection; the originals stay.
        File copies = new File(storage(), "copies");
        assertEquals(6, new File(copies, "photo1.txt").length());
        assertEquals(5, new File(copies, "photo2.txt").length());
        assertEquals(2, copies.list().length);
        assertTrue(x.isFile() && y.isFile());

        // Cleared after the run, copy can be chosen again.
        waitFor(() -> "Not Selected".equals(text(view(activity, OutputFragment.class), R.id.filePathTextView)));
        // After the reset, the copy radio must still be selectable and stay checked.
        page(activity, 3);
        click(view(activity, OutputFragment.class), R.id.keepOldFilesBtn);
        assertTrue(((RadioButton) view(activity, OutputFragment.class).findViewById(R.id.keepOldFilesBtn)).isChecked());
    }

    @Test
    public void renameInPlaceWithFilesAndFolderAsksFirst() throws Exception {
        File doc = file("work/doc.txt", 4);
        File folder = new File(storage(), "work/box");
        folder.mkdirs();
        activity = start();

        RecyclerView list = inputList();
        open(list, "Internal storage", "work");
        row(list, "doc.txt").performClick();
        // A plain row click on a folder opens it, so its check area is clicked to select it.
        row(list, "box").findViewById(R.id.checkImageLayout).performClick();

        choose(R.id.renameBtn);
        // A prefix is added to each name, which makes this a rename within the same folder.
        choose(R.id.prefixSwitch);
        ((EditText) view(activity, OperationFragment.class).findViewById(R.id.prefixEditText)).setText("new_");

        // Copy refuses folders in a rename.
        output("work", R.id.keepOldFilesBtn);
        // A copy is refused when a folder is in a rename's input, and the app stays on Output.
        assertEquals(3, execute("Copy Files not allowed for folders!\nPlease deselect all folders or select 'Replace files' option."));

        // Move or replace passes that check. The run then waits on a WarningDialog, and doc is
        // untouched until Confirm.
        click(view(activity, OutputFragment.class), R.id.deleteOldFilesBtn);
        click(view(activity, OutputFragment.class), R.id.executeButton);
        Dialog warning = dialog();
        assertTrue(warning instanceof WarningDialog && warning.isShowing());
        assertTrue(doc.exists());
        click(warning, R.id.confirmButton);
        waitForToast("Operation complete!");

        // The prefix applies to the file and the folder alike, so work then holds only the two
        // renamed entries.
        File work = new File(storage(), "work");
        assertTrue(new File(work, "new_doc.txt").isFile());
        assertTrue(new File(work, "new_box").isDirectory());
        assertEquals(2, work.list().length);
    }

    @Test
    public void groupRefusesFoldersAndAMissingOutput() throws Exception {
        File a = file("mix/a.txt", 1);
        // GregorianCalendar months count from 0, so this is the first day of January 2021.
        a.setLastModified(new GregorianCalendar(2021, 0, 1).getTimeInMillis());
        // A plain file named 2021 sits where the year folder for a.txt would have to go.
        file("mix/2021", 0);
        new File(storage(), "mix/sub").mkdirs();
        activity = start();

        // The action is chosen before any input exists.
        choose(R.id.groupBtn);
        choose(R.id.dateBtn);
        choose(R.id.yearBtn);

        RecyclerView list = inputList();
        open(list, "Internal storage", "mix");
        row(list, "a.txt").performClick();
        // The Output page has not yet seen this input, so no folder is chosen for it.
        activity.executeOperation(false);
        // The check answers synchronously, so the latest toast is its reply.
        assertEquals("Output Path Not Selected", toast());
        assertEquals(3, current());

        list = inputList();
        // Adds the subfolder to the input alongside a.txt.
        row(list, "sub").findViewById(R.id.checkImageLayout).performClick();
        output("mix", R.id.keepOldFilesBtn);
        // Group refuses folders, and mix still holds its three entries: a.txt, 2021 and sub.
        execute("Group operation not allowed for folders!\nPlease deselect all folders and retry.");
        assertEquals(3, new File(storage(), "mix").list().length);

        // A plain file in the way of the year folder fails the run; the choice stays for a retry.
        row(inputList(), "sub").findViewById(R.id.checkImageLayout).performClick();
        page(activity, 3);
        click(view(activity, OutputFragment.class), R.id.executeButton);
        // The run fails on meeting a file where the year folder must be made, and a.txt and that
        // file stay as they were.
        waitForToast("Operation failed");
        assertTrue(a.exists() && new File(storage(), "mix/2021").isFile());
        // A failed run keeps the page and the selection for a retry, unlike a successful one,
        // which clears them.
        assertEquals(3, current());
        page(activity, 1);
        assertEquals("Selected - 1", text(view(activity, InputFragment.class), R.id.selectedText));
    }
}
