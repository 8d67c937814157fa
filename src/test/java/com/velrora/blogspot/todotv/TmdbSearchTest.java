/*
 * Checks TmdbSearch started from its url extra and from its search box. The tests cover the result
 * list, the info panel a tap opens, the Related and TmdbInfo screens started by its buttons and by
 * a long press, and the dialog shown when nothing matches. Results live in static lists indexed
 * alike, so row i's name, id and network are all read at index i.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TmdbSearchTest {

	@Test
	public void seriesSearchFromTheExtraAndTheBox() {
		// The url extra wraps the term in bold tags, and the search still yields three results.
		TmdbSearch screen = Robolectric.buildActivity(TmdbSearch.class,
				new Intent().putExtra("url", "<b>glass</b>")).setup().get();
		Ui.until(() -> TmdbSearch.arraylist.size() == 3);
		TmdbSearch.lvsearch.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llTmdbSearchInfo).getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.tvTmdbSearchInfo)).getText().toString()
				.contains(TmdbSearch.arraylist.get(0)));
		String id = TmdbSearch.arraylistid.get(0);
		screen.findViewById(R.id.bTmdbSearchRelated).performClick();
		assertEquals(".Related " + id, Ui.next(screen, "Id"));
		screen.findViewById(R.id.bTmdbSearchGetMore).performClick();
		assertEquals(".TmdbInfo " + id, Ui.next(screen, "id"));
		Ui.longPress(TmdbSearch.lvsearch, 1);
		assertEquals(".TmdbInfo " + TmdbSearch.arraylistid.get(1), Ui.next(screen, "id"));
		TmdbSearch.lvsearch.performItemClick(null, 1, 1);
		// An empty network entry still gives an info text that starts with the name and "Started :
		// ".
		assertTrue("The Saltglass Files has no network", ((TextView) screen.findViewById(R.id.tvTmdbSearchInfo)).getText().toString()
				.startsWith("The Saltglass Files\nStarted : ") && TmdbSearch.arraylistNetwork.get(1).isEmpty());

		EditText box = (EditText) screen.findViewById(R.id.etTmdbSearch);
		box.setText("kettle");
		// The key-down event starts the search, which yields one result, Kettle & Quarry. The
		// key-up that follows leaves the list at one.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.until(() -> TmdbSearch.arraylist.size() == 1);
		assertEquals("Kettle & Quarry", TmdbSearch.arraylist.get(0));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, TmdbSearch.arraylist.size());

		// A term with no match leaves the adapter empty and opens a "No Data Found" dialog.
		box.setText("zzzz");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Ui.until(() -> TmdbSearch.lvsearch.getAdapter().getCount() == 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Data Found", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle());
	}
}
