/*
 * Drives the Settings, Help and GetGenre screens under Robolectric and checks what they write to
 * the "ShowSharedPref" preferences, which toasts they raise and which activity they start next.
 * Settings values are read back from those preferences after Save. The "adscode" flag written
 * there decides, for a list of screens built one after another, whether their adView text is
 * hidden.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

	/**
	 * Opens the preferences file by name with mode 0, which is Context.MODE_PRIVATE, so a test
	 * reads the values a screen stored under that name.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ShowSharedPref", 0);
	}

	@Test
	public void settingsSavesTheCountAndTipsThenOpensSearch() {
		// setup() runs create, start and resume, so the layout is inflated and the label already
		// shows the seek bar's starting value of 10.
		Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
		SeekBar count = (SeekBar) screen.findViewById(R.id.sbSettingsCount);
		TextView shown = (TextView) screen.findViewById(R.id.tvSettingsCount);
		assertEquals("10", shown.getText().toString());
		// The label follows the seek bar at once, before any save: a progress of 25 shows as "25".
		count.setProgress(25);
		assertEquals("25", shown.getText().toString());
		((CheckBox) screen.findViewById(R.id.cbSettingsTips)).setChecked(false);
		// Save writes the progress under key_count and the check box under key_tips, then starts
		// Search. The default of true passed to getBoolean below means a false result can only
		// come from a stored value.
		screen.findViewById(R.id.bSettingsSave).performClick();
		assertEquals(25, prefs().getInt("key_count", 0));
		assertFalse(prefs().getBoolean("key_tips", true));
		// getShortClassName gives the name relative to the package, hence the leading dot in
		// ".Search".
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(".Search settings", search.getComponent().getShortClassName() + " " + search.getStringExtra("settings"));
	}

	@Test
	public void aCountBelowTenIsRefusedAndCancelResetsToTen() {
		Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
		SeekBar count = (SeekBar) screen.findViewById(R.id.sbSettingsCount);
		// A progress of 4 is under the minimum of 10, so Save must toast, store nothing and open
		// nothing.
		count.setProgress(4);
		screen.findViewById(R.id.bSettingsSave).performClick();
		assertEquals("Count cannot be less then 10", ShadowToast.getTextOfLatestToast());
		// contains is used instead of getInt, because getInt with a default cannot tell a missing
		// key from a stored one.
		assertFalse(prefs().contains("key_count"));
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		// Cancel puts the bar back to 10, and the label follows it.
		screen.findViewById(R.id.bSettingsCancel).performClick();
		assertEquals(10, count.getProgress());
		assertEquals("10", ((TextView) screen.findViewById(R.id.tvSettingsCount)).getText().toString());
	}

	@Test
	public void helpRefusesAWrongCode() {
		Help screen = Robolectric.buildActivity(Help.class).setup().get();
		EditText code = (EditText) screen.findViewById(R.id.etAdsCode);
		// The Enter key is sent as a down event and then an up event. The single toast counted
		// below shows that the wrong code is answered only once.
		code.setText("open sesame");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("I guess, you dont know me.", ShadowToast.getTextOfLatestToast());
		// After a wrong code, adscode stays false and the code box stays visible.
		assertFalse(prefs().getBoolean("adscode", false));
		assertEquals(View.VISIBLE, code.getVisibility());
	}

	@Test
	public void getGenreShowsItsLayout() {
		Activity screen = Robolectric.buildActivity(GetGenre.class).setup().get();
		assertTrue(screen.findViewById(R.id.tvGetGenre).isShown());
	}

	@Test
	public void everyAdViewShowsTheStandInAndHidesWithTheAdsCode() {
		Class<?>[] screens = { Search.class, MyShows.class, TraktSearch.class, TmdbInfo.class, Episode.class,
				AllEpisodes.class, Seasons.class, Season.class, ShowStats.class, Comments.class, Fanart.class,
				ImdbPeople.class, Related.class, TrandingGrid.class, TmdbPopular.class, TmdbTopRated.class,
				TmdbOnAir.class, TmdbAiringToday.class, TmdbSearch.class, Settings.class, ImdbInfo.class };
		Intent unknown = new Intent().putExtra("id", "http://api.trakt.tv/show/x").putExtra("Id", "1")
				.putExtra("url", "http://www.omdbapi.com/?i=x").putExtra("season", "1/1").putExtra("popular", "");
		// Each value of adscode is committed before any screen is built, so the screens built
		// afterwards see it. false leaves the adView VISIBLE and true makes it GONE, and the text
		// is "Ad" in both cases.
		for (boolean adscode : new boolean[] { false, true }) {
			prefs().edit().putBoolean("adscode", adscode).commit();
			for (Class<?> screen : screens) {
				Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), unknown).setup().get();
				TextView ad = (TextView) activity.findViewById(R.id.adView);
				// The screen's simple name is the assertion message, so a failure names the
				// screen.
				assertEquals(screen.getSimpleName(), adscode ? View.GONE : View.VISIBLE, ad.getVisibility());
				assertEquals("Ad", ad.getText().toString());
			}
		}
		// end is 1500 ms from now, and the condition stays false until the clock has passed it.
		long end = System.currentTimeMillis() + 1500;
		Ui.until(() -> System.currentTimeMillis() > end);
	}
}
