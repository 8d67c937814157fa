/*
 * Runs the Search screen in Robolectric against its live feed, a cached feed and settings, reading
 * state through the screen's static views. The tests cover the ten-row top list and its info panel
 * buttons, a screen closed before its feed arrives, a cached feed with a custom count refreshed by
 * a pull-down, the back-button sequence, the eleven menu rows, and the search tab's name check,
 * Enter key and cover download.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static Search start() {
		// The list is static, so it is emptied first; the wait then ends only when this screen's
		// feed has filled the adapter.
		Search.arraylist.clear();
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		Ui.until(() -> Search.lvMainTop.getAdapter() != null && Search.lvMainTop.getAdapter().getCount() > 0);
		return search;
	}

	@Test
	public void topSellingListsTheFeedAndOpensAShow() {
		Search search = start();
		// Reads the primary text colour from the action bar's themed context; a red channel above
		// 128 means light text.
		TypedArray bar = search.getActionBar().getThemedContext().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		assertTrue("light text on the dark blue bar", Color.red(bar.getColor(0, 0)) > 128);
		assertEquals(10, Search.lvMainTop.getAdapter().getCount());
		String name = Search.arraylist.get(0);
		assertTrue(name.contains(", Season "));
		View row = Search.lvMainTop.getAdapter().getView(0, null, Search.lvMainTop);
		assertEquals(name, ((TextView) row.findViewById(R.id.tvListTextTitle)).getText().toString());
		// The subtitle is a date such as May 1, 2020.
		assertTrue(((TextView) row.findViewById(R.id.tvListTextSub)).getText().toString().matches("[A-Z][a-z]+ \\d+, \\d{4}"));
		// The raw feed, with its im:name tags, is cached in preferences under key_top_itunes.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ShowSharedPref", 0)
				.getString("key_top_itunes", "").contains("<im:name>"));

		Search.lvMainTop.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, Search.llinfo.getVisibility());
		assertTrue(((TextView) search.findViewById(R.id.tvSearchInfoSumm)).getText().toString().startsWith("Total Episode's : "));
		search.findViewById(R.id.bSearchGetMore).performClick();
		// Get More searches by the name up to its first comma, spaces as plus signs: for example
		// Some Show, Season 2 becomes Some+Show.
		assertEquals(".TraktSearch " + name.replaceAll(",.*$", "").replace(" ", "+"), Ui.next(search, "url"));
		search.findViewById(R.id.bSearchTrailer).performClick();
		// The trailer search keeps the whole name, season part included, and appends +Trailer.
		assertEquals(".YoutubeSearch " + name.replace(" ", "+") + "+Trailer", Ui.next(search, "vid"));
		Search.lvMainTop.performItemClick(null, 1, 1);
		search.findViewById(R.id.bSearchTrailer).performClick();
		assertEquals(".YoutubeSearch " + Search.arraylist.get(1).replace(" ", "+") + "+Trailer", Ui.next(search, "vid"));
		// A long press on row 1 starts the same name search that Get More gives for that row.
		Ui.longPress(Search.lvMainTop, 1);
		assertEquals(".TraktSearch " + Search.arraylist.get(1).replaceAll(",.*$", "").replace(" ", "+"), Ui.next(search, "url"));
	}

	@Test
	public void leavingBeforeTheFeedArrives() {
		ActivityController<Search> left = Robolectric.buildActivity(Search.class).setup();
		Ui.until(() -> left.get().findViewById(R.id.llLoading) != null
				&& left.get().findViewById(R.id.llLoading).getVisibility() == View.VISIBLE);
		left.pause().stop().destroy();
		// The next screen's feed comes after the one that the closed screen asked for.
		start();
		assertEquals(10, Search.lvMainTop.getAdapter().getCount());
	}

	@Test
	public void cachedFeedAndSettingsCountAndPullDown() {
		Context app = RuntimeEnvironment.getApplication();
		// A one-item cached feed and a key_count of 12 are written before start, so the screen
		// fills from the cache at once, with no wait.
		app.getSharedPreferences("ShowSharedPref", 0).edit().putString("key_top_itunes",
				"<im:name>Cached Show, Season 1</im:name><im:itemCount>3</im:itemCount>"
						+ "<im:image height=\"170\">http://x/170x170-75.jpg</im:image><im:releaseDate label=\"May 1, 2020\">")
				.putInt("key_count", 12).commit();
		Robolectric.buildActivity(Search.class).setup();
		assertEquals(1, Search.lvMainTop.getAdapter().getCount());
		assertEquals("Cached Show, Season 1", Search.arraylist.get(0));
		// The 170x170-75 image URL is rewritten to the 60x60-50 form for the small image.
		assertEquals("http://x/60x60-50.jpg", Search.arraylistimageSmall.get(0));

		// A down at y 10 and a move to y 300 pull the list 290 pixels down from its top; the
		// refresh is then expected to load key_count, 12, rows.
		long t = SystemClock.uptimeMillis();
		Search.lvMainTop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		Search.lvMainTop.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		Search.lvMainTop.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300, 0));
		Ui.until(() -> Search.lvMainTop.getAdapter().getCount() == 12);
	}

	@Test
	public void backGoesToTheListThenClosesThePanelThenWarnsThenExits() {
		Search search = start();
		// With the first tab selected, back returns to tab 1 before anything else.
		Search.actionBar.setSelectedNavigationItem(0);
		search.onBackPressed();
		assertEquals(1, Search.actionBar.getSelectedNavigationIndex());
		Search.lvMainTop.performItemClick(null, 0, 0);
		search.onBackPressed();
		assertEquals(View.GONE, Search.llinfo.getVisibility());
		// With the panel closed, the next back only warns, and the one after it finishes.
		search.onBackPressed();
		assertEquals("Press back again to exit!", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		Search search = start();
		ListView menu = searchMenuFragment.lvMenu;
		assertEquals(11, menu.getAdapter().getCount());
		// Row 0 opens no screen, so the loop skips it and it is checked last by the tab it
		// selects; a word after the short class name is an extra the intent must carry.
		String[] expected = { null, ".MyShows", ".TmdbTopRated", ".TrandingGrid", ".TmdbOnAir", ".TmdbAiringToday",
				".TmdbPopular discover", ".TmdbPopular top", ".TmdbPopular popular", ".Settings", ".Help" };
		for (int row = 1; row < expected.length; row++) {
			menu.performItemClick(null, row, row);
			Intent next = shadowOf(search).getNextStartedActivity();
			String extra = expected[row].contains(" ") ? expected[row].split(" ")[1] : null;
			assertEquals(expected[row].split(" ")[0], next.getComponent().getShortClassName());
			if (extra != null)
				assertTrue(next.hasExtra(extra));
		}
		menu.performItemClick(null, 0, 0);
		assertEquals(2, Search.actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void searchTabSearchesByNameAndOffersTheCover() {
		// Static fields are reset so the wait below sees this screen's cover URL.
		searchFragment.gotphoto = false;
		searchFragment.imgurl = null;
		Search search = start();
		Search.actionBar.setSelectedNavigationItem(2);
		Ui.until(() -> searchFragment.imgurl != null);
		EditText name = (EditText) search.findViewById(R.id.etMainSearchName);
		name.setText("a");
		search.findViewById(R.id.bMainSearch).performClick();
		// One character is refused before any search starts.
		assertEquals("Movie name cannot be less then 2 characters.", ShadowToast.getTextOfLatestToast());
		name.setText("the tower");
		search.findViewById(R.id.bMainSearch).performClick();
		// The entered name is sent with spaces as plus signs.
		assertEquals(".TraktSearch the+tower", Ui.next(search, "url"));
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(".TraktSearch the+tower", Ui.next(search, "url"));
		// Enter's key down and key up together start one search, not two.
		assertNull(shadowOf(search).getNextStartedActivity());

		// Tapping the cover opens a dialog whose positive button starts the download screen with
		// the cover URL.
		searchFragment.backImage.performClick();
		AlertDialog poster = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(poster);
		poster.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals(".ImageDownload " + searchFragment.imgurl, Ui.next(search, "url"));
	}
}
