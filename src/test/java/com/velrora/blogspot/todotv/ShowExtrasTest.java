/*
 * Checks the stats, comments, fanart and related-shows screens. Each screen is built with an
 * intent naming a show or an episode; the test then waits until the screen's static list or view
 * is filled and checks the counts, dialogs and next activities. The stats and comments screens get
 * full URLs built on TRAKT, fanart gets a show id in "id", and Related gets one in "Id". The cases
 * with no results are checked through the latest dialog's title and buttons.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
public class ShowExtrasTest {

	/**
	 * The base of the stats and comments URLs; a show id, or a show/season/episode path, is
	 * appended to it.
	 */
	private static final String TRAKT = "http://api.trakt.tv/show/";

	/**
	 * Reads the dialog's title through its Robolectric shadow.
	 */
	private static String title(AlertDialog dialog) {
		return ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString();
	}

	@Test
	public void statsForAShowAndForAnEpisode() {
		ShowStats screen = Robolectric.buildActivity(ShowStats.class,
				new Intent().putExtra("id", TRAKT + "stats.json/YOUR_TRAKT_API_KEY/70137")).setup().get();
		Ui.until(() -> ((TextView) screen.findViewById(R.id.tvStatsVotes)).getText().length() > 0);
		// The labels are parsed as integers. votes must equal loved plus hated, for example 30 and
		// 12 give 42. The ten counts in arraylist must add up to votes as well.
		int votes = Integer.parseInt(((TextView) screen.findViewById(R.id.tvStatsVotes)).getText().toString());
		int loved = Integer.parseInt(((TextView) screen.findViewById(R.id.tvStatsLoved)).getText().toString());
		int hated = Integer.parseInt(((TextView) screen.findViewById(R.id.tvStatsHated)).getText().toString());
		assertEquals(votes, loved + hated);
		assertEquals(10, ShowStats.arraylist.size());
		int sum = 0;
		for (String count : ShowStats.arraylist)
			sum += Integer.parseInt(count);
		assertEquals(votes, sum);

		// An episode URL fills the same screen. The plays label is what the test waits for here,
		// and arraylist again holds ten entries.
		ShowStats episode = Robolectric.buildActivity(ShowStats.class,
				new Intent().putExtra("id", TRAKT + "episode/stats.json/YOUR_TRAKT_API_KEY/70137/2/02")).setup().get();
		Ui.until(() -> ((TextView) episode.findViewById(R.id.tvStatsPlays)).getText().length() > 0);
		assertEquals(10, ShowStats.arraylist.size());
	}

	@Test
	public void commentsListOrTheNoDataDialog() {
		Comments screen = Robolectric.buildActivity(Comments.class,
				new Intent().putExtra("id", TRAKT + "comments.json/YOUR_TRAKT_API_KEY/70137")).setup().get();
		Ui.until(() -> Comments.lvComments.getAdapter() != null);
		// The show has two comments. Tapping row 1 opens a dialog whose message is that comment's
		// text from arraylist.
		assertEquals(2, Comments.lvComments.getAdapter().getCount());
		Comments.lvComments.performItemClick(null, 1, 1);
		assertEquals(Comments.arraylist.get(1),
				((ShadowAlertDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage().toString());

		Robolectric.buildActivity(Comments.class,
				new Intent().putExtra("id", TRAKT + "episode/comments.json/YOUR_TRAKT_API_KEY/70137/1/1")).setup();
		// The size is checked as well, because the static arraylist may still hold the show's two
		// comments while the episode's single comment loads.
		Ui.until(() -> Comments.lvComments.getAdapter() != null && Comments.arraylist.size() == 1);

		Comments none = Robolectric.buildActivity(Comments.class,
				new Intent().putExtra("id", TRAKT + "comments.json/YOUR_TRAKT_API_KEY/70285")).setup().get();
		// Show 70285 has no comments, so a "No data found!" dialog appears. Its negative button
		// closes the screen, as isFinishing shows.
		Ui.until(() -> ShadowDialog.getLatestDialog() != null && title((AlertDialog) ShadowDialog.getLatestDialog()).equals("No data found!"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.until(none::isFinishing);
	}

	@Test
	public void fanartPreviewsOrRetry() {
		Fanart screen = Robolectric.buildActivity(Fanart.class, new Intent().putExtra("id", "70137")).setup().get();
		Ui.until(() -> Fanart.lvFanart.getAdapter() != null && Fanart.lvFanart.getAdapter().getCount() > 0);
		// There are five previews, each ending in ".png/preview". A tap starts ImageDownload with
		// "/preview" removed, so ".../a.png/preview" becomes ".../a.png".
		assertEquals(5, Fanart.arraylist.size());
		assertTrue(Fanart.arraylist.get(0).endsWith(".png/preview"));
		Fanart.lvFanart.performItemClick(null, 0, 0);
		assertEquals(".ImageDownload " + Fanart.arraylist.get(0).replace("/preview", ""), Ui.next(screen, "url"));

		// For show id 1 the screen shows an "Error!" dialog whose positive button reads "Retry".
		Robolectric.buildActivity(Fanart.class, new Intent().putExtra("id", "1")).setup();
		Ui.until(() -> ShadowDialog.getLatestDialog() != null && title((AlertDialog) ShadowDialog.getLatestDialog()).equals("Error!"));
		assertEquals("Retry", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void relatedGridPanelToggleAndItsRelated() {
		Related screen = Robolectric.buildActivity(Related.class, new Intent().putExtra("Id", "70137")).setup().get();
		Ui.until(() -> Related.lvRelative.getAdapter() != null);
		// The related list leaves out the show it was opened for.
		assertFalse(Related.arraylist.contains("The Tinmaker's Daughter"));
		Related.lvRelative.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llRelatedInfo).getVisibility());
		String shown = Related.arraylist.get(0);
		String imdb = Related.arraylistimdb_id.get(0);
		// The watch store keys the row by its IMDb id without the "tt" prefix, so tt0910413 is
		// stored as 0910413.
		Related.tbwatch.performClick();
		assertTrue(new moviedbHelper(screen).Exists(imdb.replace("tt", "")));

		screen.findViewById(R.id.bRelatedGetMore).performClick();
		assertEquals(".TmdbInfo " + Related.arraylistid.get(0), Ui.next(screen, "id"));
		// A long press on row 1 opens that row's detail directly.
		Ui.longPress(Related.lvRelative, 1);
		assertEquals(".TmdbInfo " + Related.arraylistid.get(1), Ui.next(screen, "id"));
		// The related-of-related button hides the panel and empties the list at once. The list
		// then refills with rows that leave out the show shown before.
		screen.findViewById(R.id.bRelatedRelated).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.llRelatedInfo).getVisibility());
		assertEquals("no old row to tap while the new ones load", 0, Related.lvRelative.getAdapter().getCount());
		Ui.until(() -> !Related.arraylist.isEmpty() && !Related.arraylist.contains(shown));
	}
}
