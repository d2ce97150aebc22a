/*
 * Drives the photo screen through Robolectric: opening at a given index, swiping between pages,
 * toggling captions from the options menu across recreation, and the photo fading in from the
 * cached thumbnail. The helpers reach a page's views through the pager adapter. settle runs a
 * second of queued main-looper work so that fades and pager scrolls finish.
 */
package com.mivorio.dev623844.app686905;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {

	private static ActivityController<Gallery211011_Content> open(Intent intent) {
		return Robolectric.buildActivity(Gallery211011_Content.class, intent).setup();
	}

	private static View page(Gallery211011_Content screen, int position) {
		// instantiateItem hands back the fragment for that position, and its view gives access to
		// the page's widgets.
		return ((Fragment) screen.pagerAdapter.instantiateItem(screen.pager, position)).getView();
	}

	private static int captionVisibility(Gallery211011_Content screen, int position) {
		return page(screen, position).findViewById(R.id.caption).getVisibility();
	}

	private static void settle() {
		// Advancing the clock by one second lets caption fades and pager scroll animations reach
		// their end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void opensOnTheGivenIndexWithItsTitleAndCaptionOrOnTheFirst() {
		Gallery211011_Content screen = open(new Intent().putExtra("index_position", 2)).get();
		assertEquals(2, screen.pager.getCurrentItem());
		View page = page(screen, 2);
		assertEquals(screen.getResources().getStringArray(R.array.Gallery211011_photo_titles)[2],
				((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(screen.getResources().getStringArray(R.array.Gallery211011_photo_captions)[2],
				((TextView) page.findViewById(R.id.caption)).getText().toString());
		assertEquals(View.VISIBLE, captionVisibility(screen, 2));
		assertEquals(View.GONE, screen.findViewById(R.id.contentAdLayout).getVisibility());

		// An intent without index_position opens the first page, position 0.
		assertEquals(0, open(new Intent()).get().pager.getCurrentItem());
	}

	@Test
	public void swipesMoveOnePageAndKeepThePagesInTheCaptionState() {
		Gallery211011_Content screen = open(new Intent().putExtra("index_position", 1)).get();
		((PhotoViewerFragment) screen.pagerAdapter.instantiateItem(screen.pager, 2)).setCaptionVisible(false, false);

		// Dragging from 90% to 10% of the width moves left to the next page; page 2 had its
		// caption hidden directly before the swipe.
		swipe(screen.pager, 0.9f, 0.1f);
		assertEquals(2, screen.pager.getCurrentItem());
		// A scroll offset equal to the page's left edge shows the swipe settled exactly on the
		// page, not between two pages.
		assertEquals(page(screen, 2).getLeft(), screen.pager.getScrollX());
		// The caption hidden on page 2 before the swipe is expected to be visible once page 2
		// becomes current.
		assertEquals(View.VISIBLE, captionVisibility(screen, 2));

		swipe(screen.pager, 0.1f, 0.9f);
		assertEquals(1, screen.pager.getCurrentItem());
	}

	private static void swipe(View pager, float from, float to) {
		long time = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// All events share one downTime, as a single gesture needs, and y stays at the vertical
		// middle.
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from * pager.getWidth(), y, 0));
		for (int step = 1; step <= 4; step++) {
			// The four moves split the drag evenly: from 0.9 to 0.1 the x fractions are 0.7, 0.5,
			// 0.3 and 0.1 of the width.
			float x = (from + (to - from) * step / 4) * pager.getWidth();
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, to * pager.getWidth(), y, 0));
		settle();
	}

	@Test
	public void captionsToggleOnEveryPageAndSurviveRecreation() {
		ActivityController<Gallery211011_Content> controller = open(new Intent().putExtra("index_position", 1));
		Gallery211011_Content screen = controller.get();
		Menu menu = shadowOf(screen).getOptionsMenu();
		assertNotNull(menu.findItem(R.id.set_as_wallpaper));
		assertNotNull(menu.findItem(R.id.share));
		// Toggling while captions show: page 1, the current page, fades and so stays VISIBLE until
		// the animation ends, while neighbours 0 and 2 are expected GONE at once.
		screen.onOptionsItemSelected(menu.findItem(R.id.captions));
		assertEquals(View.VISIBLE, captionVisibility(screen, 1));
		assertEquals(View.GONE, captionVisibility(screen, 0));
		assertEquals(View.GONE, captionVisibility(screen, 2));
		settle();
		// After settle, the fade's end action has run and hidden page 1.
		assertEquals(View.GONE, captionVisibility(screen, 1));
		screen.pager.setCurrentItem(3, false);
		// Page 3 is expected hidden too, even though it becomes current only after the toggle.
		assertEquals(View.GONE, captionVisibility(screen, 3));

		// recreate destroys and rebuilds the activity; the pages come back with their arguments,
		// where setCaptionVisible wrote the flag.
		controller.recreate();
		screen = controller.get();
		int pages = 0;
		for (Fragment fragment : screen.getFragmentManager().getFragments()) {
			if (fragment instanceof PhotoViewerFragment) {
				pages++;
			}
		}
		// Two pager fragments are expected after recreation, and pages 2 and 3 are checked below.
		assertEquals(2, pages);
		assertEquals(3, screen.pager.getCurrentItem());
		assertEquals(View.GONE, captionVisibility(screen, 2));
		assertEquals(View.GONE, captionVisibility(screen, 3));
	}

	@Test
	public void photoFadesInOverTheCachedThumbnailDecodedAsArgb8888() throws Exception {
		// Glide outlives each test's application; a fresh one reads the manifest's module again and
		// has no load left waiting on an earlier test's main looper.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		// tearDown is private, hence the reflection with setAccessible.
		tearDown.invoke(null);
		String file = "Gallery211011/gallery_686905_623844_211011/photo_1.jpg";
		ImageView thumbnail = new ImageView(RuntimeEnvironment.getApplication());
		thumbnail.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
		// Decoding the thumbnail first puts it in the CaptionStore, so the page's Glide load finds
		// a placeholder.
		new ThumbnailTask(thumbnail, file).execute().get();
		shadowOf(Looper.getMainLooper()).idle();

		Gallery211011_Content screen = open(new Intent()).get();
		ImageView photo = (ImageView) page(screen, 0).findViewById(R.id.photo);
		// Polls up to 100 × 50 ms for Glide to swap in a TransitionDrawable, whose layer 0 is the
		// placeholder and layer 1 the loaded photo.
		for (int tries = 0; tries < 100 && !(photo.getDrawable() instanceof TransitionDrawable); tries++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TransitionDrawable shown = (TransitionDrawable) photo.getDrawable();
		// assertSame checks that the cached object itself served as the placeholder.
		assertSame(CaptionStore.getInstance(screen).getThumbnail(file, null), shown.getDrawable(0));
		assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) shown.getDrawable(1)).getBitmap().getConfig());
	}
}
