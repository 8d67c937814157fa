package com.velrora.blogspot.todotv;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue that every screen sends through. Each new queue starts dispatcher threads
 * that are never stopped, so it is made once, on the application context.
 */
public class SharedQueue {

	private static RequestQueue queue;

	public static RequestQueue get(Context context) {
		if (queue == null)
			queue = Volley.newRequestQueue(context.getApplicationContext());
		return queue;
	}
}
