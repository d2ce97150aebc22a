/*
 * Checks the photo index screen: the grid's cell count and columns, the hidden ad layout, and that
 * tapping a cell starts the content screen once with its position. It also checks ThumbnailTask's
 * tag rule by running two tasks for one file against views tagged differently.
 */
package com.mivorio.dev623844.app686905;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

	@Test
	public void gridShowsEveryPhotoAndATapOpensItOnceThroughTheAdFlow() {
		Gallery211011 index = Robolectric.buildActivity(Gallery211011.class).setup().get();
		RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
		assertEquals(index.getResources().getStringArray(R.array.Gallery211011_photo_index_files).length, grid.getCount());
		// The default 320 pixel wide screen: a third of it fits 3.02 times, so the count rounds up.
		assertEquals(4, grid.getNumColumns());
		// The ad layout is expected to be GONE, as loadAds leaves it whenever no banner is added.
		assertEquals(View.GONE, index.findViewById(R.id.contentAdLayout).getVisibility());

		grid.getChildAt(2).performClick();
		Intent opened = shadowOf(index).getNextStartedActivity();
		assertEquals(Gallery211011_Content.class.getName(), opened.getComponent().getClassName());
		// The tapped cell's position travels as the index_position extra, which the content screen
		// reads.
		assertEquals(2, opened.getIntExtra("index_position", -1));
		// A null second entry shows the tap started exactly one activity.
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void thumbnailIsSetOnlyWhileTheViewsTagStillNamesItsFile() throws Exception {
		Gallery211011 index = Robolectric.buildActivity(Gallery211011.class).setup().get();
		String file = "Gallery211011/gallery_686905_623844_211011/photo_1.jpg";
		ImageView current = thumbnailView(index, file);
		ImageView reused = thumbnailView(index, "Gallery211011/gallery_686905_623844_211011/photo_2.jpg");
		// get() waits for the background decode, but onPostExecute is posted to the main looper
		// and runs only at the idle below.
		new ThumbnailTask(current, file).execute().get();
		new ThumbnailTask(reused, file).execute().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(current.getDrawable());
		assertNull(reused.getDrawable());
		// The cache keeps the thumbnail whichever view took it, including when the second view's
		// tag did not match.
		assertNotNull(CaptionStore.getInstance(index).getThumbnail(file, null));
	}

	private static ImageView thumbnailView(Gallery211011 index, String tag) {
		ImageView view = new ImageView(index);
		// The 80 pixel width becomes the task's target size when it chooses a sample size.
		view.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
		view.setTag(tag);
		return view;
	}
}
