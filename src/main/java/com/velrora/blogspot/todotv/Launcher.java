package com.velrora.blogspot.todotv;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * The start: opens Search when connected, otherwise MyShows with internet=false.
 */
public class Launcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked as MyShows' connection line does: Wi-Fi first, then mobile.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mCell = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean internet = (mWifi != null && mWifi.isConnected())
				|| (mCell != null && mCell.isConnected());
		Intent i;
		if (internet) {
			i = new Intent(this, Search.class);
		} else {
			i = new Intent(this, MyShows.class);
			i.putExtra("internet", false);
		}
		startActivity(i);
		finish();
	}
}
