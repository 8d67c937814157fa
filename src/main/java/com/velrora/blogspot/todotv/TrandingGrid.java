/*
 * Shows a list of trending TV shows fetched from the trakt.tv trending endpoint with Volley,
 * caches the raw JSON in SharedPreferences under "key_saved_tranding", and parses it into nine
 * static parallel lists that cAdapter turns into rows. onCreate reuses those lists when they are
 * already filled, otherwise it parses the cached text, and only with neither does it go to the
 * network. A tap either opens an info panel for that row, recording its index in pos for the panel
 * buttons, or, while add-to-watchlist mode is on, adds the show to or removes it from the
 * moviedbHelper database. Pulling the list down fetches again, replacing both the cache and the
 * lists.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.image.SmartImageView;
import com.velrora.blogspot.todotv.PullDownListView.ListViewTouchEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own item-click, button-click and pull-down listener; the single onClick
 * tells the panel buttons apart by view id.
 */
public class TrandingGrid extends Activity implements OnItemClickListener,
		OnClickListener, ListViewTouchEventListener {
	/**
	 * Widget fields are static, so every instance shares them and each onCreate rebinds them to
	 * the newest layout.
	 */
	static PullDownListView lvTranding;
	LinearLayout llload;
	LinearLayout llinfo;
	static TextView tvSumm;
	static TextView tvName;
	static SmartImageView ivposter;
	static ToggleButton tbwatch;
	static ToggleButton bAddwatch;
	static Button brelated;
	static Button bgetmore;
	static Button bcancel;
	/**
	 * Only a value of 0 lets a pull-down start a new fetch.
	 */
	int tc = 0;
	/**
	 * Index of the row whose info panel was last opened; the panel's toggle, Related and Get More
	 * handlers all read the lists at this index, so onItemClick must set it first.
	 */
	int pos;
	/**
	 * Set in watchlist mode from the database check, then decides between adding the show and
	 * offering to remove it.
	 */
	static Boolean watched;
	float x1, x2;
	float y1, y2;

	/**
	 * Parallel lists: index i of every list describes the same show. printMatches appends to all
	 * nine for each JSON element and clear empties all nine, so their sizes stay equal. Being
	 * static, they outlive the activity and let onCreate skip reloading.
	 */
	static ArrayList<String> arraylist = new ArrayList<String>();
	static ArrayList<String> arraylistid = new ArrayList<String>();
	static ArrayList<String> arraylistyear = new ArrayList<String>();
	static ArrayList<String> arraylistcountry = new ArrayList<String>();
	static ArrayList<String> arraylistruntime = new ArrayList<String>();
	static ArrayList<String> arraylistoverview = new ArrayList<String>();
	static ArrayList<String> arraylistimdb_id = new ArrayList<String>();
	static ArrayList<String> arraylistposter = new ArrayList<String>();
	static ArrayList<String> arraylistfanart = new ArrayList<String>();
	String Trandings;
	/**
	 * Mode flag: while true, tapping a row toggles that show in the watchlist instead of opening
	 * the info panel. Each onCreate resets it to false.
	 */
	static Boolean addwatch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tranding_grid);
		lvTranding = (PullDownListView) findViewById(R.id.grid_view);
		bAddwatch = (ToggleButton) findViewById(R.id.bTrandingGrid);
		llload = (LinearLayout) findViewById(R.id.llLoading);
		llinfo = (LinearLayout) findViewById(R.id.llTrandingInfo);
		bcancel = (Button) findViewById(R.id.bTrandingClose);
		brelated = (Button) findViewById(R.id.bTrandingRelated);
		bgetmore = (Button) findViewById(R.id.bTrandingGetMore);
		tvName = (TextView) findViewById(R.id.tvTrandingInfoName);
		tvSumm = (TextView) findViewById(R.id.tvTrandingInfoSumm);
		ivposter = (SmartImageView) findViewById(R.id.ivTrandingInfo);
		tbwatch = (ToggleButton) findViewById(R.id.tbTrandingWatch);

		bcancel.setOnClickListener(this);
		brelated.setOnClickListener(this);
		bgetmore.setOnClickListener(this);
		tbwatch.setOnClickListener(this);
		lvTranding.setListViewTouchListener(this);
		ActionBar actionbar = getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#FF184C85")));
		actionbar.setTitle("Trending Now");

		// Ad
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// pref
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
		// When "adscode" is true the ad view is hidden, although loadAd has already been called on
		// it.
		boolean code = pref.getBoolean("adscode", false);
		String cache = pref.getString("key_saved_tranding", "");
		if (code == true) {
			adView.setVisibility(View.GONE);
		}
		lvTranding.setOnItemClickListener(this);
		// Load order: in-memory lists, then cached JSON, then the network. For example, a new
		// process with a saved response calls printMatches(cache) and makes no request.
		if (arraylist.isEmpty()) {
			if (cache.length() > 0)
				printMatches(cache);
			else
				findinfo("http://api.trakt.tv/shows/trending.json/YOUR_TRAKT_API_KEY");
		} else {
			setvalues();
		}

		addwatch = false;
		// Add To Watchlist
		bAddwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the mode on also hides an open info panel, because taps stop opening it
				// while the mode lasts.
				if (addwatch) {
					addwatch = false;
				} else {
					addwatch = true;
					toast("Now Start Adding Movies To watchlist");
					if (llinfo.getVisibility() == View.VISIBLE)
						llinfo.setVisibility(View.GONE);
				}
			}
		});

		// Long click opens the detailed info screen
		lvTranding.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the row position, which equals the list index because cAdapter builds
				// its rows in list order.
				String PassId = arraylistid.get(arg2).toString();
				Intent i1 = new Intent(TrandingGrid.this, TmdbInfo.class);
				i1.putExtra("id", PassId);
				startActivity(i1);
				return true;
			}
		});
	}

	/**
	 * Empties all nine lists together so they keep equal lengths before a new parse or after a
	 * failed one.
	 */
	private void clear() {
		arraylist.clear();
		arraylistid.clear();
		arraylistyear.clear();
		arraylistcountry.clear();
		arraylistruntime.clear();
		arraylistoverview.clear();
		arraylistimdb_id.clear();
		arraylistposter.clear();
		arraylistfanart.clear();
	}

	/**
	 * Returns true only when the database reports that the id already exists.
	 */
	private Boolean settoggleondatabase(String id) {
		moviedbHelper dtb = new moviedbHelper(TrandingGrid.this);
		Boolean has = dtb.Exists(id);
		if (has == true)
			return true;
		else
			return false;
	}

	/**
	 * Shows the loading view and queues a GET on the shared queue; the listeners below run later,
	 * once the request finishes.
	 */
	private void findinfo(String url) {
		RequestQueue queue = SharedQueue.get(getApplicationContext());
		llload.setVisibility(View.VISIBLE);
		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						llload.setVisibility(View.GONE);
						// The raw body is cached before it is parsed, so the next launch of this
						// screen can rebuild the list from it without a request.
						SharedPreferences pref = getApplicationContext()
								.getSharedPreferences("ShowSharedPref",
										MODE_PRIVATE);
						Editor editor = pref.edit();
						editor.putString("key_saved_tranding", response);
						editor.commit();

						printMatches(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the loader and a toast change; the lists and the cache
						// keep their previous contents.
						llload.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"That did't worked!", Toast.LENGTH_LONG)
								.show();
					}
				});
		// Add the request to the RequestQueue.
		queue.add(stringRequest);
	}

	/**
	 * Rebuilds the lists from a JSON array of shows; a response with two elements leaves each of
	 * the nine lists with exactly two entries.
	 */
	private void printMatches(String result) {
		try {
			clear();
			JSONArray jsona = new JSONArray(result);
			for (int i = 0; i < jsona.length(); i++) {
				JSONObject e = jsona.getJSONObject(i);
				arraylist.add(e.optString("title"));
				arraylistyear.add(e.optString("year"));
				arraylistcountry.add(e.optString("country"));
				arraylistruntime.add(e.optString("runtime"));
				arraylistoverview.add(e.optString("overview"));
				arraylistimdb_id.add(e.optString("imdb_id"));
				arraylistid.add(e.optString("tvdb_id"));

				JSONObject k = null;
				String poster;
				String fanart;

				// A missing key or "images" object gives "", so the lists stay in step.
				k = e.optJSONObject("images");
				if (k == null)
					k = new JSONObject();
				// Every "original" in the image URL becomes "thumb", so "a/original.jpg" turns
				// into "a/thumb.jpg"; a URL without that text is kept unchanged.
				poster = k.optString("poster").replace("original", "thumb");
				arraylistposter.add(poster);

				fanart = k.optString("fanart").replace("original", "thumb");
				arraylistfanart.add(fanart);
			}
			// Any JSON error jumps to the catch, so setvalues is skipped for that response.
			setvalues();
			// The loader is hidden only when at least one show was parsed; an empty array leaves
			// it as it was.
			if (!arraylist.isEmpty())
				llload.setVisibility(View.GONE);
		} catch (Exception e) {
			// No half-read show is kept, and the error is shown.
			clear();
			Toast.makeText(getApplicationContext(), "Error : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Builds a fresh adapter from the current lists, so rows change only when this is called
	 * again.
	 */
	private void setvalues() {
		lvTranding.setAdapter(new cAdapter(this));
	}

	/**
	 * Holds one row's title, subtitle (the year) and image URL.
	 */
	class singlerow {
		String title;
		String sub;
		String image;

		singlerow(String title, String sub, String image) {
			this.title = title;
			this.sub = sub;
			this.image = image;
		}
	}

	/**
	 * The constructor copies the lists into row objects at creation time; row i shows the title,
	 * the year and the fanart URL, not the poster.
	 */
	class cAdapter extends BaseAdapter {
		Context context;
		ArrayList<singlerow> list;

		cAdapter(Context c) {
			context = c;
			list = new ArrayList<singlerow>();
			for (int i = 0; i < arraylist.size(); i++) {
				list.add(new singlerow(arraylist.get(i), arraylistyear.get(i),
						arraylistfanart.get(i)));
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
			// The row id is simply its position.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call; the recycled view in arg1 is not reused.
			View row = ((LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.singlegrid, arg2, false);
			TextView title = (TextView) row
					.findViewById(R.id.tvSingleGridName);
			TextView sub = (TextView) row.findViewById(R.id.tvSingleGridYear);
			SmartImageView img = (SmartImageView) row
					.findViewById(R.id.ivSingleGrid);
			singlerow temp = list.get(arg0);
			title.setText(temp.title);
			sub.setText(temp.sub);
			img.setImageUrl(temp.image);
			return row;
		}

	}

	private void toast(String str) {
		Context context = getApplicationContext();
		CharSequence text = str;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	// Item click on Tranding listView
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Normal mode: remember the row, fade the panel in, set the watch toggle from the
		// database, then fill the panel from the same index.
		if (addwatch == false) {
			pos = arg2;
			fadein();
			settoggleondatabasebutton(arraylistid.get(arg2));
			llinfo.setVisibility(View.VISIBLE);
			tvName.setText(arraylist.get(arg2) + "\n" + arraylistyear.get(arg2));
			tvSumm.setText("Plot : " + arraylistoverview.get(arg2));
			ivposter.setImageUrl(arraylistposter.get(arg2));
		} else {
			// Watchlist mode: the tvdb id is parsed as an int for the database. A show not yet
			// stored is added at once; one already stored triggers a confirmation dialog.
			final String id = arraylistid.get(arg2);
			Boolean has = settoggleondatabase(id);
			if (has == true) {
				watched = true;
			} else {
				watched = false;
			}
			final String Title = arraylist.get(arg2);
			final String Year = arraylistyear.get(arg2);
			final moviedbHelper db = new moviedbHelper(TrandingGrid.this);
			if (watched == false) {
				Log.d("Insert: ", "Inserting ..");
				db.addShow(new moviedb(Integer.parseInt(id), Title, Year));
				// Reading all shows
				Log.d("Reading: ", "Reading all shows..");
				List<moviedb> shows = db.getAllShows();

				for (moviedb cn : shows) {
					String log = "Id: " + cn.getID() + " ,Name: " + cn.getName()
							+ " ,Year: " + cn.getYear();
					Log.d("Name: ", log);
				}
				Toast.makeText(getApplicationContext(), Title + " Added",
						Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder al = new AlertDialog.Builder(this);
				al.setTitle("Remove");
				al.setMessage("\"" + Title
						+ "\" was found in your watch list. do you want to remove it?");
				// Yes deletes the show using the id, title and year captured above; No closes the
				// dialog and changes nothing.
				al.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						db.deleteShow(new moviedb(Integer.parseInt(id), Title, Year));
						Toast.makeText(getApplicationContext(), "Removed",
								Toast.LENGTH_SHORT).show();
					}
				});
				al.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				al.show();
			}
		}
	}

	// watchlist
	private void settoggleondatabasebutton(String id) {
		// Syncs the panel's watch toggle with the database, so it starts checked only for shows
		// already stored.
		moviedbHelper dtb = new moviedbHelper(TrandingGrid.this);
		Boolean has = dtb.Exists(id);
		if (has == true) {
			tbwatch.setChecked(true);
		} else
			tbwatch.setChecked(false);
	}

	private void fadein() {
		// Fades the panel from transparent to opaque over 1000 ms, slowing toward the end.
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		llinfo.startAnimation(fadeIn);
	}

	@Override
	public void onPause() {
		// Hides the info panel before leaving, so coming back shows the plain list.
		llinfo.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tbTrandingWatch:
			final moviedbHelper db = new moviedbHelper(getApplicationContext());
			// The toggle has already switched state when this runs, so checked means add the show
			// at pos and unchecked means delete it.
			if (tbwatch.isChecked()) {
				Log.d("Insert: ", "Inserting ..");
				String id = arraylistid.get(pos);
				db.addShow(new moviedb(Integer.parseInt(id), arraylist
						.get(pos), arraylistyear.get(pos)));
				// Reading all shows
				Log.d("Reading: ", "Reading all shows..");
				List<moviedb> shows = db.getAllShows();

				for (moviedb cn : shows) {
					String log = "Id: " + cn.getID() + " ,Name: " + cn.getName()
							+ " ,Year: " + cn.getYear();
					Log.d("Name: ", log);
				}
				Toast.makeText(getApplicationContext(), "Added",
						Toast.LENGTH_SHORT).show();
			} else {
				String id = arraylistid.get(pos);
				db.deleteShow(new moviedb(Integer.parseInt(id), arraylist
						.get(pos), arraylistyear.get(pos)));
				Toast.makeText(getApplicationContext(), "Removed",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bTrandingClose:
			llinfo.setVisibility(View.GONE);
			break;
		case R.id.bTrandingRelated:
			// The Related screen receives the id under "Id", while TmdbInfo below receives it
			// under "id".
			String PassRId = arraylistid.get(pos).toString();
			Intent i = new Intent(this, Related.class);
			i.putExtra("Id", PassRId);
			startActivity(i);
			break;
		case R.id.bTrandingGetMore:
			String PassId = arraylistid.get(pos).toString();
			Intent i1 = new Intent(this, TmdbInfo.class);
			i1.putExtra("id", PassId);
			startActivity(i1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open info panel and leaves the activity only when no panel is
		// showing.
		if (llinfo.getVisibility() == View.VISIBLE) {
			llinfo.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onListViewPulledDown() {
		// A successful refetch overwrites the cached JSON and rebuilds the lists through
		// printMatches.
		if (tc == 0) {
			llload.setVisibility(View.VISIBLE);
			findinfo("http://api.trakt.tv/shows/trending.json/YOUR_TRAKT_API_KEY");
		}
	}
}
