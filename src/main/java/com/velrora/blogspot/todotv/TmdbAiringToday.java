/*
 * Shows TV series airing today, fetched from TMDB's airing_today endpoint, in a grid that loads
 * more pages as the user scrolls to the bottom. onCreate empties five static parallel lists and
 * requests page 1. findinfo sends each request through the shared Volley queue; its response
 * handler appends one entry per result to every list, and setvalues then rebuilds the grid adapter
 * from those lists. The scroll listener asks for a page only while the loading row is hidden,
 * which keeps to one page request at a time. Tapping a tile opens TraktSearch with the show's
 * name.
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

public class TmdbAiringToday extends Activity implements AdapterView.OnItemClickListener {

	static GridView lvPopular;
	static AlertDialog alert;
	/**
	 * Five parallel lists shared by every instance of this class. onResponse appends to all five
	 * in the same loop pass, so index i in each list refers to the same show, and cAdapter and
	 * onItemClick read them by grid position.
	 */
	static  ArrayList<String> arraylist=new ArrayList<String>();
	static  ArrayList<String> arraylistrelease_date=new ArrayList<String>();
	static  ArrayList<String> arraylistbackdrop_path=new ArrayList<String>();
	static  ArrayList<String> arraylistposter_path=new ArrayList<String>();
	static  ArrayList<String> arraylistpopularity=new ArrayList<String>();

	String lastTitle;
	LinearLayout llload;
	/**
	 * First visible grid position, recorded when the next page is requested; setvalues scrolls
	 * back to it after swapping the adapter.
	 */
	int scroll;
	/**
	 * Last TMDB page requested; it starts at 1 for each new screen, and loadnext raises it to at
	 * most 10.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmdb_popular);
		ActionBar actionbar=getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));
		actionbar.setTitle("Shows Airing Today");
		lvPopular=(GridView)findViewById(R.id.lvPopular);
		llload=(LinearLayout)findViewById(R.id.llLoading);	

		AdView adView=(AdView)findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The ad banner is hidden when the boolean "adscode" in "ShowSharedPref" is true; a
		// missing key reads as false, so ads show by default.
		SharedPreferences sharedPref =getApplicationContext().getSharedPreferences(
				"ShowSharedPref", Context.MODE_PRIVATE);
		Boolean code=sharedPref.getBoolean("adscode", false);
		if (code)
			adView.setVisibility(View.GONE);

		lvPopular.setOnItemClickListener(this);
		// The static lists can still hold shows from an earlier screen of this class, so they are
		// emptied before page 1 is requested.
		clear();
		if(arraylist.isEmpty()){
		findinfo("http://api.themoviedb.org/3/tv/airing_today?api_key=YOUR_TMDB_API_KEY&page="+page);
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
				// Asks for the next page only when all of these hold: the last item is visible,
				// its bottom edge fits inside the grid, fewer than 50 shows are loaded, and the
				// loading row is hidden, meaning no request is pending. The catch absorbs the
				// NullPointerException thrown while getAdapter() is still null before the first
				// response, or while the grid has no children.
				if (lvPopular.getLastVisiblePosition() == lvPopular.getAdapter().getCount() -1
				        && lvPopular.getChildAt(lvPopular.getChildCount() - 1).getBottom() <= lvPopular.getHeight() && arraylist.size() < 50
				        && llload.getVisibility() == View.GONE) {
				loadnext();
				// Saved so that the adapter rebuilt after this page arrives returns to this spot
				// instead of the top.
				scroll = firstVisibleItem;
				}
				
				
			} catch (Exception e) {
			}
				}
		});
	}
		
		

		
	

	private void loadnext() {
		// Caps paging at page 10: from page 9 a call requests page 10, and at page 10 a call does
		// nothing.
		if(page<10){
			page++;
			findinfo("http://api.themoviedb.org/3/tv/airing_today?api_key=YOUR_TMDB_API_KEY&page="+page);
		}
	}

	private void clear() {
		arraylist.clear();
		arraylistrelease_date.clear();
		arraylistbackdrop_path.clear();
		arraylistposter_path.clear();
		arraylistpopularity.clear();
	}

	/**
	 * Shows the loading row before queuing a GET. Both listeners hide it again, and that is what
	 * lets the scroll listener ask for another page.
	 */
	private void findinfo(String url) {
		RequestQueue queue=SharedQueue.get(getApplicationContext());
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
					// The results array is read as a string and parsed again; a missing "results"
					// key throws into the catch, and the lists stay unchanged.
					JSONArray jsona=new JSONArray(root.getString("results"));
					for(int i=0;i<jsona.length();i++){
					JSONObject e=jsona.getJSONObject(i);
					lastTitle=e.optString("name");
					// optString returns "" for a missing key, so each result adds exactly one
					// entry to every list and the lists keep equal lengths.
					arraylist.add(e.optString("name"));
					arraylistrelease_date.add(e.optString("first_air_date"));
					// The rating is kept as given, e.g. "7.8"; a missing key gives "".
					arraylistpopularity.add(e.optString("vote_average"));
					String Poster=("http://image.tmdb.org/t/p/"+"w185"+e.optString("poster_path"));
					arraylistposter_path.add(Poster);
					String backDrop=("http://image.tmdb.org/t/p/"+"w185"+e.optString("backdrop_path"));
					arraylistbackdrop_path.add(backDrop);
					}
					// Rebuilds the whole grid from the lists, so the new page appears after the
					// shows already loaded.
					setvalues();
					// lastTitle holds the last name parsed, and the indicator was already hidden
					// at the top of onResponse.
					if (!lastTitle.isEmpty())
					{
						llload.setVisibility(View.GONE);
					}
				}
				catch(Exception e1){
					// On a JSON error no new adapter is set, so the grid keeps showing what was
					// loaded before.
					llload.setVisibility(View.GONE);
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				llload.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "That didn't worked!", Toast.LENGTH_LONG).show();
			}
		});
		queue.add(stringRequest);
	}

	private void setvalues() {
		lvPopular.setAdapter(new cAdapter(this));
		lvPopular.setSelection(scroll);
	}
	/**
	 * Snapshots the lists when built. Each tile shows the name, the first air date and the
	 * backdrop image; the poster and rating lists are not read here.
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
			// The position doubles as the id.
			return arg0;
		}

		@Override
		public View getView(int pos, View rowview, ViewGroup arg2) {


			View Row=rowview;
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, with the grid as parent for layout params but
			// not attached to it.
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
		// The grid position indexes arraylist directly, because the adapter lists the shows in the
		// same order.
		String name=arraylist.get(pos).toString();
		// Spaces become "+" for TraktSearch; for example, "Breaking Bad" becomes "Breaking+Bad". A
		// name shorter than two characters, such as an empty one, opens nothing.
		String nameTrakt=name.replace(" ", "+");
		if (nameTrakt.length()>1){
			Intent i1=new Intent(this,TraktSearch.class);
			i1.putExtra("url", nameTrakt);
			startActivity(i1);	
		}
	}	

}
