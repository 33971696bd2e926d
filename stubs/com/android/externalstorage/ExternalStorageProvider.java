// Stand-in for the device's external-storage document provider (a part of the device, which the
// host here does not have): it serves each storage volume beside the primary one, a real folder
// named by its volume id (e.g. 1A2B-3C4D), as a document tree with ids like "1A2B-3C4D:rel/path".
// Only callers holding a persisted grant on the tree are served, as on a device. See README.md.
package com.android.externalstorage;

import android.content.UriPermission;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // This gives a cursor with no rows, while the device's provider lists a root for each
        // storage volume. Documents in this stub are reached only through their ids.
        return new MatrixCursor(new String[] {DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        addRow(cursor, documentId, fileFor(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File[] children = fileFor(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children)
                addRow(cursor, childId(parentDocumentId, child.getName()), child);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File file = new File(fileFor(parentDocumentId), displayName);
        try {
            boolean made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            if (!made)
                throw new FileNotFoundException("Can't create " + file);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return childId(parentDocumentId, displayName);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = fileFor(documentId);
        if (!file.renameTo(new File(file.getParentFile(), displayName)))
            throw new FileNotFoundException("Can't rename " + file);
        return documentId.substring(0, documentId.length() - file.getName().length()) + displayName;
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!delete(fileFor(documentId)))
            throw new FileNotFoundException("Can't delete " + documentId);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.equals(parentDocumentId)
                || documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                delete(child);
        }
        return file.delete();
    }

    private static String childId(String parentDocumentId, String name) {
        return parentDocumentId.endsWith(":") ? parentDocumentId + name : parentDocumentId + "/" + name;
    }

    /** The volume folder lies beside the primary storage, as /storage/1A2B-3C4D does on a device. */
    private File fileFor(String documentId) throws FileNotFoundException {
        checkGrant(documentId);
        int colon = documentId.indexOf(':');
        File volume = new File(Environment.getExternalStorageDirectory().getParentFile(),
                documentId.substring(0, colon));
        File file = new File(volume, documentId.substring(colon + 1));
        if (!volume.isDirectory() || !file.exists())
            throw new FileNotFoundException("Missing document " + documentId);
        return file;
    }

    private void checkGrant(String documentId) {
        for (UriPermission permission : getContext().getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission() && AUTHORITY.equals(permission.getUri().getAuthority())
                    && isChildDocument(DocumentsContract.getTreeDocumentId(permission.getUri()), documentId))
                return;
        }
        throw new SecurityException("No grant for " + documentId);
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        String mimeType = Document.MIME_TYPE_DIR;
        if (file.isFile()) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            mimeType = type != null ? type : "application/octet-stream";
        }
        int flags = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }
}
