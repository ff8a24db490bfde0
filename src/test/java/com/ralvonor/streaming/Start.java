/*
 * Resolves the launcher intent to concrete activities, builds each one with that intent, and
 * renders its decor view into a bitmap sized to the view. Native graphics mode makes the draw call
 * produce real pixels that can be saved as PNG.
 */
package com.ralvonor.streaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the launcher's part: starts each MAIN/LAUNCHER activity of the manifest with the launcher's
 * intent and writes its window to target/NAME.png. Not a test: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(c.getPackageName());
		// Only activities in this package that declare both MAIN and LAUNCHER match; an empty
		// result writes no files.
		for (ResolveInfo r : c.getPackageManager().queryIntentActivities(launcher, 0)) {
			Intent intent = new Intent(launcher).setClassName(c, r.activityInfo.name)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// asSubclass throws ClassCastException if the resolved class is not an Activity.
			Class<? extends Activity> cls = Class.forName(r.activityInfo.name).asSubclass(Activity.class);
			// setup brings the activity to resumed, so its views are laid out and the decor view
			// has a nonzero width and height, which createBitmap requires.
			View v = Robolectric.buildActivity(cls, intent).setup().get().getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			// The path is relative to the working directory, an existing file is overwritten, and
			// opening it fails if target does not exist.
			File f = new File("target", cls.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(f.getAbsolutePath());
		}
	}
}
