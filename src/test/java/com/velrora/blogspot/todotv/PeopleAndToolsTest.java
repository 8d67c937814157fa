/*
 * Exercises the person, title, image download and video search screens in Robolectric, polling
 * until asynchronous results reach the views. The title test checks both a full reply and the
 * service's error text in the title line; the download test expects a file named from the URL path
 * and a failure toast for a missing image; the search test checks that the plus-joined query
 * survives encoding.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleAndToolsTest {

	@Test
	public void personDetailsAndKnownFor() {
		Ui.warmUp();
		// The static name is cleared so the wait below only ends when this person's data arrives.
		ImdbPeople.name = null;
		ImdbPeople screen = Robolectric.buildActivity(ImdbPeople.class, new Intent().putExtra("url", "Mara+Quellin")).setup().get();
		Ui.until(() -> "Mara Quellin".equals(ImdbPeople.tvname.getText().toString()));
		assertEquals(ImdbPeople.birthDate, ImdbPeople.tvbirthDate.getText().toString());
		assertTrue(ImdbPeople.tvbio.getText().toString().startsWith("Mara Quellin is"));
		assertTrue(ImdbPeople.arraylist.size() > 0);
		// Selecting navigation item 1 shows the known-for list, which fills asynchronously.
		screen.getActionBar().setSelectedNavigationItem(1);
		Ui.until(() -> ImdbPeople.lvKnownfor != null && ImdbPeople.lvKnownfor.getAdapter() != null);
		// Annulled Bay, first in her list, is dropped as a "null" title; the row after it is Copperleaf Station.
		ImdbPeople.lvKnownfor.performItemClick(null, 0, 0);
		assertEquals(".ImdbInfo http://www.omdbapi.com/?i=tt0913717&plot=full&tomatoes=true", Ui.next(screen, "url"));
	}

	@Test
	public void titleDetailsOrWhatTheServiceSays() {
		ImdbInfo screen = Robolectric.buildActivity(ImdbInfo.class,
				new Intent().putExtra("url", "http://www.omdbapi.com/?i=tt0910413&plot=full&tomatoes=true")).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.tvImdbInfoTitle);
		Ui.until(() -> title.getText().length() > 0);
		assertEquals("The Tinmaker's Daughter", title.getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.tvImdbInfoActors)).getText().toString().startsWith("Actors : "));

		ImdbInfo unknown = Robolectric.buildActivity(ImdbInfo.class,
				new Intent().putExtra("url", "http://www.omdbapi.com/?i=tt0000001")).setup().get();
		TextView error = (TextView) unknown.findViewById(R.id.tvImdbInfoTitle);
		Ui.until(() -> error.getText().length() > 0);
		// The unknown id takes the Response False path, so the title view shows the service's
		// error text rather than a toast.
		assertEquals("Incorrect IMDb ID.", error.getText().toString());
	}

	@Test
	public void imageDownloadSavesThePictureOrSaysItFailed() {
		ImageDownload screen = Robolectric.buildActivity(ImageDownload.class,
				new Intent().putExtra("url", "http://slurm.trakt.us/images/posters/original/70137.jpg")).setup().get();
		// isFinishing turns true only after the worker's result has been posted back and finish
		// has run, so the toast has already been shown.
		Ui.until(screen::isFinishing);
		// The path images/posters/original/70137.jpg becomes this underscore-joined name.
		File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images_posters_original_70137.jpg");
		assertEquals("Saved to " + file.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(file.length() > 0);

		ImageDownload failing = Robolectric.buildActivity(ImageDownload.class,
				new Intent().putExtra("url", "http://slurm.trakt.us/images/none")).setup().get();
		Ui.until(failing::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
	}

	@Test
	public void youtubeSearchViewsTheQuery() {
		YoutubeSearch screen = Robolectric.buildActivity(YoutubeSearch.class,
				new Intent().putExtra("vid", "Kettle+&+Quarry+S1E2")).setup().get();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The parsed query parameter decodes each plus to a space, so spaces are turned back
		// before comparing with the extra; the ampersand survives because it was encoded.
		assertEquals("Kettle+&+Quarry+S1E2", view.getData().getQueryParameter("search_query").replace(" ", "+"));
	}
}
