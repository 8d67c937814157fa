/*
 * Runs the watch-list helper against a Robolectric database and checks, in order, that it starts
 * empty, finds ids given with a leading zero, overwrites the year on update, and drops a row on
 * delete.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void watchListRules() {
		moviedbHelper db = new moviedbHelper(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getShowsCount());
		db.addShow(new moviedb(70100, "Harbor of Glass", "2026"));
		db.addShow(new moviedb(903747, "Saved by imdb id", "2020"));
		assertTrue(db.Exists("70100"));
		assertTrue("a leading zero names the same id", db.Exists("0903747"));
		assertFalse(db.Exists("70101"));
		assertEquals(2, db.getShowsCount());

		db.updateShow(new moviedb(70100, "Harbor of Glass", "Status Ended"));
		moviedb first = db.getAllShows().get(0);
		assertEquals(70100, first.getID());
		assertEquals("Status Ended", first.getYear());

		// Deleting matches by id alone, so the empty name and year passed with 903747 do not
		// matter.
		db.deleteShow(new moviedb(903747, "", ""));
		assertFalse(db.Exists("903747"));
		assertEquals(1, db.getAllShows().size());
		db.close();
	}
}
