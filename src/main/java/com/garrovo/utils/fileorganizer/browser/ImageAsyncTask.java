/*
 * Decodes a downsampled thumbnail of an image file off the main thread and stores it in the shared
 * LruCache under the file's absolute path. The thumbnail is set on the row only if the row still
 * carries the same key. The static taskCount rises in the constructor and falls in onPostExecute,
 * and FilesAdapter reads it to cap pending tasks.
 */
package com.garrovo.utils.fileorganizer.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageAsyncTask extends AsyncTask<Object, Integer, Bitmap> {

    private FilesAdapter.ViewHolder holder;
    private LruCache<String, Bitmap> memoryCache;
    private String key;
    public static int taskCount = 0;

    /**
     * Serves both as the minimum side length for downsampling and as the final square size of the
     * thumbnail.
     */
    public static final int THUMB_SIZE = 150;

    public ImageAsyncTask(FilesAdapter.ViewHolder holder, LruCache<String, Bitmap> lruCache, String key) {
        this.holder = holder;
        this.memoryCache = lruCache;
        this.key = key;
        taskCount++;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        // Only the first parameter is read.
        File file = (File) params[0];
        if (file != null && file.getAbsolutePath() != null) {
            Bitmap bitmap = decodeFile(file); // Load a thumbnail of the image
            // extractThumbnail crops the center to 150x150, so a 250x187 decode becomes 150x150; a
            // null decode stays null.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE, THUMB_SIZE);
            if (bitmap == null) {
                return null;
            }
            // The first bitmap stored for a path wins.
            if (memoryCache.get(file.getAbsolutePath()) == null) { // Check if the bitmap is already in the cache
                memoryCache.put(file.getAbsolutePath(), bitmap);
            }
            return bitmap;
        } else {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (key.equals(holder.key)) { // Show the image only if the holder is not changed. This way we avoid wrong images
            if (bitmap != null) {
                holder.fileTypeImage.setImageBitmap(bitmap);
            }
        }
        // Decremented whether or not the bitmap was shown.
        taskCount--;
    }

    private Bitmap decodeFile(File file) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions. An unreadable image leaves them at -1, so
            // the loop stops at scale 1 and the second decode returns null.
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            // Halves the size while both sides stay at least 150 after halving. A 4000x3000 image
            // gives scale 16, decoded as 250x187.
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / scale / 2 < THUMB_SIZE ||
                        height_tmp / scale / 2 < THUMB_SIZE) {
                    break;
                }
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
