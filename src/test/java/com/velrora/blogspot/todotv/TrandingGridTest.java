/*
 * Robolectric tests that drive the trending-grid screen as a user would. start() clears the static
 * title list, builds the activity and runs the main looper until the grid's adapter has rows. The
 * tests then use TrandingGrid's static fields directly and check toasts, dialogs, started intents,
 * the watchlist database and the "key_saved_tranding" preference. These fields are static and
 * outlive each screen, so every test clears arraylist before it builds one.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrandingGridTest {

	/**
	 * Without the clear, arraylist would keep titles from an earlier screen. Ui.until throws if no
	 * rows show within 10 s.
	 */
	private static TrandingGrid start() {
		TrandingGrid.arraylist.clear();
		TrandingGrid screen = Robolectric.buildActivity(TrandingGrid.class).setup().get();
		Ui.until(() -> TrandingGrid.lvTranding.getAdapter() != null && TrandingGrid.lvTranding.getAdapter().getCount() > 0);
		return screen;
	}

	@Test
	public void trendingGridPanelAndItsButtons() {
		TrandingGrid screen = start();
		// The fetched answer must give 26 rows and be kept as a JSON array string in the
		// preference.
		assertEquals(26, TrandingGrid.lvTranding.getAdapter().getCount());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ShowSharedPref", 0)
				.getString("key_saved_tranding", "").startsWith("["));

		// Position and id are both 2. A plain tap opens the info panel, whose name line is the
		// title and year joined by a newline.
		TrandingGrid.lvTranding.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llTrandingInfo).getVisibility());
		assertEquals(TrandingGrid.arraylist.get(2) + "\n" + TrandingGrid.arraylistyear.get(2),
				((TextView) screen.findViewById(R.id.tvTrandingInfoName)).getText().toString());
		String id = TrandingGrid.arraylistid.get(2);
		TrandingGrid.tbwatch.performClick();
		assertTrue(new moviedbHelper(screen).Exists(id));
		screen.findViewById(R.id.bTrandingRelated).performClick();
		// Ui.next returns "ClassName extra". Related is read with "Id" and TmdbInfo with lowercase
		// "id".
		assertEquals(".Related " + id, Ui.next(screen, "Id"));
		screen.findViewById(R.id.bTrandingGetMore).performClick();
		assertEquals(".TmdbInfo " + id, Ui.next(screen, "id"));
		Ui.longPress(TrandingGrid.lvTranding, 3);
		assertEquals(".TmdbInfo " + TrandingGrid.arraylistid.get(3), Ui.next(screen, "id"));

		// A cut-off JSON cache must make the next screen show an "Error : " toast and leave the
		// list empty.
		RuntimeEnvironment.getApplication().getSharedPreferences("ShowSharedPref", 0).edit()
				.putString("key_saved_tranding", "[{\"title\": \"Cut short").commit();
		TrandingGrid.arraylist.clear();
		Robolectric.buildActivity(TrandingGrid.class).setup();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : "));
		assertTrue(TrandingGrid.arraylist.isEmpty());
	}

	@Test
	public void addModeAddsThenAsksBeforeRemoving() {
		TrandingGrid screen = start();
		// In add mode, a tap adds the item without opening the panel. A second tap asks first, and
		// the row stays until the positive button is pressed.
		TrandingGrid.bAddwatch.performClick();
		assertEquals("Now Start Adding Movies To watchlist", ShadowToast.getTextOfLatestToast());
		String id = TrandingGrid.arraylistid.get(0);
		TrandingGrid.lvTranding.performItemClick(null, 0, 0);
		assertEquals(TrandingGrid.arraylist.get(0) + " Added", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.llTrandingInfo).getVisibility());
		moviedbHelper db = new moviedbHelper(screen);
		assertTrue(db.Exists(id));

		TrandingGrid.lvTranding.performItemClick(null, 0, 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(db.Exists(id));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> !db.Exists(id));
	}

	@Test
	public void cachedTrendingIsUsedAndPullDownFetchesAgain() {
		TrandingGrid.arraylist.clear();
		// A single complete cached item fills the grid straight from the preference, so the count
		// is 1 right after setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("ShowSharedPref", 0).edit()
				.putString("key_saved_tranding", "[{\"title\":\"Cached\",\"year\":2001,\"country\":\"c\",\"runtime\":30,"
						+ "\"overview\":\"o\",\"imdb_id\":\"tt1\",\"tvdb_id\":5,\"images\":{\"poster\":\"p\",\"fanart\":\"f\"}}]")
				.commit();
		Robolectric.buildActivity(TrandingGrid.class).setup();
		assertEquals(1, TrandingGrid.lvTranding.getAdapter().getCount());
		assertEquals("Cached", TrandingGrid.arraylist.get(0));

		long t = SystemClock.uptimeMillis();
		// A down at y=10 followed 100 ms later by a move to y=300 is a 290-pixel pull-down. It
		// must fetch again and replace the cached title with the 26 fetched rows.
		TrandingGrid.lvTranding.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		TrandingGrid.lvTranding.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		Ui.until(() -> TrandingGrid.lvTranding.getAdapter().getCount() == 26);
		assertFalse(TrandingGrid.arraylist.contains("Cached"));
	}
}
