package com.velrora.blogspot.todotv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the video search for the "vid" query, spaces already given as '+', and finishes.
 */
public class YoutubeSearch extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String query = getIntent().getStringExtra("vid");
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(query, "+"))));
		finish();
	}
}
