package com.velrora.blogspot.todotv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do on a screen as a user would. */
final class Ui {

	private static boolean warm;

	private Ui() {
	}

	/**
	 * A device has its classes loaded when a screen opens, so it lays out the screen's pages well
	 * before the first answer arrives. This lays out one paged screen first, so that the JVM's
	 * first class loading does not delay the next screen's layout past its answer.
	 */
	static void warmUp() {
		if (!warm)
			Robolectric.buildActivity(Search.class).setup();
		warm = true;
	}

	/** Runs the paused main looper, with short sleeps, until the screen shows what a test waits for. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the screen did not change within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void longPress(AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** The screen that the activity opened last, with one of its extras: "ClassName extra". */
	static String next(Activity activity, String extra) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getShortClassName() + " " + next.getStringExtra(extra);
	}

	/** Taps the positive button of the dialog on screen. */
	static void accept() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
