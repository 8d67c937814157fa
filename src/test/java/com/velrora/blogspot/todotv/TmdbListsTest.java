/*
 * Checks the list screens TmdbPopular, TmdbTopRated, TmdbOnAir and TmdbAiringToday. The tests
 * cover the order each list mode gives, that reaching the bottom fetches exactly one more page,
 * and that a page arriving after its screen is closed adds nothing. The lists are static fields
 * read through the class, while the page counter and the loader view llload belong to each
 * activity instance.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashSet;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmdbListsTest {

	/**
	 * Builds TmdbPopular with one mode extra whose value is empty. The static list is copied
	 * because the next call refills that same list.
	 */
	private static ArrayList<String> first(String extra) {
		Robolectric.buildActivity(TmdbPopular.class, new Intent().putExtra(extra, "")).setup();
		Ui.until(() -> TmdbPopular.lvPopular.getAdapter() != null);
		return new ArrayList<String>(TmdbPopular.arraylist);
	}

	@Test
	public void popularTopAndDiscoverEachListTheirOwnOrder() {
		ArrayList<String> popular = first("popular");
		ArrayList<String> top = first("top");
		ArrayList<String> discover = first("discover");
		// popular and top hold 20 titles each. popular differs from top, and top differs from
		// discover.
		assertEquals(20, popular.size());
		assertEquals(20, top.size());
		assertNotEquals(popular, top);
		assertNotEquals(top, discover);
		// The dates read here belong to the last list built, discover, and must run from newest to
		// oldest when compared as strings.
		for (int i = 1; i < TmdbPopular.arraylistrelease_date.size(); i++)
			assertTrue(TmdbPopular.arraylistrelease_date.get(i - 1).compareTo(TmdbPopular.arraylistrelease_date.get(i)) >= 0);
	}

	@Test
	public void scrollingToTheBottomLoadsTheNextPageAndTapSearches() {
		TmdbTopRated screen = Robolectric.buildActivity(TmdbTopRated.class).setup().get();
		Ui.until(() -> TmdbTopRated.lvPopular.getAdapter() != null);
		assertEquals(20, TmdbTopRated.arraylist.size());
		// Popularity values are parsed as doubles rather than compared as text, so 10.1 ranks
		// above 9.5.
		for (int i = 1; i < 20; i++)
			assertTrue(Double.parseDouble(TmdbTopRated.arraylistpopularity.get(i - 1))
					>= Double.parseDouble(TmdbTopRated.arraylistpopularity.get(i)));
		// The number of live NetworkDispatcher threads is taken before paging so it can be
		// compared afterwards.
		long dispatchers = dispatchers();
		GridView grid = TmdbTopRated.lvPopular;
		// Selecting the last row, 19, is the bottom scroll that asks for page 2.
		grid.setSelection(19);
		Ui.until(() -> screen.page > 1);
		// More scroll events at the bottom while page 2 is loading ask for no further page.
		grid.setSelection(18);
		Ui.until(() -> true);
		grid.setSelection(19);
		Ui.until(() -> true);
		assertEquals(2, screen.page);
		// 26 rows means page 2 added six to the first 20.
		Ui.until(() -> TmdbTopRated.arraylist.size() == 26);
		assertEquals("the next page starts no new request threads", dispatchers, dispatchers());

		grid.performItemClick(null, 0, 0);
		// Tapping a title starts TraktSearch with its name, spaces turned into plus signs.
		assertEquals(".TraktSearch " + TmdbTopRated.arraylist.get(0).replace(" ", "+"), Ui.next(screen, "url"));
	}

	private static long dispatchers() {
		// Counts every live thread that is a NetworkDispatcher.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void onAirAndAiringTodayListRunningShows() {
		// Page 10 is the last that loadnext fetches, so reaching the bottom fetches nothing more.
		TmdbOnAir onAir = Robolectric.buildActivity(TmdbOnAir.class).setup().get();
		// page is set right after setup, before the first list is shown.
		onAir.page = 10;
		Ui.until(() -> TmdbOnAir.lvPopular.getAdapter() != null);
		int running = TmdbOnAir.arraylist.size();
		// Between 1 and 25 rows, so no further page was added to the first one.
		assertTrue(running > 0 && running < 26);
		TmdbOnAir.lvPopular.setSelection(running - 1);
		Ui.until(() -> true);
		assertEquals("no loader when nothing loads", View.GONE, onAir.llload.getVisibility());
		onAir.finish();
		// A screen closed before its page arrives adds nothing to the next screen's list.
		Robolectric.buildActivity(TmdbAiringToday.class).setup().pause().stop().destroy();
		TmdbAiringToday today = Robolectric.buildActivity(TmdbAiringToday.class).setup().get();
		today.page = 10;
		Ui.until(() -> TmdbAiringToday.lvPopular.getAdapter() != null && today.llload.getVisibility() == View.GONE);
		assertTrue(TmdbAiringToday.arraylist.size() > 0);
		// A set built from the list has the same size as the list, so no title appears twice.
		assertEquals(new HashSet<>(TmdbAiringToday.arraylist).size(), TmdbAiringToday.arraylist.size());
		TmdbAiringToday.lvPopular.setSelection(TmdbAiringToday.arraylist.size() - 1);
		Ui.until(() -> true);
		assertEquals(View.GONE, today.llload.getVisibility());
		// TmdbOnAir.arraylist is static and keeps its rows after onAir finished, so every show
		// airing today must also be among them.
		assertTrue(TmdbOnAir.arraylist.containsAll(TmdbAiringToday.arraylist));
	}
}
