/*
 * Checks both routes out of the launcher: with Robolectric's default connectivity the next screen
 * is Search, and with Wi-Fi disconnected and no mobile network it is MyShows carrying
 * internet=false.
 */
package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void connectedOpensSearch() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Search.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void offlineOpensMyShowsWithInternetFalse() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi info exists but is disconnected while the mobile info is null, so both the
		// null checks and isConnected in the launcher are exercised.
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MyShows.class.getName(), next.getComponent().getClassName());
		// The default of true means the assertion only passes when the extra was really put as
		// false.
		assertFalse(next.getBooleanExtra("internet", true));
	}
}
