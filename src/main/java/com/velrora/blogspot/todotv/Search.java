/*
 * Hosts a three-tab pager (Menu, Top Selling, Search) whose middle page lists top TV seasons from
 * the iTunes RSS feed. The feed XML is either read from the "key_top_itunes" preference or fetched
 * through Volley. printMatches then splits it with regular expressions into five static parallel
 * lists, which the list adapter, the detail panel and the long-press search all read by the same
 * position. Tabs and pager pages stay in step through each other's listeners. The back key steps
 * from another tab to the Top Selling tab, then closes an open detail panel, then needs a double
 * press to exit, using the static exitcount.
 */
package com.velrora.blogspot.todotv;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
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
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Search extends FragmentActivity implements
		ActionBar.TabListener {
	/**
	 * Parallel lists filled by printMatches; cAdapter and onItemClick read index i of each as the
	 * same show. Being static, they outlive a recreated fragment, so a new view can rebuild its
	 * adapter without parsing again.
	 */
	static ArrayList<String> arraylist = new ArrayList<String>();
	static ArrayList<String> arraylistsummary = new ArrayList<String>();
	static ArrayList<String> arraylistimage = new ArrayList<String>();
	static ArrayList<String> arraylistimageSmall = new ArrayList<String>();
	static ArrayList<String> arraylistreleaseDate = new ArrayList<String>();
	/**
	 * Both are assigned in the fragment's onCreateView and read by the activity's onBackPressed,
	 * so back handling relies on that fragment view having been created.
	 */
	static LinearLayout llinfo;
	static PullDownListView lvMainTop;
	/**
	 * settings becomes true when the activity is started with a "settings" extra; onCreateView
	 * then forces load to false so the lists are refilled from cache or network.
	 */
	static boolean settings = false;
	static Boolean load = false;

	static String html;
	/**
	 * While this is 1, a back press on the Top Selling tab only shows a warning and raises it to
	 * 2, so the next press exits; a row tap or a new fragment view resets it to 1.
	 */
	static int exitcount;
	static ActionBar actionBar;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		actionBar = getActionBar();
		// Tab navigation mode must be set before addTab below, or the tabs have no place in the
		// action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// A swipe selects the matching tab here, and onTabSelected moves the pager for a tab tap,
		// so either input keeps both on the same index.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);

					}
				});

		// One tab per pager page, in page order, titled from getPageTitle.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		ActionBar actionbar = getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#FF184C85")));
		actionbar.setTitle("Tv Show");
		// Selecting tab 1 triggers onTabSelected, which moves the pager to the Top Selling list at
		// start-up.
		actionbar.setSelectedNavigationItem(1);

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adrequest = new AdRequest.Builder().build();

		adview.loadAd(adrequest);
    	// When "adscode" is true the ad is hidden. It is still requested first.
    	SharedPreferences pref = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
    	Boolean value=pref.getBoolean("adscode",false);
    	// A true "adscode" preference hides the banner after its request has already been sent.
    	if(value){
    		adview.setVisibility(View.GONE);
    	}

		mSectionsPagerAdapter.getPageWidth(0);
		// Only the presence of the extra matters, not its value; the static flag then stays true
		// for later instances in the same process.
		if (getIntent().hasExtra("settings")) {
			settings = true;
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
	 * Maps pager positions 0, 1 and 2 to the menu, top list and search fragments; any other
	 * position yields null.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;

			switch (position) {
			case 0:
				frag = new searchMenuFragment();
				break;
			case 1:
				frag = new DummySectionFragment();
				break;
			case 2:
				frag = new searchFragment();
				break;
			}

			return frag;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the default locale, e.g. "Top Selling" becomes "TOP
			// SELLING".
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return "Menu".toUpperCase(l);

			case 1:
				return "Top Selling".toUpperCase(l);

			case 2:
				return "Search".toUpperCase(l);

			}
			return null;
		}
	}

	/**
	 * The Top Selling page: loads the feed, shows it as a pull-to-refresh list and opens a detail
	 * panel for a tapped row.
	 */
	public static class DummySectionFragment extends Fragment implements
			AdapterView.OnItemClickListener, View.OnClickListener,
			PullDownListView.ListViewTouchEventListener {

		public DummySectionFragment() {
		}

		TextView tvname, tvsumm;
		SmartImageView ivimage;
		LinearLayout llload;
		Button bgetmore, bleave, btrailer;
		/**
		 * pos is the last tapped row, read by the panel buttons; noOfItem is the feed size from
		 * "key_count", default 10.
		 */
		int pos, noOfItem;
		Context context = getActivity();
		/**
		 * tc stays 0 in this class, so every pull-down starts a new download.
		 */
		int tc = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_search_dummy,
					container, false);

			lvMainTop = (PullDownListView) rootView
					.findViewById(R.id.lvMainTop);
			llload = (LinearLayout) rootView.findViewById(R.id.llLoading);

			llinfo = (LinearLayout) rootView
					.findViewById(R.id.llSearchInfo);
			tvname = (TextView) rootView
					.findViewById(R.id.tvSearchInfoName);
			tvsumm = (TextView) rootView
					.findViewById(R.id.tvSearchInfoSumm);
			ivimage = (SmartImageView) rootView
					.findViewById(R.id.ivSearchInfo);

			bgetmore = (Button) rootView.findViewById(R.id.bSearchGetMore);
			bleave = (Button) rootView.findViewById(R.id.bSearchClose);
			btrailer = (Button) rootView.findViewById(R.id.bSearchTrailer);

			bgetmore.setOnClickListener(this);
			bleave.setOnClickListener(this);
			btrailer.setOnClickListener(this);

			lvMainTop.setOnItemClickListener(this);
			lvMainTop.setListViewTouchListener(this);

			// Starts with the info panel hidden.
			llinfo.setVisibility(View.GONE);
			// A fresh view restarts the double-back-to-exit sequence.
			exitcount = 1;
			
			if (settings)
				load = false;
        	SharedPreferences pref = getActivity().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);   	
        	// The count goes straight into the feed URL, e.g. a stored 25 requests limit=25.
        	noOfItem=pref.getInt("key_count",10);
        	String temp = pref.getString("key_top_itunes", "");

			// Use the cached feed when present, otherwise download it
			if ( !load) {
				// A cached string of five characters or fewer, such as a missing preference,
				// counts as no cache and causes a download.
				if (temp.length() > 5)
					printMatches(temp);
				else
					getData("https://itunes.apple.com/us/rss/toptvseasons/limit="
							+ Integer.toString(noOfItem)
							+ "/xml");
			}

			// Any exception while building the adapter, such as an index past the end of a shorter
			// parallel list, is caught so the view is still returned.
			try {
				lvMainTop.setAdapter(new cAdapter(getActivity()));
			} catch (Exception e) {
			}

			lvMainTop.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// A long press skips the detail panel and searches for the row's name at once.
					search(arraylist.get(position));

					return true;
				}
			});
			
			return rootView;
		}

		private void clear() {
			arraylist.clear();
			arraylistsummary.clear();
			arraylistreleaseDate.clear();
			arraylistimage.clear();
			arraylistimageSmall.clear();
		}

		/**
		 * Turns a show name into a query: spaces become "+", then everything from the first comma
		 * on is dropped. E.g. "Game of Thrones, Season 5" gives "Game+of+Thrones"; only results of
		 * two or more characters open TraktSearch.
		 */
		private void search(String txt) {
			String name = txt;
			name = name.replace(" ", "+");
			name = name.replaceAll("\\,.*$", "");

			if (name.length() > 1) {
				Intent i = new Intent(getActivity(),
						TraktSearch.class);
				i.putExtra("url", name);
				startActivity(i);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping a row counts as activity, so the exit warning starts over.
			exitcount = 1;
			pos = position;
			llinfo.setVisibility(View.VISIBLE);
			fadein();
			// The release date is shown on its own line below the name.
			tvname.setText(arraylist.get(position) + "\n"
					+ arraylistreleaseDate.get(position));
			// The summary is passed through Html.fromHtml, so markup in it is rendered, not shown
			// raw.
			tvsumm.setText(Html.fromHtml(arraylistsummary.get(position)));
			ivimage.setImageUrl(arraylistimage.get(position));

		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bSearchClose:
				llinfo.setVisibility(View.GONE);
				break;

			case R.id.bSearchGetMore:
				// pos comes from the last onItemClick; it is 0 until a row has been tapped.
				String name = arraylist.get(pos);
				search(name);
				break;

			case R.id.bSearchTrailer:
				Intent y = new Intent(getActivity(), YoutubeSearch.class);
				// Builds the video query from the name, e.g. "The Wire" becomes
				// "The+Wire+Trailer".
				y.putExtra("vid", arraylist.get(pos).replace(" ", "+") + "+Trailer");
				startActivity(y);
				break;

			}
		}

		private void fadein() {
			// Fades the panel from fully transparent to opaque over one second, slowing toward the
			// end.
			Animation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
			animationFadeIn.setInterpolator(new DecelerateInterpolator());
			animationFadeIn.setDuration(1000);
			llinfo.startAnimation(animationFadeIn);
		}

		@Override
		public void onPause() {
			// Hiding the panel on pause means a return to this screen shows the list, not a stale
			// panel.
			llinfo.setVisibility(View.GONE);
			super.onPause();
		}

		
		/**
		 * Sends through the queue that every screen shares.
		 */
		private void getData(String url) {
			RequestQueue requestQueue = SharedQueue.get(getActivity());
			llload.setVisibility(View.VISIBLE);
			StringRequest sr = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The screen may have been left before the feed arrived.
							if (getActivity() == null)
								return;
							llload.setVisibility(View.GONE);
                        	// The raw feed is cached before parsing, so the next onCreateView can
                        	// show it without a request.
                        	SharedPreferences pref = getActivity().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);   	
                        	SharedPreferences.Editor edit = pref.edit();
                        	edit.putString("key_top_itunes",response);
                        	edit.commit();
							printMatches(response);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getActivity() == null)
								return;
							llload.setVisibility(View.GONE);
							Toast.makeText(getActivity(),
									"That did't worked!", Toast.LENGTH_LONG)
									.show();

						}
					});
			requestQueue.add(sr);

		}

		// Extracts the show entries from the iTunes RSS feed
		public void printMatches(String response) {
			// Clearing first keeps a refresh from appending to old entries. Each pattern below
			// scans the whole response on its own, so the lists line up only if every entry
			// carries exactly one of each tag.
			clear();
			// [^<]* captures the text up to the next tag; Html.fromHtml then decodes entities such
			// as &amp; into plain characters.
			String patternString = "<im:name>([^<]*)</im:name>";
			Pattern pattern = Pattern.compile(patternString);
			Matcher matcher = pattern.matcher(response);

			while (matcher.find()) {
				String temp = matcher.group(1);
				arraylist.add(Html.fromHtml(temp).toString());
			}

			patternString = "<im:itemCount>([^<]*)</im:itemCount>";
			pattern = Pattern.compile(patternString);
			matcher = pattern.matcher(response);

			while (matcher.find()) {
				String temp = matcher.group(1);
				// E.g. an itemCount of 13 is stored as "Total Episode's : 13".
				arraylistsummary.add("Total Episode's : " + temp);
			}

			// Only images declared with height 170 are taken. The small list gets the same URL
			// with "170x170-75" replaced by "60x60-50"; a URL without that text is kept unchanged.
			patternString = "<im:image height=\"170\">([^<]*)</im:image>";
			pattern = Pattern.compile(patternString);
			matcher = pattern.matcher(response);

			while (matcher.find()) {
				String temp = matcher.group(1);
				arraylistimage.add(temp);
				temp = temp.replace("170x170-75", "60x60-50");
				arraylistimageSmall.add(temp);
			}

			// Each entry's release date label is collected, in document order. They are matched to
			// names by position.
			patternString = "<im:releaseDate label=\"([^<]*)\">";
			pattern = Pattern.compile(patternString);
			matcher = pattern.matcher(response);

			while (matcher.find()) {
				String temp = matcher.group(1);
				arraylistreleaseDate.add(temp);
			}

			// A new adapter is needed because cAdapter copies the lists when it is built.
			lvMainTop.setAdapter(new cAdapter(getActivity()));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} finally {
				// The loading panel is hidden here only if at least one name was parsed.
				if (!arraylist.isEmpty())
					llload.setVisibility(View.GONE);
			}
		}

		@Override
		public void onListViewPulledDown() {
			if (tc == 0) {
				llload.setVisibility(View.VISIBLE);
				getData("https://itunes.apple.com/us/rss/toptvseasons/limit="
						+ Integer.toString(noOfItem)
						+ "/xml");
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
		 * Copies the parallel lists into rows when it is constructed, so later changes to the
		 * lists show only after a new adapter is set.
		 */
		class cAdapter extends BaseAdapter {
			ArrayList<singlerow> list;
			Context context;

			cAdapter(Context c) {
				this.context = c;
				list = new ArrayList<singlerow>();

				for (int i = 0; i < (arraylist.size()); i++) {
					// Each row shows the name, the release date as subtitle, and the small poster
					// URL.
					list.add(new singlerow(arraylist.get(i), arraylistreleaseDate.get(i),
							arraylistimageSmall.get(i)));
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

				TextView title = (TextView) row
						.findViewById(R.id.tvListTextTitle);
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

	@Override
	public void onBackPressed() {
		// The first press from another tab returns to Top Selling; the order of checks sets which
		// action wins.
		if ((actionBar.getSelectedNavigationIndex() != 1)) {
			actionBar.setSelectedNavigationItem(1);
		} else if (llinfo.getVisibility() == View.VISIBLE) {
			llinfo.setVisibility(View.GONE);
		} else if (exitcount == 1) {
			Toast.makeText(getApplicationContext(), "Press back again to exit!",
					Toast.LENGTH_LONG).show();
			exitcount++;
		} else {
			super.onBackPressed();
		}
	}

}
