/*
 * Tests the wallpaper and share actions from the index's cell context menu and from the photo
 * screen's options and context menus. A before hook registers a media provider that accepts
 * inserts, and one test swaps in a WallpaperManager shadow that records the stream. Helpers build
 * each screen, read an asset's bytes for comparison, and unwrap a chooser to its inner intent. The
 * cases cover exported files, fallbacks when no app takes attach-data, the storage permission
 * flow, readable share Uris, and a ready interstitial's callback.
 */
package com.mivorio.dev623844.app686905;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	/**
	 * The photo at index position 1, which every action below is expected to export or share.
	 */
	private static final String PHOTO_2 = "Gallery211011/gallery_686905_623844_211011/photo_2.jpg";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric's media provider refuses the _data column that the screens insert, as a device
	 * with scoped storage does; this one stands in for a device that takes it.
	 */
	public static final class MediaProvider extends ContentProvider {
		private int rows;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Accepts a row only when the _data path exists on disk and returns ids 1, 2, 3 and on
			// in order; a missing file gets null, as from a failed insert.
			return new File(values.getAsString(MediaStore.Images.Media.DATA)).exists() ? ContentUris.withAppendedId(uri, ++rows) : null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Robolectric's own shadow of WallpaperManager needs a class that SDK 35 lacks; this one stands
	 * in for the device's wallpaper service: it keeps the stream and announces the change.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperService {
		/**
		 * Static so that the test can read what the shadow stored without reaching the shadow
		 * instance.
		 */
		static byte[] wallpaper;

		@Implementation
		protected void setStream(InputStream data) throws IOException {
			wallpaper = data.readAllBytes();
			// The broadcast lets the screen's receiver react as it would to a real wallpaper
			// change.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		}
	}

	@Before
	public void deviceMediaProvider() {
		// Registered before each test under the media store's authority, so the screens' inserts
		// reach this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The index item of the cell's context menu: 0 is Set as wallpaper, 1 is Share. */
	private static MenuItem contextItem(View view, int item) {
		ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
		// createContextMenu asks the view's registered listener to fill the builder, so the items
		// are the ones the screen adds.
		view.createContextMenu(menu);
		return menu.getItem(item);
	}

	private static Gallery211011 index() {
		return Robolectric.buildActivity(Gallery211011.class).setup().get();
	}

	private static View cell(Gallery211011 index, int position) {
		// getChildAt counts laid-out children, so this position matches the adapter position only
		// while the grid is not scrolled.
		return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
	}

	private static Gallery211011_Content photoScreen(int position) {
		// setup runs create, start and resume, so the options menu exists for clickMenuItem.
		return Robolectric.buildActivity(Gallery211011_Content.class, new Intent().putExtra("index_position", position)).setup().get();
	}

	private byte[] asset(String path) throws Exception {
		try (InputStream in = app.getAssets().open(path)) {
			return in.readAllBytes();
		}
	}

	private static Intent chosen(Intent chooser, String action) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real intent in EXTRA_INTENT, and the action is checked on that
		// inner intent.
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void setAsWallpaperExportsTheNextFreeFileAndOffersItToAttachData() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		Gallery211011 index = index();
		// Two exports from the index plus one from the photo screen are expected to give three
		// files: wallpaper.jpg first, then wallpaper1.jpg and wallpaper2.jpg as the free names.
		index.onContextItemSelected(contextItem(cell(index, 1), 0));
		index.onContextItemSelected(contextItem(cell(index, 1), 0));
		Gallery211011_Content screen = photoScreen(1);
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Light Wallpaper");
		for (String name : new String[] {"wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg"}) {
			assertArrayEquals(asset(PHOTO_2), Files.readAllBytes(new File(folder, name).toPath()));
		}
		Intent attach = chosen(shadowOf(screen).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
		// The attach intent carries the media store row's Uri that the insert returned.
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		// The index also started an attach-data chooser of its own.
		chosen(shadowOf(index).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
	}

	@Test
	@Config(shadows = WallpaperService.class)
	public void withoutAnAttachDataAppThePickerOrElseSetStreamTakesOverAndToastsOnce() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// checkActivities makes startActivity fail for intents that nothing resolves, so a screen
		// must find a target before starting one.
		shadowOf(app).checkActivities(true);
		Gallery211011 index = index();
		index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// A change broadcast before any action is expected to show no toast.
		assertEquals(0, ShadowToast.shownToastCount());

		index.onContextItemSelected(contextItem(cell(index, 1), 0));
		// No app takes ATTACH_DATA and no picker is registered yet, so nothing starts and
		// setStream receives the asset's bytes.
		assertNull(shadowOf(index).getNextStartedActivity());
		assertArrayEquals(asset(PHOTO_2), WallpaperService.wallpaper);
		shadowOf(Looper.getMainLooper()).idle();
		index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one toast, from the broadcast after the set; the earlier broadcast gave none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "wallpaper.picker";
		picker.activityInfo.name = "wallpaper.picker.Picker";
		// Once a picker resolves ACTION_SET_WALLPAPER, the photo screen is expected to open it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		Gallery211011_Content screen = photoScreen(1);
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void withoutThePermissionTheRequestOrItsRationaleComesFirstAndOnlyAGrantGoesOn() {
		Gallery211011 index = index();
		index.onContextItemSelected(contextItem(cell(index, 1), 0));
		// Without the grant, the action requests the storage permission first.
		assertArrayEquals(new String[] {STORAGE}, shadowOf(index).getLastRequestedPermission().requestedPermissions);
		// Clears the queue of started activities so that the null check below sees only starts
		// caused by the results.
		shadowOf(index).getNextStartedActivity();
		// Request code 2 with a denial, then with empty results, as after a cancelled request;
		// neither may go on.
		index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[0]);
		assertNull(shadowOf(index).getNextStartedActivity());
		shadowOf(app).grantPermissions(STORAGE);
		// Only a grant result, with the permission now actually held, resumes the export and
		// starts the chooser.
		index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		chosen(shadowOf(index).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);

		shadowOf(app).denyPermissions(STORAGE);
		// With a rationale due, the photo screen shows a dialog before any request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		Gallery211011_Content screen = photoScreen(1);
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button closes the dialog without requesting.
		assertNull(shadowOf(screen).getLastRequestedPermission());
		shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button then requests with the same code 2 that the index used.
		assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
	}

	@Test
	public void shareSendsTheProviderUriOfThePhotoThatAReceiverCanRead() throws Exception {
		Gallery211011 index = index();
		// Three shares follow: from the index cell, from the photo's context menu and from the
		// options menu, and they are read back in that order below.
		index.onContextItemSelected(contextItem(cell(index, 1), 1));
		Gallery211011_Content screen = photoScreen(1);
		View photo = ((Fragment) screen.pagerAdapter.instantiateItem(screen.pager, 1)).getView().findViewById(R.id.photo);
		screen.onContextItemSelected(contextItem(photo, 1));
		shadowOf(screen).clickMenuItem(R.id.share);

		for (Intent chooser : new Intent[] {shadowOf(index).getNextStartedActivity(),
				shadowOf(screen).getNextStartedActivity(), shadowOf(screen).getNextStartedActivity()}) {
			Uri stream = chosen(chooser, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
			assertNotNull(stream);
			// Opening the stream through the content resolver checks that a receiver reads the
			// photo's exact bytes from the Uri.
			try (InputStream in = app.getContentResolver().openInputStream(stream)) {
				assertArrayEquals(asset(PHOTO_2), in.readAllBytes());
			}
		}
	}

	@Test
	public void anInterstitialReadyToShowRunsTheActionOnceAndShowsNoAdAfterIt() {
		final int[] shows = {0};
		// A stub interstitial that is already loaded and at BEFORE_SHOW; tryShow counts its calls.
		InterstitialHelperBase ready = new InterstitialHelperBase() {
			protected boolean showAd(Activity activity) { return true; }
			protected boolean isLoaded() { return true; }
			protected boolean canShow() { return true; }
			protected int getState() { return AdState.BEFORE_SHOW; }
			protected void load() { }
			protected boolean tryShow() { return ++shows[0] > 0; }
		};
		final int[] runs = {0};
		// The callback is expected to run once, showWithCallback to return false, and tryShow
		// never to be called.
		assertFalse(ready.showWithCallback(() -> runs[0]++));
		assertEquals(1, runs[0]);
		assertEquals(0, shows[0]);
	}
}
