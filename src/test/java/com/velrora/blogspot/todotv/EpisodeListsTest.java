/*
 * Drives the episode screens in Robolectric, waiting on a polling helper until their static lists
 * fill. One test checks that the all-episodes grid labels seasons as season/two-digit episode with
 * specials last, opens an episode or a special's dialog, and lets a second show replace the first;
 * the other walks from a show's seasons grid into one season and opens its episodes by button and
 * by long press.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpisodeListsTest {

	private static AllEpisodes allEpisodes(Intent intent) {
		// The screen's lists are static and outlive the activity, so they are cleared first;
		// otherwise the wait below could end on the previous show's data.
		AllEpisodes.arraylist.clear();
		AllEpisodes screen = Robolectric.buildActivity(AllEpisodes.class, intent).setup().get();
		Ui.until(() -> !AllEpisodes.arraylist.isEmpty());
		return screen;
	}

	@Test
	public void allEpisodesCountsSeasonsThenSpecials() {
		AllEpisodes screen = allEpisodes(new Intent().putExtra("id", "3188").putExtra("idt", "70396"));
		int n = AllEpisodes.arraylistseasonnum.size();
		assertEquals(AllEpisodes.arraylist.size(), n);
		assertEquals("1/01", AllEpisodes.arraylistseasonnum.get(0));
		assertTrue(AllEpisodes.arraylistseasonnum.get(n - 2).startsWith("3/"));
		assertEquals("Sp1", AllEpisodes.arraylistseasonnum.get(n - 1));

		AllEpisodes.gvAllEpisodes.performItemClick(null, 0, 0);
		// The expected text pairs the started screen's short class name with its id extra, which
		// uses the idt id rather than 3188, then season 1 and episode 01.
		assertEquals(".Episode 70396/1/01", Ui.next(screen, "id"));
		AllEpisodes.gvAllEpisodes.performItemClick(null, n - 1, n - 1);
		AlertDialog special = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(AllEpisodes.arraylist.get(n - 1), ((ShadowAlertDialog) Shadow.extract(special)).getTitle());

		// No idt extra is given here, and a tap then only toasts instead of opening an episode.
		allEpisodes(new Intent().putExtra("id", "3100"));
		assertTrue("a second show replaces the first", AllEpisodes.arraylistseasonnum.get(0).equals("1/01")
				&& AllEpisodes.arraylist.size() < n);
		AllEpisodes.gvAllEpisodes.performItemClick(null, 0, 0);
		assertEquals("Sorry!, Cannot Go Further", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void seasonsThenTheSeasonsEpisodes() {
		Seasons seasons = Robolectric.buildActivity(Seasons.class, new Intent().putExtra("Id", "70137")).setup().get();
		Ui.until(() -> Seasons.gvSeasons.getAdapter() != null);
		assertEquals(2, Seasons.gvSeasons.getAdapter().getCount());
		View row = Seasons.gvSeasons.getAdapter().getView(1, null, Seasons.gvSeasons);
		assertEquals("Season 2", ((TextView) row.findViewById(R.id.tvListTextTitle)).getText().toString());
		assertEquals("Episode's 5", ((TextView) row.findViewById(R.id.tvListTextSub)).getText().toString());
		Seasons.gvSeasons.performItemClick(null, 1, 1);
		Intent open = org.robolectric.Shadows.shadowOf(seasons).getNextStartedActivity();
		assertEquals("70137/2", open.getStringExtra("season"));

		Season season = Robolectric.buildActivity(Season.class, open).setup().get();
		Ui.until(() -> Season.gvSeason.getAdapter() != null);
		assertEquals(5, Season.gvSeason.getAdapter().getCount());
		Season.gvSeason.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, season.findViewById(R.id.llSeasonInfo).getVisibility());
		// The info panel shows the tapped episode's name with its season and episode numbers;
		// position 2 is episode 3.
		assertEquals(Season.arraylist.get(2) + "\nS 2E 3",
				((TextView) season.findViewById(R.id.tvSeasonInfoName)).getText().toString());
		season.findViewById(R.id.bSeasonGetMore).performClick();
		assertEquals(".Episode 70137/2/3", Ui.next(season, "id"));
		// A long press on position 4 opens episode 5 directly.
		Ui.longPress(Season.gvSeason, 4);
		assertEquals(".Episode 70137/2/5", Ui.next(season, "id"));
	}
}
