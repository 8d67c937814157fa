/*
 * Shows the episodes of one season in a grid. When started with a "season" extra, it fetches them
 * as JSON from the Trakt season endpoint; otherwise it rebuilds the grid from the static lists
 * left by an earlier load. The response callback fills seven static parallel lists, one entry per
 * episode object, and setvalues wraps them in cAdapter. A tap opens a fading detail panel, while a
 * long press or the panel's button opens Episode with the season id, a slash and the episode
 * number. Back closes the panel before leaving the screen.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Season extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Static parallel lists indexed by grid position; because they outlive an instance, the
	 * no-extra path can redisplay the last season loaded.
	 */
	static GridView gvSeason;
	static ArrayList<String> arraylist = new ArrayList<String>();
	static ArrayList<String> arraylistoverview = new ArrayList<String>();
	static ArrayList<String> arraylistepisodes = new ArrayList<String>();
	static ArrayList<String> arraylistseason = new ArrayList<String>();
	static ArrayList<String> arraylistscreen = new ArrayList<String>();
	static ArrayList<String> arraylisttvdb_id = new ArrayList<String>();
	static ArrayList<String> arraylistpercentage = new ArrayList<String>();
	/**
	 * id holds the "season" extra and prefixes every Episode id; season holds the last parsed
	 * season value.
	 */
	String id, season;
	LinearLayout llinfo, llload;
	TextView tvname, tvsumm;
	SmartImageView ivimage;
	Button bgetmore, bleave;
	int pos;
	ActionBar actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_season);

		gvSeason = (GridView) findViewById(R.id.lvSeason);

		actionbar = getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#FF184C85")));
		actionbar.setTitle("Episode's");

		llload = (LinearLayout) findViewById(R.id.llLoading);

		llinfo = (LinearLayout) findViewById(R.id.llSeasonInfo);
		tvname = (TextView) findViewById(R.id.tvSeasonInfoName);
		tvsumm = (TextView) findViewById(R.id.tvSeasonInfoSumm);
		ivimage = (SmartImageView) findViewById(R.id.ivSeasonInfo);

		bgetmore = (Button) findViewById(R.id.bSeasonGetMore);
		bleave = (Button) findViewById(R.id.bSeasonClose);

		bgetmore.setOnClickListener(this);
		bleave.setOnClickListener(this);
		gvSeason.setOnItemClickListener(this);

		if (getIntent().hasExtra("season")) {
			id = getIntent().getStringExtra("season");
			// The lists are emptied before the request, so a new season never shows the previous
			// one's episodes.
			clear();
			llload.setVisibility(View.VISIBLE);
			findinfo("http://api.trakt.tv/show/season.json/YOUR_TRAKT_API_KEY/"
					+ id);
		} else
			setvalues();

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adrequest = new AdRequest.Builder().build();

		adview.loadAd(adrequest);
    	SharedPreferences pref = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
    	Boolean value=pref.getBoolean("adscode",false);
    	if(value){
    		adview.setVisibility(View.GONE);
    	}

		
		gvSeason.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The id passed on joins the season id and the episode number, e.g. "abc" and "4"
				// give "abc/4".
				String PassId = Season.this.id + "/"
						+ arraylistepisodes.get(position);
				Intent intent = new Intent(Season.this, Episode.class);
				intent.putExtra("id", PassId);
				startActivity(intent);

				return true;
			}
		});

	}

	private void clear() {
		arraylist.clear();
		arraylistoverview.clear();
		arraylistepisodes.clear();
		arraylistseason.clear();
		arraylistscreen.clear();
		arraylisttvdb_id.clear();
		arraylistpercentage.clear();
	}

	private void findinfo(String url) {
		RequestQueue requestQueue = SharedQueue.get(getApplicationContext());
		llload.setVisibility(View.VISIBLE);
		StringRequest sr = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A screen left or rotated meanwhile must not add to the new screen's lists.
						if (isDestroyed())
							return;
						llload.setVisibility(View.GONE);
						try {
							// The response must be a JSON array of episode objects; a missing key
							// throws, the catch below hides the loader, and episodes parsed before
							// the failure stay in the lists.
							JSONArray jsona = new JSONArray(response);
							for (int i = 0, count = jsona.length(); i < count; i++) {
								JSONObject e = jsona.getJSONObject(i);
								season = e.getString("season");
								arraylistseason.add(e.getString("season"));
								arraylistepisodes.add(e.getString("episode"));
								arraylisttvdb_id.add(e.getString("tvdb_id"));
								arraylist.add(e.getString("title"));
								arraylistoverview.add(e.getString("overview"));
								// images and ratings are read as strings and then parsed again as
								// objects.
								JSONObject images = new JSONObject(
										e.getString("images"));
								// The screenshot URL has "original" replaced by "thumb", which is
								// used both for grid cells and for the detail image.
								arraylistscreen.add(images.getString("screen")
										.replace("original", "thumb"));
								JSONObject ratings = new JSONObject(
										e.getString("ratings"));
								arraylistpercentage.add(ratings
										.getString("percentage"));

							}
							setvalues();
							if (!season.isEmpty())
								llload.setVisibility(View.GONE);
						} catch (Exception e) {
							llload.setVisibility(View.GONE);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						llload.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"That did't worked!", Toast.LENGTH_LONG).show();

					}
				});
		requestQueue.add(sr);
	}

	/**
	 * The grid always gets a new adapter, because cAdapter copies the lists when it is built.
	 */
	private void setvalues() {
		gvSeason.setAdapter(new cAdapter(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		pos = position;
		llinfo.setVisibility(View.VISIBLE);
		fadein();
		// The heading reads e.g. "Pilot\nS 1E 1" for season 1, episode 1.
		tvname.setText(arraylist.get(position) + "\nS "
				+ arraylistseason.get(position) + "E "
				+ arraylistepisodes.get(position));
		tvsumm.setText(Html.fromHtml(arraylistoverview.get(position)));
		ivimage.setImageUrl(arraylistscreen.get(position));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bSeasonClose:
			llinfo.setVisibility(View.GONE);
			break;

		case R.id.bSeasonGetMore:
			// pos comes from the last onItemClick, so the button opens the episode whose panel is
			// showing.
			String PassId = id + "/" + arraylistepisodes.get(pos);
			Intent intent = new Intent(this, Episode.class);
			intent.putExtra("id", PassId);
			startActivity(intent);
			break;

		}
	}

	private void fadein() {
		Animation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animationFadeIn.setInterpolator(new DecelerateInterpolator());
		animationFadeIn.setDuration(1000);
		llinfo.startAnimation(animationFadeIn);
	}

	@Override
	public void onPause() {
		llinfo.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// An open panel takes the first back press; only the next one leaves the screen.
		if (llinfo.getVisibility() == View.VISIBLE) {
			llinfo.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	class singlerow {
		singlerow(String title, String desc, String image) {
			this.title = title;
			this.sub = desc;
			this.image = image;
		}

		String title, sub, image;
	}

	/**
	 * Builds one row per title, labelled "Episode " plus the number, e.g. "Episode 4", with the
	 * screenshot thumb as image.
	 */
	class cAdapter extends BaseAdapter {
		ArrayList<singlerow> list;
		Context context;

		cAdapter(Context c) {
			this.context = c;
			list = new ArrayList<singlerow>();

			for (int i = 0; i < (arraylist.size()); i++) {
				list.add(new singlerow(arraylist.get(i), "Episode "
						+ arraylistepisodes.get(i), arraylistscreen.get(i)));
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup arg2) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on each call; the recycled view v is not reused.
			View row = inflator.inflate(R.layout.single_row, arg2, false);

			TextView title = (TextView) row.findViewById(R.id.tvListTextTitle);
			TextView sub = (TextView) row.findViewById(R.id.tvListTextSub);
			SmartImageView img = (SmartImageView) row
					.findViewById(R.id.ivListPoster);
			singlerow temp = list.get(pos);
			title.setText(temp.title);
			sub.setText(temp.sub);
			img.setImageUrl(temp.image);
			return row;
		}

	}

}
