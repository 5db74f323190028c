/*
 * Every display call ends in the six-argument displayRoundedCornersImage. It records in imageViews
 * the key the view now wants, shows a bitmap from memory at once or else a placeholder, and queues
 * a PhotoLoader on the five-thread pool. The loader takes the bitmap from memory, or from the file
 * cache or the network through getBitmap, decodes it at a reduced size, rounds its corners if
 * asked, and stores it. A BitmapDisplayer posted to the main thread then sets it. Both threads
 * check imageViews before working and before displaying, so a reused row never shows an image
 * meant for its earlier URL.
 */
package com.tortenix.optimusmobile.presenter.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.tortenix.rammp.mrmikes.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs into ImageViews off the main thread. Decoded bitmaps are kept in a
 * memory cache and the downloaded files in a FileCache, so an image is fetched once. While an
 * image loads, its view shows a light grey placeholder; a failed load shows image_not_available.
 * The caches, the worker threads and the record of which URL each view waits for are shared by
 * every ImageLoader, so adapters may create one per row.
 */
public class ImageLoader {

	/** Corner radius of rounded images, as a fraction of their shorter side. */
	private static final float CORNER_RADIUS_FRACTION = 0.08f;
	private static final long FADE_IN_MILLIS = 300;

	/** Decoded bitmaps by cache key, least recently used first. */
	private static final LinkedHashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(
			16, 0.75f, true);
	/**
	 * Sum of sizeOf over all cached bitmaps. It is read and changed only inside synchronized
	 * (memoryCache).
	 */
	private static long memoryCacheBytes = 0;
	/**
	 * An eighth of the heap limit; e.g. a 64 MB heap allows 8 MB of bitmaps.
	 */
	private static final long MEMORY_CACHE_LIMIT_BYTES = Runtime.getRuntime().maxMemory() / 8;

