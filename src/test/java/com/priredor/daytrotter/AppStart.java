/*
 * Launches MainActivity from a launcher intent and waits until App.sVideosHandler is set. It then
 * taps every row of the home list and prints which activity each tap starts, along with that
 * intent's extras. Any dialog still showing and the latest toast are printed too. Finally the
 * window's decor view is drawn into a bitmap and written as a PNG.
 */
package com.priredor.daytrotter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.priredor.AppHost;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as the device would, from the launcher intent on MainActivity with the
 * backend stand-in serving it, and prints what the home screen shows. Run it with
 * mvn test -Dtest=AppStart (it is not part of the test suite).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainActivity.class.getName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The taps below are held back until App.sVideosHandler is non-null.
		waitFor(() -> com.priredor.App.sVideosHandler != null);

		System.out.println("Home screen of " + home.getString(R.string.app_name) + ", served by " + backend.url("/dtandroid"));
		ListView list = home.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			shadowOf(list).performItemClick(i);
			// A row that starts no activity leaves getNextStartedActivity null, and that case is
			// printed as the search dialog.
			Intent opened = shadowOf(home).getNextStartedActivity();
			System.out.println("  entry " + (i + 1) + " opens " + (opened != null ? opened.getComponent().getClassName() + " " + opened.getExtras() : "the search dialog"));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("  dialog: " + shadowOf(dialog).getTitle());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());

		View screen = home.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels; the bitmap takes the decor view's
		// laid-out size, which must be non-zero or createBitmap throws.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, so the target directory must already
		// exist or FileOutputStream fails.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture of the screen: target/home.png");
	}
}
