package com.mivorio.dev623844.app686905;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one cache of decoded thumbnails, keyed by asset path.
 */
public final class CaptionStore {
	private static CaptionStore instance;

	/**
	 * No locking. ThumbnailTask fills this map from onPostExecute, which runs on the main thread.
	 */
	private final Map<String, BitmapDrawable> thumbnails = new HashMap<String, BitmapDrawable>();

	public static synchronized CaptionStore getInstance(Context context) {
		if (instance == null) {
			instance = new CaptionStore();
		}
		return instance;
	}

	/**
	 * Returns the cached thumbnail, or null after starting the task that decodes it. A null task
	 * only looks the thumbnail up.
	 */
	public BitmapDrawable getThumbnail(String file, ThumbnailTask task) {
		BitmapDrawable thumbnail = thumbnails.get(file);
		if (thumbnail == null && task != null) {
			// Every miss starts the given task. A second lookup before the first decode lands
			// starts another decode, and an AsyncTask that has already run throws if it is started
			// again.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return thumbnail;
	}

	void putThumbnail(String file, BitmapDrawable thumbnail) {
		thumbnails.put(file, thumbnail);
	}
}
