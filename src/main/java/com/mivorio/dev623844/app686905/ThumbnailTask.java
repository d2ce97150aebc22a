package com.mivorio.dev623844.app686905;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset at the view's thumbnail size off the main thread and keeps it in the
 * CaptionStore. The view gets it only while its tag still names this file, since a recycled view
 * may show another photo by then.
 */
public final class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView view;
	private final String file;
	private final AssetManager assets;
	private final int size;

	public ThumbnailTask(ImageView view, String file) {
		this.view = view;
		this.file = file;
		this.assets = view.getContext().getAssets();
		// Layout width in pixels, or 0 without params. A zero or negative width such as
		// MATCH_PARENT turns off subsampling.
		this.size = view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and returns no bitmap.
			options.inJustDecodeBounds = true;
			decode(options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles while the short side still reaches size after the next halving. For example,
			// 1000x800 with size 180: 400 and 200 pass, 100 stops, so inSampleSize is 4.
			while (size > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(options);
			// Null when the asset cannot be decoded; onPostExecute then stores nothing.
			return bitmap != null ? new BitmapDrawable(view.getResources(), bitmap) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws IOException {
		// Opened again for each pass, because the first pass used up the stream.
		InputStream input = assets.open(file);
		try {
			return BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable thumbnail) {
		if (thumbnail == null) {
			return;
		}
		// Cached even when the view now shows another file, so the next lookup hits.
		CaptionStore.getInstance(view.getContext()).putThumbnail(file, thumbnail);
		// Compared through file, so a null tag never matches.
		if (file.equals(view.getTag())) {
			view.setImageDrawable(thumbnail);
		}
	}
}
