/*
 * Builds the title screen from views found once in onCreate, then issues one GET for the JSON at
 * the url extra through the shared request queue. The loading bar shows until either callback
 * runs. A reply whose Response field is False puts the service's Error text in the title line;
 * otherwise each field fills its view and the poster loads from its URL. The ad is requested every
 * time and only hidden when the adscode preference is true.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.image.SmartImageView;

import org.json.JSONObject;

/**
 * Shows the title found at the "url" extra, an OMDb-style query by IMDb id.
 */
public class ImdbInfo extends Activity {

	/**
	 * Kept as fields because the response callbacks fill them after onCreate has returned.
	 */
	LinearLayout llload;
	TextView tvtitle, tvyear, tvgenre, tvactors, tvplot, tvrating;
	SmartImageView ivposter;
	ActionBar actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imdb_info);
		actionbar = getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));
		actionbar.setTitle("IMDb");
		llload = (LinearLayout) findViewById(R.id.llLoading);
		tvtitle = (TextView) findViewById(R.id.tvImdbInfoTitle);
		tvyear = (TextView) findViewById(R.id.tvImdbInfoYear);
		tvgenre = (TextView) findViewById(R.id.tvImdbInfoGenre);
		tvactors = (TextView) findViewById(R.id.tvImdbInfoActors);
		tvplot = (TextView) findViewById(R.id.tvImdbInfoPlot);
		tvrating = (TextView) findViewById(R.id.tvImdbInfoRating);
		ivposter = (SmartImageView) findViewById(R.id.ivImdbInfoPoster);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The adscode flag defaults to false, so the ad stays visible unless the preference has
		// been set to true.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
		if (pref.getBoolean("adscode", false))
			adView.setVisibility(View.GONE);

		findinfo(getIntent().getStringExtra("url"));
	}

	private void findinfo(String url) {
		RequestQueue queue = SharedQueue.get(getApplicationContext());
		llload.setVisibility(View.VISIBLE);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						llload.setVisibility(View.GONE);
						try {
							JSONObject j = new JSONObject(response);
							// optString yields an empty string when Response is absent, so only an
							// explicit False takes the error path, and the equals call cannot
							// throw.
							if (j.optString("Response").equals("False")) {
								tvtitle.setText(j.optString("Error"));
								return;
							}
							// getString throws on any missing field, which stops filling the
							// remaining views partway and shows the exception message in a toast
							// instead.
							actionbar.setTitle(j.getString("Title"));
							tvtitle.setText(j.getString("Title"));
							tvyear.setText(j.getString("Year"));
							tvgenre.setText("Genre : " + j.getString("Genre"));
							tvactors.setText("Actors : " + j.getString("Actors"));
							tvplot.setText(j.getString("Plot"));
							tvrating.setText("IMDb Rating : " + j.getString("imdbRating"));
							ivposter.setImageUrl(j.getString("Poster"));
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Error : " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						llload.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "That didnt worked!",
								Toast.LENGTH_LONG).show();
					}
				});
		queue.add(stringRequest);
	}
}
