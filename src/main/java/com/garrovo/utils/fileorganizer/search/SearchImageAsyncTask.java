/*
 * Decodes a downsampled bitmap from an image file on a background thread, crops it to a 150 by 150
 * thumbnail, stores it in the shared LRU cache by absolute path and then shows it in a
 * SearchDialog row. The holder's key is checked after decoding, so a row that has since been
 * rebound to another file keeps its own image.
 */
package com.garrovo.utils.fileorganizer.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SearchImageAsyncTask extends AsyncTask<Object, Integer, Bitmap> {
	private SearchDialog.SearchAdapter.ViewHolder holder;
	private String key;
	private LruCache<String, Bitmap> memoryCache;

	public SearchImageAsyncTask(SearchDialog.SearchAdapter.ViewHolder holder,
                                LruCache<String, Bitmap> memoryCache, String key) {
		this.holder = holder;
		this.memoryCache = memoryCache;
		this.key = key;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		File file = (File) params[0];
		if (file == null || file.getAbsolutePath() == null)
			return null;

		// Decodes at reduced size first, then crops the center to exactly 150 by 150; an
		// unreadable file gives null and nothing is cached.
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(decodeFile(file), 150, 150);

		if (bitmap == null)
			return null;

		// Another task may already have cached this path; the first stored bitmap is kept.
		if (memoryCache.get(file.getAbsolutePath()) == null)
			memoryCache.put(file.getAbsolutePath(), bitmap);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// Only sets the bitmap if the holder still shows the file this task was started for; a
		// null result also goes through here.
		if (key.equals(holder.key)) {
			holder.fileTypeImage.setImageBitmap(result);
		}
	}

	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, o);
			}

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 150;
			// Halves while both halves stay at least 150: for 1000 by 800, scale 1 gives 500 and
			// 400, scale 2 gives 250 and 200, scale 4 gives 125, so the decode uses scale 4 and
			// yields 250 by 200.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			try (FileInputStream in = new FileInputStream(f)) {
				return BitmapFactory.decodeStream(in, null, o2);
			}
		} catch (IOException e) {
		}
		// Reached when either stream fails to open or read; the caller then gets a null bitmap.
		return null;
	}
}
