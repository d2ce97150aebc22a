/*
 * Supplies the defaults that subclasses override: ads on, menu and list off, no detail style, and
 * an empty content type. Nothing here calls initActivity. The base onCreate only records the
 * application context for WallpaperHelper, and onResume calls refreshAds each time the screen
 * comes back.
 */
package com.mivorio.dev623844.app686905;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the gallery's screens. Each screen gives its layout and title through the hooks below;
 * initActivity applies them, with the detail style first on detail screens.
 */
public abstract class MivorioActivity extends FragmentActivity {

	protected boolean isAdsEnabled() {
		return true;
	}

	public abstract String[] getActivityClasses();

	protected String getActivityName() {
		// Defaults to the title, so a screen that overrides only getActivityTitle gets the same
		// name.
		return getActivityTitle();
	}

	protected abstract String getActivityTitle();

	protected boolean isMenuEnabled() {
		return false;
	}

	protected abstract void setContentLayout();

	public void initAds() {
	}

	public void refreshAds() {
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected int getDetailOverridesStyle() {
		return R.style.DetailOverrides_UnpinnedWithBackgroundImage;
	}

	protected String getContentType() {
		return "";
	}

	protected boolean contentHasList() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is stored rather than the activity, so the static field in
		// WallpaperHelper does not hold on to a screen.
		WallpaperHelper.appContext = getApplicationContext();
	}

	protected final void initActivity() {
		if (isDetailActivity()) {
			// Applied before setContentLayout so the views it inflates already see the detail
			// overrides; force true lets the style replace attributes the base theme set.
			getTheme().applyStyle(getDetailOverridesStyle(), true);
		}
		setContentLayout();
		setTitle(getActivityTitle());
		initAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAds();
	}

	public static class MenuHelper {
		public boolean isEnabled(Context context, String menu) {
			// Any value except the literal "none" counts as enabled, including null and the empty
			// string.
			return !"none".equals(menu);
		}
	}

	public static class ContentListHelper {
		public boolean hasList(Context context, String list) {
			return !"none".equals(list);
		}
	}
}
