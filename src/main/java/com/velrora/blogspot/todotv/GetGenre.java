/*
 * Inflates the activity_get_genre layout as a plain screen, with no state or input handling.
 */
package com.velrora.blogspot.todotv;

import android.app.Activity;
import android.os.Bundle;

public class GetGenre extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_genre);
	}

}
