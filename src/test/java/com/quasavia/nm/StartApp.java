/*
 * Launches the app under Robolectric with Wi-Fi connected and follows the chain of started
 * activities. Each activity named by the last started intent is built and set up. The main looper
 * is then idled for up to 20 seconds while the test waits for the next started activity. When a
 * screen starts none in that time, its visible texts and content descriptions are printed. Its
 * decor view is then drawn into target/screen.png. NATIVE graphics mode makes the drawing produce
 * real pixels.
 */
package com.quasavia.nm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasavia.nm.you.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, under Robolectric with Wi-Fi connected: MainActivity, then each
 * activity the app starts, until none follows. Prints the screen reached and saves it as target/screen.png.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Gives the app an active Wi-Fi network, so its connection checks pass.
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Intent intent = new Intent(TestHost.app(), MainActivity.class);
		Activity screen = null;
		while (intent != null) {
			// The class is looked up from the intent's component name, so any activity of the app
			// can be followed; setup runs create, start and resume.
			screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			System.out.println("started: " + screen.getClass().getSimpleName());
			// Cleared, so the inner loop only ends early once a new start is seen.
			intent = null;
			// Each screen gets 20 seconds; the looper is idled every 100 ms so posted work and
			// background callbacks can start the next activity.
			long end = System.currentTimeMillis() + 20000;
			while (intent == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(TestHost.app()).getNextStartedActivity();
				Thread.sleep(100);
			}
		}
		System.out.println("screen reached: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		print(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		// After setup the decor view has been laid out, so its width and height give the picture's
		// size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory the run starts in.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first. Hidden views are skipped together with their children. A
	 * TextView with text prints its text; any other view, or an empty TextView, prints its content
	 * description if it has one.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  button: " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
