/*
 * Shows one TV episode in a two-page swipe view with matching action-bar tabs, a show page and an
 * episode page. When started with an "id" extra, the activity fetches a JSON summary through
 * Volley, copies the show and episode fields into static strings and pushes them into the views;
 * without that extra it redraws from the static values left by an earlier load. Both fragments
 * store their inflated views in static fields that setvaluesmain and setvaluesEpisode read, so
 * each of those calls needs its page's fragment to have built its views first. The show page's
 * toggle adds or removes the show in a local database through moviedbHelper, and buttons open
 * other activities with URLs built from the stored ids.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tabs and pages are kept in step both ways: onTabSelected moves the pager, and the pager's
 * page-change listener selects the matching tab.
 */
public class Episode extends FragmentActivity implements
	ActionBar.TabListener {

	/**
	 * Views are static so the static fill methods and both static fragment classes can reach them;
	 * each fragment's onCreateView overwrites its own set.
	 */
	static SmartImageView ivEpisode, ivposter, ivfanart;
	static TextView tvEpisodeTitle, tvEpisodeOverview, tvEpisodeSXE,
			tvEpisodePercentage;
	static TextView tvtitle, tvyear, tvstatus, tvcountry, tvruntime, tvnetwork,
			tvair_day, tvair_time, tvpercentage, tvvotes, tvgenres;
	static Button byoutube, bstats, bcomments;
	static ToggleButton tbwatch;
	/**
	 * Id holds the episode key taken from the intent; the episode fragment appends it to the
	 * comments and stats URLs.
	 */
	static String title,seasonep,episodeep,Id;
	/**
	 * Of these strings only imdb_id starts as an empty string, so the IMDb button's length() call
	 * works before any load; the others stay null until a response sets them, and the image click
	 * handlers test that null.
	 */
	static String overview, network, year, country, fanart, air_day, air_time,
			runtime, poster, votes, tvdb_id, imdb_id = "", percentage, genres,titleep,tvdb_idep,overviewep,percentageep,screenep;

	/**
	 * Loading panel, shown while a request is in flight and hidden on every response or error
	 * path.
	 */
	static LinearLayout llload;
	SectionsPagerAdapter mSectionsPagerAdapter;
	static AlertDialog alert;

	/**
	 * The {@link ViewPager} that will display the two sections (show and
	 * episode), one at a time.
	 */
	ViewPager mViewPager;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_episode);
		actionBar = getActionBar();
		// Tab navigation mode is set before any tab is added below.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// Adds one tab per adapter page, so two tabs in the order Show, Episode; each tab's
		// position matches its page index.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
		
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// for removing admob
				
				SharedPreferences getPrefs = getApplicationContext().getSharedPreferences(
	            		   "ShowSharedPref", Context.MODE_PRIVATE);
            	 // The ad is requested either way; a stored true "adscode" only hides its view.
            	 boolean code = getPrefs.getBoolean("adscode",false);
            	 
            	 if(code){
            		 adView.setVisibility(View.GONE);
            	 }
		
		actionBar = getActionBar();
		// The colour string is read as ARGB, so the leading FF gives a fully opaque bar.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#FF184C85")));
		llload = (LinearLayout) findViewById(R.id.llLoading);

		// With an "id" extra the data is fetched. Without one, the views are redrawn from values
		// already held in the static fields, once the pager's first layout has made the pages.
		if (getIntent().hasExtra("id")) {
			Id = getIntent().getStringExtra("id");
			// The summary URL ends with the id from the intent; the same Id is reused later for
			// comments and stats.
			findinfo("http://api.trakt.tv/show/episode/summary.json/YOUR_TRAKT_API_KEY/"
					+ Id);
		} else {
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					setvaluesmain();
					setvaluesEpisode();
				}
			});
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Position 0 is the show page and 1 the episode page; getCount returns 2, so the pager
		 * asks only for these two.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			switch (position) {

			case 0:
				fragment = new DummySectionFragment();
				break;

			case 1:
				fragment = new EpisodeSectionFragment();
				break;

			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the device's default locale, so "Show" becomes "SHOW".
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return "Show".toUpperCase(l);
			case 1:
				return "Episode".toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Fragment showing the show's details, with its poster, fanart, watch
	 * toggle and IMDb link.
	 */
	public static class DummySectionFragment extends Fragment {

		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Binds the show page's views into the shared static fields, wires its handlers, then
			// fills it from whatever the static strings hold at that moment.
			View rootView = inflater.inflate(
					R.layout.fragment_tmdb_info_dummy, container, false);

			tvtitle = (TextView) rootView.findViewById(R.id.tvTraktInfoTitle);
			tvyear = (TextView) rootView.findViewById(R.id.tvTraktInfoYear);
			tvstatus = (TextView) rootView.findViewById(R.id.tvTraktInfoStatus);
			tvcountry = (TextView) rootView
					.findViewById(R.id.tvTraktInfoCountry);
			tvnetwork = (TextView) rootView
					.findViewById(R.id.tvTraktInfoNetwork);
			tvair_day = (TextView) rootView
					.findViewById(R.id.tvTraktInfoAir_day);
			tvair_time = (TextView) rootView
					.findViewById(R.id.tvTraktInfoAir_time);
			tvpercentage = (TextView) rootView
					.findViewById(R.id.tvTraktInfoPercentage);
			tvvotes = (TextView) rootView.findViewById(R.id.tvTraktInfoVotes);
			tvgenres = (TextView) rootView.findViewById(R.id.tvTraktInfoGenres);
			tvruntime = (TextView) rootView
					.findViewById(R.id.tvTraktInfoRuntime);

			ivposter = (SmartImageView) rootView
					.findViewById(R.id.ivTraktInfoPoster);
			ivfanart = (SmartImageView) rootView
					.findViewById(R.id.ivTraktInfoFanart);

			tbwatch = (ToggleButton) rootView
					.findViewById(R.id.tbTmdbInfoWatch);
			final Button bimdb = (Button) rootView
					.findViewById(R.id.bTraktInfoImdb);

			// A ToggleButton flips its checked state before onClick runs, so isChecked() here is
			// already the new state the user asked for.
			tbwatch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Before the summary has arrived there is no id to store.
					if (TextUtils.isEmpty(tvdb_id)) {
						// Flips the button back, undoing the click's change, because nothing was
						// stored.
						tbwatch.toggle();
						Toast.makeText(getActivity(), "Page Not Loaded Yet!", Toast.LENGTH_LONG).show();
						return;
					}
					moviedbHelper db = new moviedbHelper(getActivity());

					if (tbwatch.isChecked()) {

						// add

						Log.d("Insert: ", "Inserting ..");

						// Integer.parseInt throws NumberFormatException if tvdb_id is not numeric.
						// Rows are keyed by that number.
						db.addShow(new moviedb(Integer.parseInt(tvdb_id), title,
								year));

						Log.d("Reading: ", "Reading all shows..");
						// All rows are read back only to be written to the log.
						List<moviedb> shows = db.getAllShows();

						for (moviedb cn : shows) {
							String log = "Id: " + cn.getID() + " ,Name: "
									+ cn.getName() + " ,Year: " + cn.getYear();
							Log.d("Name: ", log);
						}

						Toast.makeText(getActivity(), "Added", Toast.LENGTH_SHORT).show();
					} else {
						// remove

						db.deleteShow(new moviedb(Integer.parseInt(tvdb_id),
								title, year));

						Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();

					}
				}
			});

			bimdb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A length above 5 is the check for a loaded id: a nine-character id passes,
					// while the initial empty string (length 0) does not.
					if (imdb_id.length() > 5) {
						Intent i = new Intent(getActivity(),
								ImdbInfo.class);
						i.putExtra(
								"url",
								"http://www.omdbapi.com/?i=" + imdb_id
										+ "&plot=full&tomatoes=true");
						// With CLEAR_TOP, an ImdbInfo already in the task is brought forward and
						// the activities above it are closed.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else {
						Toast.makeText(getActivity(),
								"Page Not Loaded Yet!", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			
			ivposter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// poster stays null until a response with images has been parsed.
					if (poster == null) {
						Toast.makeText(getActivity(), "Page Not Loaded Yet!", Toast.LENGTH_LONG).show();
						return;
					}
					AlertDialog.Builder ad = new AlertDialog.Builder(
							getActivity());
					ad.setTitle("Download");
					ad.setMessage("Do You Want To Download Poster?");
					ad.setPositiveButton("Download",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									Intent d = new Intent(getActivity(),
											ImageDownload.class);
									// The stored URL was changed from "original" to "thumb" when
									// parsed; swapping back asks the download screen for the
									// full-size image. replace() swaps every occurrence, not only
									// the first.
									d.putExtra("url", poster.replace("thumb",
											"original"));
									startActivity(d);
								}
							});
					ad.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							});

					ad.show();
				}
			});
			
			ivfanart.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (fanart == null) {
						Toast.makeText(getActivity(), "Page Not Loaded Yet!", Toast.LENGTH_LONG).show();
						return;
					}
					AlertDialog.Builder ad = new AlertDialog.Builder(
							getActivity());
					ad.setTitle("Download");
					ad.setMessage("Do You Want To Download Fanart?");
					ad.setPositiveButton("Download",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									Intent d = new Intent(getActivity(),
											ImageDownload.class);
									d.putExtra("url", fanart.replace("thumb",
											"original"));
									startActivity(d);
								}
							});
					ad.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							});

					ad.show();
				}
			});

			setvaluesmain();
			return rootView;
		}
	}

	/**
	 * Shows the loader and queues a GET; Volley delivers both listeners on the main thread, so
	 * they may touch views. The response is parsed twice, first for the show and then for the
	 * episode, and each pass has its own outer try, so a failure in one still lets the other run.
	 */
	private void findinfo(String url) {
		RequestQueue queue = SharedQueue.get(getApplicationContext());

		llload.setVisibility(View.VISIBLE);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							Log.d("episode url", url);
							Log.d("episode res", response);
							llload.setVisibility(View.GONE);
							JSONObject main = new JSONObject(response);
							// A missing "show" key makes getString throw, which skips the whole
							// show block and reaches the toast below.
							JSONObject e = new JSONObject(main
									.getString("show"));

							// A missing key gives "", so no field keeps the previous show's value.
							// The other groups below have their own try blocks.
							try {

								title = e.optString("title");
								year = e.optString("year");
								country = e.optString("country");
								runtime = e.optString("runtime");
								overview = e.optString("overview");
								tvdb_id = e.optString("tvdb_id");
								imdb_id = e.optString("imdb_id");
								network = e.optString("network");

								air_day = e.optString("air_day");
								air_time = e.optString("air_time");
							} catch (Exception ex) {
							}
							
							try {
								JSONObject s = new JSONObject(e
										.getString("images"));
								// Image URLs are stored as thumbnails by swapping "original" for
								// "thumb"; the download handlers reverse this.
								poster = s.getString("poster").replace(
										"original", "thumb");
								fanart = s.getString("fanart").replace(
										"original", "thumb");
							} catch (Exception ex) {
							}

							try {
								JSONObject s = new JSONObject(e
										.getString("ratings"));
								percentage = s.getString("percentage");
								votes = s.getString("votes");
							} catch (Exception ex) {
							}

							// Genres are joined with two spaces after each, so ["Drama","Crime"]
							// becomes "Drama  Crime  ".
							try {
								JSONArray g = new JSONArray(e
										.getString("genres"));
								String a = "";
								for (int j = 0; j < g.length(); j++) {
									a = a + g.getString(j) + "  ";
								}
								genres = a;
							} catch (Exception ec) {
							}

							// Fills the show page from the new values before the toggle is synced.
							setvaluesmain();
							
							settoggleondatabase(tvdb_id);
							// title comes from optString, so a reply without a title gives "" and
							// shows the "No data Found" dialog.
							if (title.isEmpty()) {
								alert = new AlertDialog.Builder(Episode.this).create();
								alert.setTitle("No data Found");
								alert.show();
							}
						} catch (Exception ea) {
							Toast.makeText(getApplicationContext(),
									"Error : " + ea.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						
						try{
							// Parses the same response again so the episode part runs even when
							// the show part threw.
							JSONObject main = new JSONObject(response);
							JSONObject o = new JSONObject(main.getString("episode"));
							
							try{
								
								seasonep = o.optString("season");
								episodeep =  o.optString("number");
								tvdb_idep = o.optString("tvdb_id");
								titleep = o.optString("title");
								overviewep =  o.optString("overview");
								
							}catch(Exception ex){
								
							}
							
							try{
								JSONObject r = new JSONObject(o.getString("images"));
								// Same thumbnail swap as for the poster; the art click handler
								// reverses it.
								screenep = r.getString("screen").replace("original", "thumb");
							}
							catch(Exception eq){}
							
							try{
								JSONObject r = new JSONObject(o.getString("ratings"));
								percentageep = r.getString("percentage");
								
							}catch(Exception f){}
							
							setvaluesEpisode();
							
							// seasonep comes from optString, so it is "" when the episode has no
							// season. With year "2008", season "1" and number "3", the subtitle
							// reads "2008( S1 E 3)".
							if(!seasonep.isEmpty()){
								llload.setVisibility(View.GONE);
								actionBar.setTitle(title);
								actionBar.setSubtitle(year+"( S"+seasonep+" E "+episodeep+")");
								
							}
							
							
						}catch(Exception e){
							
							// Any failure in the episode pass only hides the loader; no message is
							// shown.
							llload.setVisibility(View.GONE);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Network or HTTP failure: the loader is hidden and the static values keep
						// what they held before.
						llload.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"That did't worked!", Toast.LENGTH_LONG).show();
					}
				});

		// The queue comes from SharedQueue and is built on the application context, so it does not
		// hold this activity.
		queue.add(stringRequest);
	}

	/**
	 * Strips "tt" from the id and checks the database, so the toggle shows whether the show is
	 * already stored. setChecked does not fire the button's OnClickListener, so syncing here adds
	 * or removes nothing.
	 */
	private void settoggleondatabase(String id) {
		String Id = id.replace("tt", "");
		moviedbHelper dtb = new moviedbHelper(this);
		Boolean has = dtb.Exists(Id);

		if (has) {

			tbwatch.setChecked(true);
		} else {

			tbwatch.setChecked(false);
		}
	}

	/**
	 * Static and fed only by static fields, so it needs the show fragment's views bound; findinfo
	 * and the post in onCreate call it once those views exist.
	 */
	private static void setvaluesmain() {

		ivposter.setImageUrl(poster);
		ivfanart.setImageUrl(fanart);

		tvtitle.setText(title);
		tvyear.setText(year);
		tvstatus.setText("Plot : " + overview);
		tvcountry.setText("Country : " + country);
		tvruntime.setText(runtime + " min");
		tvnetwork.setText("network : " + network);
		tvair_day.setText("Day : " + air_day);
		tvair_time.setText("Time : " + air_time);
		tvgenres.setText("Genre : " + genres);
		tvpercentage.setText(percentage);
		tvvotes.setText("Votes : " + votes);

	}
	
	/**
	 * Same rule as setvaluesmain, for the episode fragment's views.
	 */
	private static void setvaluesEpisode() {
		
		ivEpisode.setImageUrl(screenep);
    	tvEpisodeOverview.setText(overviewep);
    	tvEpisodePercentage.setText("Ratings : "+percentageep);
    	// With season "1" and number "3" the label reads "S1 E 3".
    	tvEpisodeSXE.setText("S"+seasonep+" E "+episodeep);
    	tvEpisodeTitle.setText(titleep);
	}

	/**
	 * Fragment showing the episode's details, with buttons for stats,
	 * comments and a YouTube search.
	 */
	public static class EpisodeSectionFragment extends Fragment implements OnClickListener {

		public EpisodeSectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Binds the episode page's views into the shared static fields; the three buttons
			// share this fragment's onClick.
			View rootView = inflater.inflate(
					R.layout.fragment_episode_dummy, container, false);
			ivEpisode = (SmartImageView) rootView.findViewById(R.id.ivEpisodeFanart);
			tvEpisodeSXE = (TextView) rootView.findViewById(R.id.tvEpisodeSXE);
			tvEpisodeTitle = (TextView) rootView.findViewById(R.id.tvEpisodeTitle);
			tvEpisodePercentage = (TextView) rootView.findViewById(R.id.tvEpisodePercentage);
			tvEpisodeOverview = (TextView) rootView.findViewById(R.id.tvEpisodeOverview);
			bstats = (Button) rootView.findViewById(R.id.bEpisodeStats);
			bcomments = (Button) rootView.findViewById(R.id.bEpisodeComments);
			byoutube =(Button) rootView.findViewById(R.id.bEpisodeYoutube);
			
			bstats.setOnClickListener(this);
			bcomments.setOnClickListener(this);
			byoutube.setOnClickListener(this);
			
			ivEpisode.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// screenep stays null until a response with an episode image has been parsed.
					if (screenep == null) {
						Toast.makeText(getActivity(), "Page Not Loaded Yet!", Toast.LENGTH_LONG).show();
						return;
					}
					AlertDialog.Builder ad = new AlertDialog.Builder(
							getActivity());
					ad.setTitle("Download");
					ad.setMessage("Do You Want To Download Art?");
					ad.setPositiveButton("Download",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									Intent d = new Intent(getActivity(),
											ImageDownload.class);
									d.putExtra("url", screenep.replace("thumb",
											"original"));
									startActivity(d);
								}
							});
					ad.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							});

					ad.show();
				}
			});
			
			// Fills the page from the current static values, which also redraws a recreated page
			// after a load.
			setvaluesEpisode();

			return rootView;
		}

		@Override
		public void onClick(View v) {
            // One handler for the three buttons, chosen by view id.
            switch(v.getId()){
			
			case R.id.bEpisodeYoutube:
				// Spaces become '+' for the search text: title "Some Show", season "1", number "3"
				// gives "Some+Show+S1E3".
				String name = title.replace(" ", "+");
				Intent y = new Intent(getActivity(),YoutubeSearch.class);
				y.putExtra("vid", name+"+S"+seasonep+"E"+episodeep);
				startActivity(y);
				break;
				
			case R.id.bEpisodeComments:
				Intent ic = new Intent(getActivity(),Comments.class);
				// The comments and stats screens get a full URL built from the same Id used for
				// the summary request.
				ic.putExtra("id","http://api.trakt.tv/show/episode/comments.json/YOUR_TRAKT_API_KEY/"+Id);
				startActivity(ic);
				break;
				
			case R.id.bEpisodeStats:
				Intent is = new Intent(getActivity(),ShowStats.class);
				is.putExtra("id","http://api.trakt.tv/show/episode/stats.json/YOUR_TRAKT_API_KEY/"+Id);
				startActivity(is);
				
				break;
			
			}
		}
	}
}
