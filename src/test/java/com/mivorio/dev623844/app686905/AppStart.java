/*
 * Finds the package's launcher activity through the package manager and runs it to resumed. It
 * then waits for the grid's thumbnails to be decoded before drawing the whole window into
 * target/app-start.png. It prints the screen title and the number of thumbnails shown, and it
 * asserts nothing.
 */
package com.mivorio.dev623844.app686905;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app in Robolectric, its host here: mvn test -Dtest=AppStart. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// The first launcher entry is taken, so with several launcher activities the one started
		// depends on the order the package manager returns.
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
		int shown = 0;
		// Polls at most 100 times, 50 ms apart (about five seconds). It stops once at least one
		// thumbnail is shown and every attached cell has one.
		for (int tries = 0; tries < 100 && (shown == 0 || shown < grid.getChildCount()); tries++) {
			Thread.sleep(50);
			// Background decodes post their results to the main looper, which Robolectric runs
			// only when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			shown = 0;
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
					shown++;
				}
			}
		}
		System.out.println("Screen: " + activity.getTitle() + ", thumbnails shown: " + shown);

		View window = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes this draw produce real pixels in the bitmap.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to target/app-start.png");
	}
}