	/** The cache key each view is waiting for; a recycled view gets a new one. */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Daemon threads, so pending downloads do not keep the JVM alive.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "ImageLoader");
					thread.setDaemon(true);
					return thread;
				}
			});

	private final FileCache fileCache;
	private final Handler handler;
	/** Longer side of the screen, in pixels. */
	private final int screenSize;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
		// Uses the main looper, so BitmapDisplayer always runs on the UI thread, whatever thread
		// created the loader.
		handler = new Handler(Looper.getMainLooper());
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// e.g. a 1080x1920 screen gives 1920, so normal loads ask for 960.
		screenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Shows the image at url with the given scale type, as it is.
	 */
	public void displayImage(String url, ImageView imageView, ImageView.ScaleType scaleType) {
		displayRoundedCornersImage(url, imageView, scaleType, false, false, false);
	}

	/**
	 * Shows the image at url with the view's own scale type; roundedCorners clips its corners.
	 */
	public void displayRoundedCornersImage(String url, ImageView imageView,
			boolean roundedCorners) {
		displayRoundedCornersImage(url, imageView, imageView.getScaleType(), roundedCorners,
				false, false);
	}

	/**
	 * Shows the image at url with the given scale type; roundedCorners clips its corners.
	 */
	public void displayRoundedCornersImage(String url, ImageView imageView,
			ImageView.ScaleType scaleType, boolean roundedCorners) {
		displayRoundedCornersImage(url, imageView, scaleType, roundedCorners, false, false);
	}

	/**
	 * Shows the image at url with the given scale type. roundedCorners clips its corners;
	 * fullSize decodes it for the whole screen (an enlarged photo) instead of for half of it;
	 * fadeIn fades the downloaded image in (home tiles).
	 */
	public void displayRoundedCornersImage(String url, ImageView imageView,
			ImageView.ScaleType scaleType, boolean roundedCorners, boolean fullSize,
			boolean fadeIn) {
		// Set first, so the placeholder and the error image also use the chosen scale type.
		imageView.setScaleType(scaleType);
		if (url == null || url.length() == 0) {
			// Removing the entry makes any load still pending for this view give up.
			imageViews.remove(imageView);
			imageView.setImageResource(R.drawable.image_not_available);
			return;
		}
		// The key includes the options, so one URL with and without rounded corners, or at both
		// sizes, is cached as separate entries; e.g. url "u" rounded, not full size, gives
		// "u|true|false".
		String key = url + "|" + roundedCorners + "|" + fullSize;
		// Must be recorded before the load is queued, because the worker compares its key against
		// this entry.
		imageViews.put(imageView, key);
		Bitmap bitmap = getFromMemory(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.utilities_image_loading);
			executorService.execute(new PhotoLoader(new PhotoToLoad(url, key, imageView,
					roundedCorners, fullSize ? screenSize : screenSize / 2, fadeIn)));
		}
	}

	/** One pending load: what to fetch, how to prepare it, and for which view. */
	private static class PhotoToLoad {
		final String url;
		final String key;
		final ImageView imageView;
		final boolean roundedCorners;
		final int requiredSize;
		final boolean fadeIn;

		PhotoToLoad(String url, String key, ImageView imageView, boolean roundedCorners,
				int requiredSize, boolean fadeIn) {
			this.url = url;
			this.key = key;
			this.imageView = imageView;
			this.roundedCorners = roundedCorners;
			this.requiredSize = requiredSize;
			this.fadeIn = fadeIn;
		}
	}

	/** Runs on a worker thread: fetches and decodes, then hands the bitmap to the main thread. */
	private class PhotoLoader implements Runnable {
		private final PhotoToLoad photoToLoad;

		PhotoLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			// Skips the fetch when the view already wants another image.
			if (imageViewReused(photoToLoad)) {
				return;
			}
			// Checked again, since another queued load for the same key may have filled the cache
			// meanwhile.
			Bitmap bitmap = getFromMemory(photoToLoad.key);
			if (bitmap == null) {
				bitmap = getBitmap(photoToLoad.url, photoToLoad.requiredSize);
				if (bitmap != null) {
					if (photoToLoad.roundedCorners) {
						// Rounded before caching, so the memory cache holds the finished bitmap
						// under a key that includes roundedCorners.
						bitmap = getRoundedCornerBitmap(bitmap);
					}
					putInMemory(photoToLoad.key, bitmap);
				}
			}
			if (imageViewReused(photoToLoad)) {
				return;
			}
			// A null bitmap is posted too, so the view switches to image_not_available.
			handler.post(new BitmapDisplayer(bitmap, photoToLoad));
		}
	}

	/** Runs on the main thread: shows the bitmap if the view still waits for it. */
	private class BitmapDisplayer implements Runnable {
		private final Bitmap bitmap;
		private final PhotoToLoad photoToLoad;

		BitmapDisplayer(Bitmap bitmap, PhotoToLoad photoToLoad) {
			this.bitmap = bitmap;
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			// Checked a third time, on the main thread, since the view may have been rebound while
			// the post waited.
			if (imageViewReused(photoToLoad)) {
				return;
			}
			if (bitmap != null) {
				photoToLoad.imageView.setImageBitmap(bitmap);
				if (photoToLoad.fadeIn) {
					AlphaAnimation fade = new AlphaAnimation(0f, 1f);
					fade.setDuration(FADE_IN_MILLIS);
					photoToLoad.imageView.startAnimation(fade);
				}
			} else {
				photoToLoad.imageView.setImageResource(R.drawable.image_not_available);
			}
		}
	}

	private boolean imageViewReused(PhotoToLoad photoToLoad) {
		String key = imageViews.get(photoToLoad.imageView);
		// A null key means a later call with an empty url cleared this view.
		return key == null || !key.equals(photoToLoad.key);
	}

	/**
	 * The image from the file cache, downloading it there first when needed. Null when it
	 * cannot be fetched or decoded.
	 */
	private Bitmap getBitmap(String url, int requiredSize) {
		// Files are keyed by url only, so the rounded and full-size forms of an image share one
		// download.
		File file = fileCache.getFile(url);
		if (file.exists()) {
			Bitmap cached = decodeFile(file, requiredSize);
			if (cached != null) {
				return cached;
			}
			// A cached file that does not decode is deleted and fetched again.
			file.delete();
		}

		// Downloads to a file of this thread's own, renamed when complete, so a partly written
		// file is never decoded.
		File partFile = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = Utils.openConnection(new URL(url));
			in = connection.getInputStream();
			out = new FileOutputStream(partFile);
			Utils.copy(in, out);
			out.close();
			out = null;
			// If the rename fails, null is returned and the finally block removes the part file.
			if (!partFile.renameTo(file)) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			Utils.closeQuietly(in);
			Utils.closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
			// Runs on every path: after a successful rename the part file no longer exists;
			// otherwise the partial download is removed.
			if (partFile.exists()) {
				partFile.delete();
			}
		}

		Bitmap bitmap = decodeFile(file, requiredSize);
		if (bitmap == null) {
			// Not an image: drop it so a later attempt downloads again.
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Decodes the file, halving the size while both sides stay at least requiredSize. Null when
	 * the file cannot be read or is not an image.
	 */
	private static Bitmap decodeFile(File file, int requiredSize) {
		byte[] data;
		try {
			data = readFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		// The bounds-only decode leaves the sizes not positive when the bytes are not an image.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int scale = 1;
		// Doubles the sample size while the next halving still keeps both sides at least
		// requiredSize; e.g. 2000x1500 with requiredSize 480: 1000x750 passes, so scale becomes 2,
		// but 500x375 fails, so the image decodes at 1000x750.
		while (bounds.outWidth / (scale * 2) >= requiredSize
				&& bounds.outHeight / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		// The bytes are read once and decoded twice from memory instead of reopening the file.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized to the file's length, so it does not need to grow while copying.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
			Utils.copy(in, bytes);
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * A copy of bitmap with its corners rounded off (transparent).
	 */
	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		// e.g. a 400x300 bitmap gets a 24 px radius.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * CORNER_RADIUS_FRACTION;
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF000000);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// SRC_IN keeps the image's pixels only where the black rounded rectangle was drawn, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// The source bitmap is recycled, so callers must use only the returned copy.
		bitmap.recycle();
		return output;
	}

	private static Bitmap getFromMemory(String key) {
		synchronized (memoryCache) {
			return memoryCache.get(key);
		}
	}

	/**
	 * Adds the bitmap, then drops the least recently used ones while the cache holds more than
	 * its share (an eighth) of the heap.
	 */
	private static void putInMemory(String key, Bitmap bitmap) {
		synchronized (memoryCache) {
			// Replacing a key subtracts the old bitmap's size, so the total stays exact.
			Bitmap previous = memoryCache.put(key, bitmap);
			if (previous != null) {
				memoryCacheBytes -= sizeOf(previous);
			}
			memoryCacheBytes += sizeOf(bitmap);
			Iterator<Map.Entry<String, Bitmap>> iterator = memoryCache.entrySet().iterator();
			// Evicts from the least recently used end. The entry just added is the most recent, so
			// it is reached last and skipped, and it stays even when it alone exceeds the limit.
			while (memoryCacheBytes > MEMORY_CACHE_LIMIT_BYTES && iterator.hasNext()) {
				Map.Entry<String, Bitmap> eldest = iterator.next();
				if (eldest.getKey().equals(key)) {
					continue;
				}
				memoryCacheBytes -= sizeOf(eldest.getValue());
				// Evicted bitmaps are only removed from the map, not recycled, so views still
				// showing them keep working.
				iterator.remove();
			}
		}
	}

	private static long sizeOf(Bitmap bitmap) {
		// Bytes per row times rows; e.g. a 400x300 ARGB_8888 bitmap has 1600 bytes per row and
		// takes 480000 bytes.
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
