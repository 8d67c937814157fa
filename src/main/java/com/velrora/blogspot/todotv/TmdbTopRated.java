/*
 * Shows top-rated TV shows from a JSON web API in a grid and fetches further pages as the user
 * scrolls to the bottom. findinfo appends each page's results to static per-field lists and calls
 * setvalues, which rebuilds the adapter and scrolls back to the saved position. Loading stops
 * after page 10 or once 50 names are held. The visible loading bar also blocks a second request
 * while one is running. Tapping a show opens TraktSearch with its name as the query.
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

public class TmdbTopRated extends Activity implements AdapterView.OnItemClickListener {
	static GridView lvPopular;
	LinearLayout llload;
	/**
	 * page is the last page requested. scroll is the first visible index saved before a load, so
	 * the grid can return there afterwards.
	 */
	int page = 1,scroll;
	/**
	 * Name of the last show parsed from the latest reply.
	 */
	String lastTitle;
	static AlertDialog alert;
	/**
	 * Parallel lists with one entry per show, in the order the pages arrived.
	 */
	static ArrayList<String> arraylist = new ArrayList<String>();//name
	static ArrayList<String> arraylistrelease_date=new ArrayList<String>();
	static ArrayList<String> arraylistbackdrop_path=new ArrayList<String>();
	static ArrayList<String> arraylistposter_path=new ArrayList<String>();
	static ArrayList<String> arraylistpopularity=new ArrayList<String>();//rating
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmdb_popular);
		ActionBar actionbar=getActionBar();
		ColorDrawable colordrawable=new ColorDrawable(Color.parseColor("#FF184C85"));
		actionbar.setBackgroundDrawable(colordrawable);
		actionbar.setTitle("Top Rated Shows");
		lvPopular=(GridView)findViewById(R.id.lvPopular);
		llload=(LinearLayout)findViewById(R.id.llLoading);
		AdView adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();	
		adView.loadAd(adRequest);	
		SharedPreferences ads = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
		boolean code = ads.getBoolean("adscode", false);
		if(code){adView.setVisibility(View.GONE);}
		lvPopular.setOnItemClickListener(this);
		clear();
		// clear() has just emptied the lists, so page 1 is always fetched here.
		if(arraylist.isEmpty()){
		findinfo("http://api.themoviedb.org/3/tv/top_rated?api_key=YOUR_TMDB_API_KEY&page="+page);}
		else{setvalues();}
		lvPopular.setOnScrollListener(new AbsListView.OnScrollListener() {	
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}
			@Override
			public void onScroll(AbsListView lw,final int firstVisibleItem,
	                 final int visibleItemCount, final int totalItemCount) { try{
	                    // load the next page once the last item is fully visible
	                    final int lastVisiblePosition = lvPopular.getLastVisiblePosition();
	                    // Fires when the last adapter row is on screen and its bottom edge lies
	                    // inside the grid, meaning the user has reached the end.
	                    if (lastVisiblePosition == lvPopular.getAdapter().getCount()-1){
	                    	if (lvPopular.getChildAt(lvPopular.getChildCount() - 1).getBottom() <= lvPopular.getHeight()){
	                            // The 50-name limit and a visible loading bar both stop a further
	                            // request. Exceptions, e.g. before the first adapter is set, are
	                            // ignored.
	                            if(arraylist.size()<50 && llload.getVisibility() == View.GONE){
	                            loadnext();
	                        	scroll=firstVisibleItem;}
	                        	}}}catch(Exception e){} }
		});
		
		
	}
	private void loadnext() {
		// The page number caps at 10: page 9 becomes 10 and is loaded, and at 10 nothing is sent.
		if(page<10){            
			page++;           
			findinfo("http://api.themoviedb.org/3/tv/top_rated?api_key=YOUR_TMDB_API_KEY&page="+page);
		}
		}
	private void clear() {
		arraylist.clear();//name
		arraylistrelease_date.clear();
		arraylistbackdrop_path.clear();
		arraylistposter_path.clear();
		arraylistpopularity.clear();//rating
		}
	private void findinfo(String url) {
		RequestQueue queue = SharedQueue.get(getApplicationContext());
		// A visible loading bar marks a request in flight, and the scroll listener checks it.
		llload.setVisibility(View.VISIBLE);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
		new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
		// A screen left or rotated meanwhile must not add to the new screen's lists.
		if (isDestroyed())
			return;
		llload.setVisibility(View.GONE);
		try {
        JSONObject root = new JSONObject(response);
        // The "results" value is read as a string and parsed again as an array.
        JSONArray jsona=new JSONArray(root.getString("results"));
        for(int i=0;i<jsona.length();i++){
        	// A missing key gives "", so every list gets one entry per show.
        	JSONObject e=jsona.getJSONObject(i);
        	lastTitle=e.optString("name");
        	arraylist.add(e.optString("name"));
        	arraylistrelease_date.add(e.optString("first_air_date"));
        	arraylistpopularity.add(e.optString("vote_average"));
        	// A show with no poster_path gets only the size prefix, so every show still has a URL
        	// entry.
        	String Poster=("http://image.tmdb.org/t/p/w185"+e.optString("poster_path"));
        	arraylistposter_path.add(Poster);
        	String backDrop=("http://image.tmdb.org/t/p/w185"+e.optString("backdrop_path"));
        	arraylistbackdrop_path.add(backDrop);   
        	}
        // The whole grid is redrawn after each page, and setvalues scrolls back to the saved
        // index.
        setvalues(); 
	        if(!lastTitle.isEmpty()){
			llload.setVisibility(View.GONE);
	        }
		} catch (Exception e) {
			// On a parse error the lists keep the shows added before the failure.
			llload.setVisibility(View.GONE);
		}
		}
		},new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		llload.setVisibility(View.GONE);
		// The lists are left unchanged, so the grid keeps the pages already loaded.
		Toast.makeText(getApplicationContext(),"That did't worked!", Toast.LENGTH_LONG).show();
		}});
		queue.add(stringRequest);
		}
	private void setvalues() {
		lvPopular.setAdapter(new cAdapter(this));
		// Restores the index saved when the page was requested, so appending a page does not jump
		// the grid back to the top.
		lvPopular.setSelection(scroll);
		}
	class singlerow{
		String title,sub,image;
		singlerow(String title,String sub,String img){
		this.title=title;
		this.sub=sub;
		this.image=img;
		}
		}
	class cAdapter extends BaseAdapter{
		ArrayList<singlerow> list;
		Context context;
		cAdapter(Context c){
		context=c;
		list=new ArrayList<singlerow>();
		for(int i=0;i<arraylist.size();i++){
		// Each tile shows the name, the first-air date and the backdrop image.
		list.add(new singlerow(arraylist.get(i),arraylistrelease_date.get(i),arraylistbackdrop_path.get(i)));}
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row=inflater.inflate(R.layout.singlegrid, arg2, false);
		TextView title=(TextView)row.findViewById(R.id.tvSingleGridName);
		TextView sub=(TextView)row.findViewById(R.id.tvSingleGridYear);
		SmartImageView img=(SmartImageView)row.findViewById(R.id.ivSingleGrid);
		singlerow temp=list.get(arg0);
		title.setText(temp.title);
		sub.setText(temp.sub);
		img.setImageUrl(temp.image);
		return row;
		}
		}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Spaces become '+' and the result is passed as the "url" extra that TraktSearch reads. A
		// name of one character or none opens nothing.
		String name=arraylist.get(arg2).toString().replace(" ", "+");
		if(name.length()>1){
		Intent i1=new Intent(TmdbTopRated.this,TraktSearch.class);
		i1.putExtra("url", name);
		startActivity(i1);}
	}
}
