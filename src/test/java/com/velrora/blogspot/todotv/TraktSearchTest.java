/*
 * Checks TraktSearch started with a term in the url extra. The first test covers the matching
 * shows, the info panel a tap fills, the watch toggle keyed by the row's arraylisttvdb_id entry,
 * and the screens the panel's buttons start. The second covers the search box that the menu item
 * shows and hides. The row lists are static and indexed alike, so row i's name, year, percentage
 * and id are read at index i.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraktSearchTest {

	@Test
	public void searchShowsResultsAndActsOnTheTappedShow() {
		TraktSearch screen = Robolectric.buildActivity(TraktSearch.class,
				new Intent().putExtra("url", "glass")).setup().get();
		Ui.until(() -> TraktSearch.lvRelative.getAdapter() != null);
		assertEquals(3, TraktSearch.lvRelative.getAdapter().getCount());
		// Every result name contains the term, ignoring case.
		for (String name : TraktSearch.arraylist)
			assertTrue(name.toLowerCase().contains("glass"));

		TraktSearch.lvRelative.performItemClick(null, 1, 1);
		String name = ((TextView) screen.findViewById(R.id.tvTraktSearchInfoName)).getText().toString();
		// The info label puts the name, the year, and "Ratings : " with the percentage on three
		// lines.
		assertEquals(TraktSearch.arraylist.get(1) + "\n" + TraktSearch.arraylistyear.get(1) + "\nRatings : "
				+ TraktSearch.arraylistpercentage.get(1), name);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llTraktSearchInfo).getVisibility());

		// A helper opened on the application context still sees what the toggle stores. One click
		// adds the id and a second click removes it.
		moviedbHelper db = new moviedbHelper(RuntimeEnvironment.getApplication());
		String id = TraktSearch.arraylisttvdb_id.get(1);
		assertFalse(TraktSearch.tbwatch.isChecked());
		TraktSearch.tbwatch.performClick();
		assertTrue(db.Exists(id));
		TraktSearch.tbwatch.performClick();
		assertFalse(db.Exists(id));

		// Get More passes the tapped row's id to TmdbInfo in "id", and the search button passes it
		// to Related in "Id".
		screen.findViewById(R.id.bTraktSearchGetMore).performClick();
		assertEquals(".TmdbInfo " + id, Ui.next(screen, "id"));
		screen.findViewById(R.id.bTraktSearchTraktSearch).performClick();
		assertEquals(".Related " + id, Ui.next(screen, "Id"));
		Ui.longPress(TraktSearch.lvRelative, 0);
		assertEquals(".TmdbInfo " + TraktSearch.arraylisttvdb_id.get(0), Ui.next(screen, "id"));
		// The Saltglass Files, before it, has no country or network.
		TraktSearch.lvRelative.performItemClick(null, 2, 2);
		// Row 2 is Glasswing, and Get More must pass its id 70877.
		assertEquals("Glasswing", TraktSearch.arraylist.get(2));
		screen.findViewById(R.id.bTraktSearchGetMore).performClick();
		assertEquals(".TmdbInfo 70877", Ui.next(screen, "id"));
	}

	@Test
	public void searchBoxTogglesAndSearchesAgainWithThreeLetters() {
		TraktSearch screen = Robolectric.buildActivity(TraktSearch.class,
				new Intent().putExtra("url", "the")).setup().get();
		Ui.until(() -> TraktSearch.lvRelative.getAdapter() != null);
		EditText box = (EditText) screen.findViewById(R.id.etTmdbSearch);
		// The box is hidden until the menu search item is pressed, and a second press hides it
		// again.
		assertEquals(View.GONE, box.getVisibility());
		shadowOf(screen).clickMenuItem(R.id.menuSearch);
		assertEquals(View.VISIBLE, box.getVisibility());

		int before = TraktSearch.lvRelative.getAdapter().getCount();
		// Two letters start no new search, so the count stays as it was.
		box.setText("wi");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.until(() -> true);
		assertEquals(before, TraktSearch.lvRelative.getAdapter().getCount());
		box.setText("glasswing");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.until(() -> TraktSearch.lvRelative.getAdapter().getCount() == 1);
		assertEquals("Glasswing", TraktSearch.arraylist.get(0));
		// The key-up after the search changes nothing, so one result remains.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, TraktSearch.arraylist.size());

		shadowOf(screen).clickMenuItem(R.id.menuSearch);
		assertEquals(View.GONE, box.getVisibility());
	}
}
