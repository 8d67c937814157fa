/*
 * Builds the launcher activity and then the activity it started, passing the same intent so that
 * its extras arrive. The main looper is drained for five seconds, the visible texts are printed
 * depth-first, and the window is drawn at its laid-out size into a bitmap saved as PNG.
 */
package com.velrora.blogspot.todotv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, run by the README's start command: Robolectric is the device. It launches the
 * launcher activity, follows the activity that it opens, waits for its answers from the stub
 * server, prints the texts on that screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// Class.forName loads the class named in the component. asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		// The wait is a fixed five seconds rather than a condition: the looper is drained every 50
		// ms, so answers posted at any time in that window are handled.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getSimpleName());
		print(root);
		// NATIVE graphics mode makes draw produce real pixels. The bitmap takes the decor view's
		// size, and a width or height of zero would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening the stream fails if target
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	/**
	 * A view that is not VISIBLE is skipped along with all its children. Only non-empty TextView
	 * texts are printed, which includes buttons and edit boxes because they extend TextView.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
