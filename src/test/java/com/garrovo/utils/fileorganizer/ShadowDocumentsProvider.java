package com.garrovo.utils.fileorganizer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentProvider;

/**
 * The host's part: a device hands a ContentResolver query to a DocumentsProvider in its Bundle
 * form; Robolectric hands on the older form, which DocumentsProvider refuses. This passes it on.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider extends ShadowContentProvider {
    @RealObject
    private DocumentsProvider provider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                           String sortOrder) {
        return provider.query(uri, projection, (Bundle) null, null);
    }
}
