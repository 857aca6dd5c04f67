/*
 * Puts remote images into ImageViews. DisplayImage appends the size parameter to the url, records
 * that the view now waits for that url, and then either shows a bitmap from the memory cache at
 * once or queues an ImageTask. The task reads the file cache or downloads into it, stores the
 * bitmap in memory, and sets it on the main thread only if the view still waits for that url.
 * Because each DisplayImage overwrites the view's entry, a late result for a recycled view is
 * dropped.
 */
package com.quasavia.nm.var;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads product images off the UI thread, keeping them in a memory cache and in files under the
 * app's cache dir. The callers decide whether images may be loaded at all.
 */
public class ImageLoader {

	// Shared by every loader, so the many adapters do not each keep their own threads.
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	/**
	 * Sized in kilobytes through sizeOf.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * Files are named by the hashCode of the full url.
	 */
	private final File cacheDir;
	// The url each view waits for; a recycled view gets a new one.
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the main looper so bitmaps are set on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
		// An eighth of the heap, counted in kilobytes.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The +1 makes every bitmap count at least 1 KB; a 100x100 ARGB_8888 bitmap is
				// 40000 bytes, which counts as 40.
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	public void DisplayImage(String url, ImageView imageView, String maxsidesize) {
		// The size is part of the key, so the same image at two sizes is cached twice.
		String imageUrl = url + Constants.IMG_PARAM_URL + maxsidesize;
		imageViews.put(imageView, imageUrl);
		// Only the memory cache is checked on the caller's thread; file and network access happen
		// on the pool.
		Bitmap bitmap = memoryCache.get(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			executorService.submit(new ImageTask(imageUrl, imageView));
		}
	}

	/**
	 * Only the caches are emptied; views keep their pending urls.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private boolean isWaitingFor(ImageView imageView, String imageUrl) {
		// A view with no entry yields null here, which is false.
		return imageUrl.equals(imageViews.get(imageView));
	}

	private Bitmap getBitmap(String imageUrl) {
		File f = new File(cacheDir, String.valueOf(imageUrl.hashCode()));
		// A file that does not decode falls through to a new download, which overwrites it.
		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(Constants.CONNECT_TIMEOUT);
			conn.setReadTimeout(Constants.READ_TIMEOUT);
			InputStream is = conn.getInputStream();
			// The download is written to the file first and then decoded from it.
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.close();
			is.close();
			conn.disconnect();
			// Null when the data is not an image; the task then gives up.
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		} catch (IOException e) {
			Log.d("ImageLoader::getBitmap()", "IOException: " + e);
			return null;
		}
	}

	private class ImageTask implements Runnable {
		private final String imageUrl;
		private final ImageView imageView;

		ImageTask(String imageUrl, ImageView imageView) {
			this.imageUrl = imageUrl;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Skips the download when the view was rebound before the task ran.
			if (!isWaitingFor(imageView, imageUrl)) {
				return;
			}
			final Bitmap bitmap = getBitmap(imageUrl);
			if (bitmap == null) {
				return;
			}
			// Cached even if the view moved on, so the next request for this url is a memory hit.
			memoryCache.put(imageUrl, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the view may be rebound while the download ran.
					if (isWaitingFor(imageView, imageUrl)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
