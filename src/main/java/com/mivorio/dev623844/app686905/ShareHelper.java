package com.mivorio.dev623844.app686905;

import android.app.Activity;
import android.content.Intent;

final class ShareHelper {
	private ShareHelper() {
	}

	/** Starts the intent once the interstitial's ad flow lets it go on. */
	static void launch(final Activity activity, final Intent intent) {
		// The intent starts only from the callback, so it waits for the ad flow.
		AdHelper.getInterstitial().showWithCallback(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}
}
