/*
 * Shows one TMDB TV listing (popular, top rated or discover), chosen by an extra on the launching
 * intent, in a grid that grows by pages as the user scrolls. onCreate empties the static parallel
 * lists, picks the endpoint base into url and requests page 1. findinfo queues a Volley GET; its
 * response handler appends each result to all five lists and calls setvalues to rebuild the
 * adapter. The scroll listener calls loadnext only while the loading row is hidden, and a tile tap
 * opens TraktSearch with the show name.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class TmdbPopular extends Activity implements AdapterView.OnItemClickListener {

	static GridView lvPopular;
	static AlertDialog alert;
	/**
	 * Static parallel lists shared by every instance of this class. All five gain one entry per
	 * result in the same pass, so one index names one show across them.
	 */
	static  ArrayList<String> arraylist=new ArrayList<String>();
	static  ArrayList<String> arraylistrelease_date=new ArrayList<String>();
	static  ArrayList<String> arraylistbackdrop_path=new ArrayList<String>();
	static  ArrayList<String> arraylistposter_path=new ArrayList<String>();
	static  ArrayList<String> arraylistpopularity=new ArrayList<String>();
	/**
	 * Endpoint base ending in "&page=", set in onCreate and reused by loadnext with the next page
	 * number appended.
	 */
	String url;
	String lastTitle;
	LinearLayout llload;
	/**
	 * Grid position saved when more is requested; setvalues scrolls back to it after replacing the
	 * adapter.
	 */
	int scroll;
	/**
	 * Page last requested; it starts at 1 per screen, and loadnext never goes past 10.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmdb_popular);
		ActionBar actionbar=getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));

		actionbar.setTitle("Popular Shows");
		lvPopular=(GridView)findViewById(R.id.lvPopular);
		llload=(LinearLayout)findViewById(R.id.llLoading);	

		
		
		AdView adView=(AdView)findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The banner is hidden when "adscode" in "ShowSharedPref" is true; an unset key counts as
		// false.
		SharedPreferences sharedPref =getApplicationContext().getSharedPreferences(
				"ShowSharedPref", Context.MODE_PRIVATE);
		Boolean code=sharedPref.getBoolean("adscode", false);
		if (code)
			adView.setVisibility(View.GONE);

		lvPopular.setOnItemClickListener(this);
		// Empties the static lists so that shows from an earlier screen of this class are not
		// mixed into this listing.
		clear();
		// Extras are checked in the order popular, then top, then discover, so the first one
		// present picks the endpoint. Appending page 1 gives, for example,
		// "...tv/popular?api_key=...&page=1".
		if (getIntent().hasExtra("popular")) {
			url="http://api.themoviedb.org/3/tv/popular?api_key=YOUR_TMDB_API_KEY&page=";
		}

		else if (getIntent().hasExtra("top")) {
			url="http://api.themoviedb.org/3/tv/top_rated?api_key=YOUR_TMDB_API_KEY&page=";

		}
		else if (getIntent().hasExtra("discover")) {
			url="http://api.themoviedb.org/3/discover/tv?api_key=YOUR_TMDB_API_KEY&page=";

		}
		if(arraylist.isEmpty()){
			findinfo(url+page);
		}
		else{
			setvalues();
		}
		lvPopular.setOnScrollListener(new AbsListView.OnScrollListener() { 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		    int totalItemCount) {

		// check if we reached the bottom of the list
		    try {
				// Requests more only when the last item is visible with its bottom inside the
				// grid, fewer than 50 shows are loaded, and the loading row is hidden, meaning
				// nothing is pending. The catch covers the null adapter before the first response
				// and the null child when the grid is empty.
				if (lvPopular.getLastVisiblePosition() == lvPopular.getAdapter().getCount() -1
				        && lvPopular.getChildAt(lvPopular.getChildCount() - 1).getBottom() <= lvPopular.getHeight() && arraylist.size() < 50
				        && llload.getVisibility() == View.GONE) {
				loadnext();
				// Remembered so the rebuilt grid returns here rather than to the top.
				scroll = firstVisibleItem;
				}
			} catch (Exception e) {
				
			}
				}
		});
	}

	private void loadnext() {
		// Stops at page 10: page 9 moves to 10, and a call at 10 sends nothing.
		if(page<10){
			page++;
			findinfo(url+page);
		}
	}

	private void clear() {
		arraylist.clear();
		arraylistrelease_date.clear();
		arraylistbackdrop_path.clear();
		arraylistposter_path.clear();
		arraylistpopularity.clear();
	}

	private void findinfo(String url) {
		RequestQueue queue=SharedQueue.get(getApplicationContext());
		// The loading row shows until a listener hides it; while it shows, scrolling requests
		// nothing.
		llload.setVisibility(View.VISIBLE);
		StringRequest stringRequest=new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A screen left or rotated meanwhile must not add to the new screen's lists.
				if (isDestroyed())
					return;
				llload.setVisibility(View.GONE);
				try{
					JSONObject root=new JSONObject(response);
					// "results" is fetched as text and parsed as an array; if it is missing, the
					// exception skips to the catch with the lists unchanged.
					JSONArray jsona=new JSONArray(root.getString("results"));
					for(int i=0;i<jsona.length();i++){
					JSONObject e=jsona.getJSONObject(i);
					lastTitle=e.optString("name");
					// optString yields "" for an absent key, so every result adds one entry to
					// each list, even with fields missing.
					arraylist.add(e.optString("name"));
					arraylistrelease_date.add(e.optString("first_air_date"));
					// The rating is kept as given, e.g. "8.4"; a missing key gives "".
					arraylistpopularity.add(e.optString("vote_average"));
					String Poster=("http://image.tmdb.org/t/p/"+"w185"+e.optString("poster_path"));
					arraylistposter_path.add(Poster);
					String backDrop=("http://image.tmdb.org/t/p/"+"w185"+e.optString("backdrop_path"));
					arraylistbackdrop_path.add(backDrop);
					}
					// A new adapter over all loaded shows puts this page after the earlier ones.
					setvalues();
					// lastTitle is the last name in this page, and the indicator was hidden when
					// onResponse began.
					if (!lastTitle.isEmpty())
					{
						llload.setVisibility(View.GONE);
					}
				}
				catch(Exception e1){
					// A parse error leaves the current adapter in place and hides the row so
					// another page can be tried.
					llload.setVisibility(View.GONE);
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				llload.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "That did't worked!", Toast.LENGTH_LONG).show();
			}
		});
		queue.add(stringRequest);
	}

	private void setvalues() {
		lvPopular.setAdapter(new cAdapter(this));
		lvPopular.setSelection(scroll);
	}
	/**
	 * Copies the lists into rows when constructed. A tile shows the name, the first air date and
	 * the backdrop image; the poster and rating lists are not read.
	 */
	class cAdapter extends BaseAdapter{
		Context context;

		ArrayList<singlerow> list;
		cAdapter(Context c){
			context=c;

			list=new ArrayList<singlerow>();
			for (int i=0;i<arraylist.size();i++){
				list.add(new singlerow(arraylist.get(i),
						arraylistrelease_date.get(i),
						arraylistbackdrop_path.get(i)));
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
			// The position serves as the id.
			return arg0;
		}

		@Override
		public View getView(int pos, View rowview, ViewGroup arg2) {


			View Row=rowview;
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every call inflates a new tile, taking layout params from the grid without attaching
			// to it.
			Row=inflater.inflate(R.layout.singlegrid,arg2,false);
			TextView txtTitle=(TextView)Row.findViewById(R.id.tvSingleGridName);
			TextView txtSub=(TextView)Row.findViewById(R.id.tvSingleGridYear);
			SmartImageView singlerowimg=(SmartImageView) Row.findViewById(R.id.ivSingleGrid);
			singlerow temp=list.get(pos);
			txtTitle.setText(temp.title);
			txtSub.setText(temp.sub);
			singlerowimg.setImageUrl(temp.image);

			return Row;
		}

	}

	class singlerow{
		String title,sub,image;

		singlerow(String title,String sub,String image){
			this.title=title;
			this.sub=sub;
			this.image=image;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The grid position maps straight onto arraylist, because the adapter keeps list order.
		String name=arraylist.get(pos).toString();
		// The name goes to TraktSearch with spaces as "+"; for example, "Game of Thrones" becomes
		// "Game+of+Thrones". A name of zero or one character starts nothing.
		String nameTrakt=name.replace(" ", "+");
		if (nameTrakt.length()>1){
			Intent i1=new Intent(this,TraktSearch.class);
			i1.putExtra("url", nameTrakt);
			startActivity(i1);	
		}
	}
}
