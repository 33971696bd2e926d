/*
 * Drives the Input page's add-folder and delete buttons and the action dialog a file row opens, on
 * a long click or through its more image. Each step is checked against both the toast shown and
 * the real folder contents on disk. confirm fills the name field and presses the deleteButton id,
 * which the add-folder and rename dialogs use as their confirm button. names sorts File.list's
 * result, since that call promises no order.
 */
package com.garrovo.utils.fileorganizer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovo.utils.fileorganizer.browser.DeleteDialog;
import com.garrovo.utils.fileorganizer.browser.FileActionDialog;
import com.garrovo.utils.fileorganizer.browser.RenameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.garrovo.utils.fileorganizer.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A new folder, deleting the selection, and a file's own rename and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class FileActionsTest {

    private static void confirm(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.folderNameText)).setText(name);
        click(dialog, R.id.deleteButton);
    }

    private static String[] names(File folder) {
        String[] names = folder.list();
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void newFolderGoesIntoTheCurrentFolderAndBadNamesAreRefused() throws Exception {
        File docs = file("docs/a.txt", 1).getParentFile();
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();

        // On the storage roots there is no folder to add to.
        click(root, R.id.addBtn);
        assertEquals("Please select internal or external storage.", toast());

        RecyclerView list = open(activity, "Internal storage", "docs");
        click(root, R.id.addBtn);
        Dialog add = dialog();
        // The empty name and a name that clashes with the existing a.txt each show a toast and
        // keep the dialog open.
        confirm(add, "");
        assertEquals("Folder name can't be empty", toast());
        confirm(add, "a.txt");
        assertEquals("Folder already exists", toast());
        assertTrue(add.isShowing());
        // A name the file system can't make (its parent is missing) closes with an error.
        confirm(add, "none/Photos");
        assertEquals("Error - Can't create folder.", toast());
        // Unlike the two refused names, a failed create closes the dialog.
        assertFalse(add.isShowing());

        click(root, R.id.addBtn);
        add = dialog();
        confirm(add, "Photos");
        assertFalse(add.isShowing());
        assertTrue(new File(docs, "Photos").isDirectory());
        // In String order an uppercase P sorts before a lowercase a.
        assertArrayEquals(new String[]{"Photos", "a.txt"}, names(docs));
        // row waits until the list also shows the new folder.
        row(list, "Photos");
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndFolders() throws Exception {
        File work = file("work/a.txt", 10).getParentFile();
        file("work/b.txt", 10);
        file("work/keep.txt", 10);
        file("work/sub/inner/c.txt", 10);
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = open(activity, "Internal storage", "work");

        // Nothing selected: no dialog.
        Dialog before = dialog();
        click(root, R.id.deleteBtn);
        assertSame(before, dialog());

        row(list, "a.txt").performClick();
        row(list, "b.txt").performClick();
        // Unlike the click helper, performClick doesn't idle the looper, so idle runs explicitly
        // before the counter is read.
        row(list, "sub").findViewById(R.id.checkImageLayout).performClick();
        idle();
        TextView selected = activity.findViewById(R.id.selectedText);
        assertEquals("Selected - 3", selected.getText().toString());

        // Cancel keeps everything.
        click(root, R.id.deleteBtn);
        Dialog delete = dialog();
        assertTrue(delete instanceof DeleteDialog);
        // The folder counts as one item, although it holds a file two levels down.
        assertEquals("Delete 3 files?", ((TextView) delete.findViewById(R.id.deleteTitle)).getText().toString());
        click(delete, R.id.cancelButton);
        // Cancel leaves all four entries: a.txt, b.txt, keep.txt and sub.
        assertEquals(4, work.list().length);

        click(root, R.id.deleteBtn);
        click(dialog(), R.id.deleteButton);
        // Confirming shows a ProgressDialog whose max is the count of selected items, 3 here.
        ProgressDialog progress = (ProgressDialog) dialog();
        waitFor(() -> "Files Deleted".equals(toast()));
        assertFalse(progress.isShowing());
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());
        // sub went too, together with its nested inner folder and c.txt.
        assertArrayEquals(new String[]{"keep.txt"}, work.list());
        assertEquals("Selected - 0", selected.getText().toString());
        // The list updates itself to the one remaining file.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aFilesOwnActionsRenameAndDeleteIt() throws Exception {
        File work = file("work/a.txt", 10).getParentFile();
        file("work/b.txt", 10);
        MainActivity activity = start();
        RecyclerView list = open(activity, "Internal storage", "work");

        // Long click: rename, refusing an empty and a clashing name.
        assertTrue(row(list, "a.txt").performLongClick());
        Dialog actions = dialog();
        assertTrue(actions instanceof FileActionDialog);
        assertEquals("a.txt", ((TextView) actions.findViewById(R.id.fileNameText)).getText().toString());
        click(actions, R.id.renameButton);
        Dialog rename = dialog();
        assertTrue(rename instanceof RenameDialog);
        // The rename field starts filled with the current name.
        assertEquals("a.txt", ((EditText) rename.findViewById(R.id.folderNameText)).getText().toString());
        confirm(rename, "");
        // The toasts are awaited because they may appear after the click returns.
        waitFor(() -> "Name can't be empty".equals(toast()));
        confirm(rename, "b.txt");
        waitFor(() -> "File already exists".equals(toast()));
        assertTrue(rename.isShowing());

        confirm(rename, "c.txt");
        waitFor(() -> !rename.isShowing());
        // A successful rename also closes the action dialog beneath, through onRename.
        assertFalse(actions.isShowing());
        assertArrayEquals(new String[]{"b.txt", "c.txt"}, names(work));
        row(list, "c.txt");

        // The "more" button: a rename in case only goes through a temporary name.
        row(list, "c.txt").findViewById(R.id.moreImage).performClick();
        idle();
        click(dialog(), R.id.renameButton);
        Dialog caseOnly = dialog();
        confirm(caseOnly, "C.txt");
        waitFor(() -> !caseOnly.isShowing());
        // Only C.txt remains; it sorts before b.txt because uppercase letters come first in String
        // order.
        assertArrayEquals(new String[]{"C.txt", "b.txt"}, names(work));

        // Delete, through the count dialog.
        row(list, "C.txt").performLongClick();
        idle();
        click(dialog(), R.id.deleteButton);
        Dialog delete = dialog();
        assertTrue(delete instanceof DeleteDialog);
        // With a single file the title uses the singular "file".
        assertEquals("Delete 1 file?", ((TextView) delete.findViewById(R.id.deleteTitle)).getText().toString());
        click(delete, R.id.deleteButton);
        waitFor(() -> "Files Deleted".equals(toast()));
        assertArrayEquals(new String[]{"b.txt"}, work.list());
    }
}
