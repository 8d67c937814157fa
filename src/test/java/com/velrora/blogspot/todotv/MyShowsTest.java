/*
 * Fills the watch-list database with named shows, starts MyShows in Robolectric and reads its
 * state through the screen's static views and lists. The tests cover the count and the five-item
 * show dialog, a long-press update that stores status and episode lines and then adds two episode
 * items to the dialog, the swipeable info panel and its buttons, and the empty offline case with
 * its connection line.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShowsTest {

	/**
	 * Arguments must come in id, name pairs; each show is saved with the year 2024.
	 */
	private static MyShows start(String... shows) {
		moviedbHelper db = new moviedbHelper(RuntimeEnvironment.getApplication());
		for (int i = 0; i < shows.length; i += 2)
			db.addShow(new moviedb(Integer.parseInt(shows[i]), shows[i + 1], "2024"));
		return Robolectric.buildActivity(MyShows.class).setup().get();
	}

	/**
	 * Returns each item's text from the latest dialog's list, in display order.
	 */
	private static List<String> dialogItems() {
		ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			texts.add(items.getItem(i).toString());
		return texts;
	}

	private static void choose(int item) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, item, item);
	}

	/**
	 * Sends a down, move, up sequence along y 20 lasting 20 ms, so a 230-pixel span makes a fast,
	 * plainly horizontal fling.
	 */
	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 20, 0));
	}

	@Test
	public void savedShowsTheirCountAndTheDialog() {
		MyShows screen = start("70137", "The Tinmaker's Daughter", "70100", "Harbor of Glass");
		assertEquals("2", MyShows.tvCount.getText().toString());
		assertEquals(2, MyShows.lvMovies.getAdapter().getCount());
		assertEquals(View.GONE, MyShows.lladd.getVisibility());
		assertEquals("Tap and hold on a show to update it", ShadowToast.getTextOfLatestToast());

		MyShows.lvMovies.performItemClick(null, 0, 0);
		// The choose calls below rely on this order: 0 removes, 1 recommends, 2 opens info, 3
		// shares.
		assertEquals("[Remove From List, Recommend Like This, Get More Info, Share Via, Update]", dialogItems().toString());
		String first = MyShows.arraylistid.get(0);
		choose(1);
		assertEquals(".Related " + first, Ui.next(screen, "Id"));
		MyShows.lvMovies.performItemClick(null, 0, 0);
		choose(2);
		assertEquals(".TmdbInfo " + first, Ui.next(screen, "id"));
		MyShows.lvMovies.performItemClick(null, 0, 0);
		choose(3);
		// Sharing goes through a chooser, so the share intent is the EXTRA_INTENT inside the
		// started one.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hey Iam Watching '" + MyShows.arraylistname.get(0) + "' and it is great.", share.getStringExtra(Intent.EXTRA_TEXT));
		String second = MyShows.arraylistid.get(1);
		MyShows.lvMovies.performItemClick(null, 1, 1);
		choose(0);
		assertEquals("1", MyShows.tvCount.getText().toString());
		assertFalse(new moviedbHelper(screen).Exists(second));
	}

	@Test
	public void longPressUpdatesTheShowThenTheDialogOffersItsEpisodes() {
		MyShows screen = start("70100", "Harbor of Glass", "70137", "The Tinmaker's Daughter");
		// Long-pressing row 1 updates the second show; the wait ends on the Updated toast because
		// the update finishes asynchronously.
		Ui.longPress(MyShows.lvMovies, 1);
		Ui.until(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
		String stored = new moviedbHelper(screen).getAllShows().get(1).getYear();
		// The year column now holds the status, latest episode, next episode and start lines
		// separated by newlines, with episodes written as season x episode.
		assertTrue(stored.startsWith("Status Returning Series\nLatest Episode 02x"));
		assertTrue(stored.contains("\nNext Episode 02x"));
		assertTrue(stored.contains("\nStarted "));

		MyShows.lvMovies.performItemClick(null, 0, 0);
		assertEquals("a show never updated offers no episodes", 5, dialogItems().size());
		MyShows.lvMovies.performItemClick(null, 1, 1);
		List<String> items = dialogItems();
		assertEquals(7, items.size());
		// Item text such as Whats In Episode 02x05 becomes 02x05, and the expected id extra turns
		// the x into a slash.
		String latest = items.get(4).replace("Whats In Episode ", "");
		String next = items.get(5).replace("Whats In Episode ", "");
		choose(4);
		assertEquals(".Episode 70137/" + latest.replace("x", "/"), Ui.next(screen, "id"));
		MyShows.lvMovies.performItemClick(null, 1, 1);
		choose(5);
		assertEquals(".Episode 70137/" + next.replace("x", "/"), Ui.next(screen, "id"));
	}

	@Test
	public void infoPanelSwipesWrapAndItsButtonsActOnTheShownShow() {
		MyShows screen = start("70137", "The Tinmaker's Daughter", "70100", "Harbor of Glass", "70211", "Marrowgate");
		// pos is static, so it is reset before the swipes to make the wrap predictable.
		MyShows.pos = 0;
		// Swiping left from the first of three shows wraps to the last, index 2; the swipe right
		// from there, on another view, wraps back to index 0.
		fling(MyShows.tvname, 250, 20);
		assertEquals(MyShows.arraylistname.get(2), MyShows.tvname.getText().toString());
		assertEquals(View.VISIBLE, MyShows.llbuttons.getVisibility());
		assertEquals(View.GONE, MyShows.tvconnection.getVisibility());
		fling(MyShows.tvDates, 20, 250);
		assertEquals(MyShows.arraylistname.get(0), MyShows.tvname.getText().toString());

		screen.findViewById(R.id.bMyShowsGetMore).performClick();
		assertEquals(".TmdbInfo " + MyShows.arraylistid.get(0), Ui.next(screen, "id"));
		screen.findViewById(R.id.bMyShowsRecommend).performClick();
		assertEquals(".Related " + MyShows.arraylistid.get(0), Ui.next(screen, "Id"));
		screen.findViewById(R.id.bMyShowsUpdate).performClick();
		Ui.until(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
		// The Remove button acts on the show currently shown, index 0 after the wrap, leaving two.
		String removed = MyShows.arraylistid.get(0);
		screen.findViewById(R.id.bMyShowsRemove).performClick();
		assertFalse(new moviedbHelper(screen).Exists(removed));
		assertEquals("2", MyShows.tvCount.getText().toString());
	}

	@Test
	public void emptyListOfflineToastAndConnectionLine() {
		// Turning key_tips off keeps any tip toast from replacing the offline message checked
		// next.
		RuntimeEnvironment.getApplication().getSharedPreferences("ShowSharedPref", 0).edit().putBoolean("key_tips", false).commit();
		MyShows screen = Robolectric.buildActivity(MyShows.class, new Intent().putExtra("internet", false)).setup().get();
		assertEquals("Connection Error, showing my movies section. Please turn on network connection.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, MyShows.lladd.getVisibility());
		MyShows.lladd.performClick();
		assertEquals("Network Error!", ShadowToast.getTextOfLatestToast());

		// Tapping the connection line sets the static internet flag, after which the add area
		// opens the trending grid with no id extra.
		MyShows.tvconnection.performClick();
		assertTrue(MyShows.internet);
		MyShows.lladd.performClick();
		assertEquals(".TrandingGrid null", Ui.next(screen, "id"));
	}
}
