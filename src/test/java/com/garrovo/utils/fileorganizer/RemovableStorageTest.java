/*
 * Drives the app through a second storage volume, created beside the primary storage directory,
 * whose writes go through a document tree that the user grants from the system picker. One test
 * runs the stages in order: asking for the grant and storing it, making a folder, grouping a photo
 * by year into the volume, renaming and deleting there, and finally seeing a delete refused once
 * the grant is released. The stages share the activity, the list and the volume's files, so each
 * stage relies on the state the one before it left.
 */
package com.garrovo.utils.fileorganizer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.garrovo.utils.fileorganizer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A storage volume beside the primary one, reached through a granted document tree. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class RemovableStorageTest {
    /**
     * Directory name of the volume under the primary storage's parent. The same string followed by
     * a colon forms the root document id of the granted tree.
     */
    private static final String VOLUME = "1A2B-3C4D";

    @Test
    public void worksThroughTheGrantedTreeAndRefusesOnceItIsGone() throws Exception {
        // Because the volume sits beside the primary storage directory, the app lists it as a root
        // of its own.
        File volume = new File(storage().getParentFile(), VOLUME);
        File song = new File(volume, "song.mp3");
        volume.mkdirs();
        assertTrue(song.createNewFile());
        File photo = file("photo.jpg", 10);
        photo.setLastModified(1577880000000L); // 2020
        // Registers the external storage documents provider under its real authority, guarded by
        // MANAGE_DOCUMENTS, so the tree and document URIs built below resolve to it. The
        // class-level shadow is what lets its queries through.
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);

        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Opens the volume and checks that song.mp3 is listed before any grant exists.
        row(list, VOLUME).performClick();
        row(list, "song.mp3");

        // No grant yet: making a folder asks for one, and the tree picker answers.
        click(screen, R.id.addBtn);
        // Without a grant, confirming the new-folder dialog starts the tree picker and creates
        // nothing yet.
        click(dialog(), R.id.okButton);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The tree covers the volume root; its document id is the volume name followed by a colon.
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, VOLUME + ":");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        // The returned tree is saved under the volume's name, so later writes there find it.
        assertEquals(tree.toString(), SettingsUtils.getURI(activity, VOLUME));

        click(screen, R.id.addBtn);
        ((EditText) dialog().findViewById(R.id.folderNameText)).setText("Albums");
        // In the folder-name dialog, the view with id deleteButton is the one that confirms; the
        // folder then appears on disk through the granted tree.
        click(dialog(), R.id.deleteButton);
        assertTrue(new File(volume, "Albums").isDirectory());

        // A group operation by year copies the photo into the volume.
        activity.onBackPressed();
        // Backs out to the roots, then picks the photo from primary storage as the input.
        row(list, "Internal storage").performClick();
        row(list, "photo.jpg").performClick();
        page(activity, 2);
        click(screen, R.id.groupBtn);
        click(screen, R.id.dateBtn);
        click(screen, R.id.yearBtn);
        page(activity, 3);
        click(screen, R.id.pathButton);
        RecyclerView folders = dialog().findViewById(R.id.recyclerView);
        // The path dialog lists the volume as a root, and choosing it makes the volume the output
        // folder.
        row(folders, VOLUME).performClick();
        click(dialog(), R.id.saveButton);
        // Keeping old files means a copy, so the original must survive.
        click(screen, R.id.keepOldFilesBtn);
        click(screen, R.id.executeButton);
        // The year folder is made under the chosen output root, and the photo's 10 bytes are
        // copied into it.
        final File copied = new File(volume, "2020/photo.jpg");
        // The run finishes asynchronously, so the test waits for the completion toast before it
        // checks the disk.
        waitFor(() -> "Operation complete!".equals(toast()));
        assertTrue(copied.isFile());
        assertEquals(10, copied.length());
        assertTrue(photo.exists());

        // Rename and delete there, from a file's own actions.
        page(activity, 1);
        activity.onBackPressed();
        row(list, VOLUME).performClick();
        row(list, "song.mp3").performLongClick();
        click(dialog(), R.id.renameButton);
        ((EditText) dialog().findViewById(R.id.folderNameText)).setText("tune.mp3");
        // Rename reuses the name dialog, whose deleteButton confirms the new name; the rename
        // finishes asynchronously.
        click(dialog(), R.id.deleteButton);
        final File tune = new File(volume, "tune.mp3");
        waitFor(tune::exists);
        assertFalse(song.exists());
        row(list, "tune.mp3").performLongClick();
        click(dialog(), R.id.deleteButton);
        // The first click picks delete from the file's actions. The second lands on the dialog
        // shown next and confirms it.
        click(dialog(), R.id.deleteButton);
        waitFor(() -> "Files Deleted".equals(toast()));
        assertFalse(tune.exists());

        // With the grant gone the system refuses, and nothing changes.
        activity.getContentResolver().releasePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The photo copied into the year folder is now the target of a delete, with no grant left.
        row(list, "2020").performClick();
        row(list, "photo.jpg").performLongClick();
        click(dialog(), R.id.deleteButton);
        click(dialog(), R.id.deleteButton);
        // The provider refuses with a SecurityException, which the app reports in a toast, and the
        // file stays.
        waitFor(() -> toast().startsWith("Operation failed - Security Exception"));
        assertTrue(copied.exists());
    }
}
