/*
 * Opens the show screen TmdbInfo and the Episode screen for fixed ids and checks three things: the
 * texts they fill in, the watch toggle's effect on the moviedbHelper store, and the activity and
 * extra that each button, image and grid tap starts. These screens keep their views and data in
 * static fields. The tests therefore read them through the class, clear some of them before
 * building, and wait on conditions over them, because the data comes in after setup returns. Each
 * expected next screen is written as its short class name, a space and the value of one extra.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailTest {

	@Test
	public void showTabsButtonsAndGrids() {
		Ui.warmUp();
		// Statics can outlive the activity that filled them, so these two are cleared before the
		// screen is built.
		TmdbInfo.title = null;
		TmdbInfo.latestepisode = null;
		TmdbInfo screen = Robolectric.buildActivity(TmdbInfo.class, new Intent().putExtra("id", "70137")).setup().get();
		// The checks below read several fields filled from the answers, so the condition waits for
		// both the title and a latest-episode text.
		Ui.until(() -> "The Tinmaker's Daughter".equals(TmdbInfo.tvtitle.getText().toString())
				&& TmdbInfo.tvlatestepisode.getText().length() > 0);
		assertEquals("Country : United Kingdom", TmdbInfo.tvcountry.getText().toString());
		assertEquals("Status : Continuing", TmdbInfo.tvstatus.getText().toString());
		assertTrue(TmdbInfo.tvgenres.getText().toString().startsWith("Genre : "));
		// The action bar takes the show's name as its title.
		assertEquals("The Tinmaker's Daughter", screen.getActionBar().getTitle());
		assertTrue(TmdbInfo.tvlatestepisode.getText().toString().startsWith("Latest Episode 02x"));
		assertTrue(TmdbInfo.tvnextepisode.getText().toString().startsWith("Next Episode 02x"));

		// A new helper on the screen's context reads the same store the toggle writes. The first
		// click adds id 70137 and the second removes it.
		moviedbHelper db = new moviedbHelper(screen);
		assertFalse(TmdbInfo.tbwatch.isChecked());
		TmdbInfo.tbwatch.performClick();
		assertTrue(db.Exists("70137"));
		TmdbInfo.tbwatch.performClick();
		assertFalse(db.Exists("70137"));

		TmdbInfo.bimdb.performClick();
		assertEquals(".ImdbInfo http://www.omdbapi.com/?i=tt0910413&plot=full&tomatoes=true", Ui.next(screen, "url"));
		// The poster tap needs Ui.accept before ImageDownload is started; the fanart tap below
		// needs it too.
		TmdbInfo.ivposter.performClick();
		Ui.accept();
		assertEquals(".ImageDownload http://slurm.trakt.us/images/posters/original/70137.jpg", Ui.next(screen, "url"));
		TmdbInfo.ivfanart.performClick();
		Ui.accept();
		assertEquals(".ImageDownload http://slurm.trakt.us/images/fanart/original/70137.jpg", Ui.next(screen, "url"));

		TmdbInfo.bStats.performClick();
		// ShowStats and Comments get a full URL in "id", while Related and Seasons get the bare
		// show id in "Id" with a capital I.
		assertEquals(".ShowStats http://api.trakt.tv/show/stats.json/YOUR_TRAKT_API_KEY/70137", Ui.next(screen, "id"));
		TmdbInfo.bRelated.performClick();
		assertEquals(".Related 70137", Ui.next(screen, "Id"));
		TmdbInfo.bComments.performClick();
		assertEquals(".Comments http://api.trakt.tv/show/comments.json/YOUR_TRAKT_API_KEY/70137", Ui.next(screen, "id"));
		TmdbInfo.bFanart.performClick();
		assertEquals(".Fanart 70137", Ui.next(screen, "id"));
		TmdbInfo.byoutube.performClick();
		// The title's spaces become plus signs, and "Tv Series" is added for the video search.
		assertEquals(".YoutubeSearch The+Tinmaker's+Daughter+Tv+Series", Ui.next(screen, "vid"));

		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
		// gvActor is checked for null first, because the grid may not exist until the fourth pager
		// page (index 3) has been made.
		Ui.until(() -> TmdbInfo.gvActor != null && TmdbInfo.gvActor.getAdapter().getCount() == 3);
		// performItemClick with a null view acts as a tap on row 0. The expected id joins the show
		// id with the season and episode at index 0, using slashes.
		TmdbInfo.gvEpisode.performItemClick(null, 0, 0);
		assertEquals(".Episode 70137/" + TmdbInfo.epseason.get(0) + "/" + TmdbInfo.epnumber.get(0), Ui.next(screen, "id"));
		screen.findViewById(R.id.bTmdbInfoTopEpisodes).performClick();
		// Only the two extras of this started activity are checked, not its class.
		Intent all = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals("3111 70137", all.getStringExtra("id") + " " + all.getStringExtra("idt"));
		TmdbInfo.bSeasons.performClick();
		assertEquals(".Seasons 70137", Ui.next(screen, "Id"));
		TmdbInfo.gvActor.performItemClick(null, 0, 0);
		// The actor name's spaces become plus signs for the people lookup.
		assertEquals(".ImdbPeople " + TmdbInfo.acname.get(0).replace(" ", "+"), Ui.next(screen, "url"));

		// A second show, 70618, whose latest episode is in season 3; for this show the
		// next-episode label stays empty.
		Robolectric.buildActivity(TmdbInfo.class, new Intent().putExtra("id", "70618")).setup();
		Ui.until(() -> TmdbInfo.tvlatestepisode.getText().toString().startsWith("Latest Episode 03x"));
		assertEquals("the ended show has no next episode", "", TmdbInfo.tvnextepisode.getText().toString());

		// One actor of The Saltglass Files has no known role.
		TmdbInfo salt = Robolectric.buildActivity(TmdbInfo.class, new Intent().putExtra("id", "70285")).setup().get();
		Ui.until(() -> "The Saltglass Files".equals(TmdbInfo.tvtitle.getText().toString()));
		((ViewPager) salt.findViewById(R.id.pager)).setCurrentItem(3);
		// The check on getContext() makes sure the static grid belongs to this newest screen and
		// not to the one opened before it.
		Ui.until(() -> TmdbInfo.gvActor.getContext() == salt && TmdbInfo.gvActor.getAdapter().getCount() == 3);
	}

	/**
	 * Toasts are reset first, so a toast left from an earlier click cannot satisfy the assertion.
	 */
	private static void saysNotLoaded(View button) {
		ShadowToast.reset();
		button.performClick();
		assertEquals("Page Not Loaded Yet!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(instrumentedPackages = "com.velrora.blogspot.todotv")
	public void withoutTheShowsDataTheButtonsSayItIsNotLoaded() {
		// A configuration of its own gives this test a new sandbox, where the screens' static
		// fields start as they do when the app starts.
		Ui.warmUp();
		// Opened without an id before any of their pages was ever made, the screens still open.
		Robolectric.buildActivity(TmdbInfo.class).setup();
		Robolectric.buildActivity(Episode.class).setup();
		Ui.until(() -> Episode.tvEpisodeTitle != null);

		// The service knows no show 99999, so its ids and pictures never come, early or late.
		TmdbInfo info = Robolectric.buildActivity(TmdbInfo.class, new Intent().putExtra("id", "99999")).setup().get();
		Ui.until(() -> info.findViewById(R.id.bTraktInfoImdb) != null);
		saysNotLoaded(info.findViewById(R.id.bTraktInfoImdb));
		saysNotLoaded(info.findViewById(R.id.tbTmdbInfoWatch));
		// The refused click leaves the watch toggle unchecked.
		assertFalse(((ToggleButton) info.findViewById(R.id.tbTmdbInfoWatch)).isChecked());
		saysNotLoaded(info.findViewById(R.id.ivTraktInfoPoster));

		Episode screen = Robolectric.buildActivity(Episode.class, new Intent().putExtra("id", "99999/1/1")).setup().get();
		Ui.until(() -> screen.findViewById(R.id.bTraktInfoImdb) != null);
		saysNotLoaded(screen.findViewById(R.id.bTraktInfoImdb));
		saysNotLoaded(screen.findViewById(R.id.tbTmdbInfoWatch));
		saysNotLoaded(screen.findViewById(R.id.ivTraktInfoFanart));
	}

	@Test
	public void episodeTabsAndButtons() {
		Ui.warmUp();
		// seasonep is cleared so that the condition waits for this screen's own value.
		Episode.seasonep = null;
		// The id joins show, season and episode with slashes. The stats and comments URLs keep
		// "02" as given, while the subtitle, the picture name and the video search read episode 2.
		Episode screen = Robolectric.buildActivity(Episode.class, new Intent().putExtra("id", "70137/2/02")).setup().get();
		Ui.until(() -> Episode.seasonep != null && Episode.tvEpisodeTitle.getText().length() > 0);
		assertEquals("The Tinmaker's Daughter", Episode.tvtitle.getText().toString());
		// The subtitle is the year followed by the season and episode in brackets.
		assertEquals("2024( S2 E 2)", screen.getActionBar().getSubtitle());
		assertEquals("S2 E 2", Episode.tvEpisodeSXE.getText().toString());
		assertTrue(Episode.tvEpisodePercentage.getText().toString().startsWith("Ratings : "));

		Episode.tbwatch.performClick();
		assertTrue(new moviedbHelper(screen).Exists("70137"));
		screen.findViewById(R.id.bTraktInfoImdb).performClick();
		assertEquals(".ImdbInfo http://www.omdbapi.com/?i=tt0910413&plot=full&tomatoes=true", Ui.next(screen, "url"));
		Episode.ivEpisode.performClick();
		Ui.accept();
		assertEquals(".ImageDownload http://slurm.trakt.us/images/episodes/original/70137-2-2.jpg", Ui.next(screen, "url"));
		Episode.bstats.performClick();
		assertEquals(".ShowStats http://api.trakt.tv/show/episode/stats.json/YOUR_TRAKT_API_KEY/70137/2/02", Ui.next(screen, "id"));
		Episode.bcomments.performClick();
		assertEquals(".Comments http://api.trakt.tv/show/episode/comments.json/YOUR_TRAKT_API_KEY/70137/2/02", Ui.next(screen, "id"));
		Episode.byoutube.performClick();
		// "S2E2" is added to the title, with plus signs for spaces, for the episode's video
		// search.
		assertEquals(".YoutubeSearch The+Tinmaker's+Daughter+S2E2", Ui.next(screen, "vid"));
	}
}
