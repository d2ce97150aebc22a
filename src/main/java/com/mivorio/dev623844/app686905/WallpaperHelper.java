package com.mivorio.dev623844.app686905;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Finds what the device offers for setting a wallpaper. MivorioActivity sets the context that it
 * asks through.
 */
final class WallpaperHelper {
	/**
	 * Set in MivorioActivity.onCreate; resolves reads it, so both checks need a screen to have
	 * been created first.
	 */
	static Context appContext;

	private WallpaperHelper() {
	}

	/** True when an app takes ACTION_ATTACH_DATA for an image, so that a chooser has one to offer. */
	static boolean supportsChooser() {
		return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	/** True when the platform's own wallpaper picker resolves. */
	static boolean hasWallpaperPicker() {
		return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	static void openWallpaperPicker(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static boolean resolves(Intent intent) {
		// Non-null when some activity accepts the intent.
		return intent.resolveActivity(appContext.getPackageManager()) != null;
	}
}
