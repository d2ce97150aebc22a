package com.mivorio.dev623844.app686905;

import android.view.View;
import android.widget.LinearLayout;

import adnetwork.AdNetwork;

/**
 * Fills a screen's ad layout with the network's banner, and hands out the interstitial that
 * ShareHelper runs its intents through.
 */
final class AdHelper {
	/**
	 * Created and loaded on first use, then shared by every launch until onInterstitialFinished
	 * clears it.
	 */
	private static InterstitialHelperBase interstitial;

	private AdHelper() {
	}

	/** The layout shows only when the screen has ads on and a banner comes; it is gone otherwise. */
	static void loadAds(MivorioActivity activity, LinearLayout adLayout) {
		// Starts from an empty, hidden layout, so an earlier banner never stays when ads are off
		// or no banner comes.
		adLayout.removeAllViews();
		adLayout.setVisibility(View.GONE);
		if (activity.isAdsEnabled()) {
			View banner = AdNetwork.requestBanner(activity);
			if (banner != null) {
				adLayout.addView(banner);
				adLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** The network has one kind of banner for every placement. */
	static void loadBanner(MivorioActivity activity, LinearLayout adLayout, AdConfig.Placement placement) {
		loadAds(activity, adLayout);
	}

	static InterstitialHelperBase getInterstitial() {
		if (interstitial == null) {
			interstitial = new AdNetwork.Interstitial();
			interstitial.load();
		}
		return interstitial;
	}

	/** Lets the next interstitial load. */
	static void onInterstitialFinished() {
		interstitial = null;
	}
}
