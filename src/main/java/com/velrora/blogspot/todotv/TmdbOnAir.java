/*
 * Lists TV series currently on the air, fetched page by page from TMDB's on_the_air endpoint into
 * a scrolling grid. onCreate empties the static parallel lists and requests page 1 through
 * findinfo. The Volley response handler appends each result to all five lists and calls setvalues,
 * which replaces the grid adapter with one built from the lists. Reaching the bottom of the grid
 * triggers loadnext while no request is pending, and a tile tap hands the show name to
 * TraktSearch.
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

public class TmdbOnAir extends Activity implements AdapterView.OnItemClickListener {

	static GridView lvPopular;
	static AlertDialog alert;
	/**
	 * Parallel static lists kept by the class, not by one screen. Each parsed result adds one
	 * entry to all five in a single pass, so one index identifies one show across them.
	 */
	static  ArrayList<String> arraylist=new ArrayList<String>();
	static  ArrayList<String> arraylistrelease_date=new ArrayList<String>();
	static  ArrayList<String> arraylistbackdrop_path=new ArrayList<String>();
	static  ArrayList<String> arraylistposter_path=new ArrayList<String>();
	static  ArrayList<String> arraylistpopularity=new ArrayList<String>();

	String lastTitle;
	LinearLayout llload;
	/**
	 * Grid position to restore after the adapter is replaced; it is set when a further page is
	 * requested.
	 */
	int scroll;
	/**
	 * Current page number; each new screen starts at 1, and loadnext stops raising it at 10.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmdb_popular);
		ActionBar actionbar=getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));
		actionbar.setTitle("Shows On Air");
		lvPopular=(GridView)findViewById(R.id.lvPopular);
		llload=(LinearLayout)findViewById(R.id.llLoading);	

		AdView adView=(AdView)findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// A true "adscode" flag in "ShowSharedPref" hides the banner; if the flag was never
		// stored, getBoolean yields false and the banner stays.
		SharedPreferences sharedPref =getApplicationContext().getSharedPreferences(
				"ShowSharedPref", Context.MODE_PRIVATE);
		Boolean code=sharedPref.getBoolean("adscode", false);
		if (code)
			adView.setVisibility(View.GONE);
		
		lvPopular.setOnItemClickListener(this);
		// Clearing first drops shows left in the static lists by an earlier screen of this class
		// before page 1 loads.
		clear();
		if(arraylist.isEmpty()){
		findinfo("http://api.themoviedb.org/3/tv/on_the_air?api_key=YOUR_TMDB_API_KEY&page="+page);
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
				// Loads more only if the last item is both visible and fully inside the grid,
				// fewer than 50 shows are held, and the loading row is gone, so a pending request
				// blocks another. Before the first adapter is set, getAdapter() is null, and with
				// no children getChildAt returns null; the catch swallows the resulting exception.
				if (lvPopular.getLastVisiblePosition() == lvPopular.getAdapter().getCount() -1
				        && lvPopular.getChildAt(lvPopular.getChildCount() - 1).getBottom() <= lvPopular.getHeight() && arraylist.size() < 50
				        && llload.getVisibility() == View.GONE) {
				loadnext();
				// Stored so that setvalues returns to this row once the new page has been added.
				scroll = firstVisibleItem;
				
				}
			} catch (Exception e) {
				
			}
				}
		});
	}

	private void loadnext() {
		// Pages stop at 10: a call at page 9 fetches page 10, and later calls send nothing.
		if(page<10){
			page++;
			findinfo("http://api.themoviedb.org/3/tv/on_the_air?api_key=YOUR_TMDB_API_KEY&page="+page);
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
		// The loading row stays visible until a listener hides it, and the scroll listener
		// requests nothing while it shows.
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
					// A response without "results" throws here, before any list is touched.
					JSONArray jsona=new JSONArray(root.getString("results"));
					for(int i=0;i<jsona.length();i++){
					JSONObject e=jsona.getJSONObject(i);
					lastTitle=e.optString("name");
					// Missing keys come back from optString as "", so no list is skipped and all
					// five grow by one per result.
					arraylist.add(e.optString("name"));
					arraylistrelease_date.add(e.optString("first_air_date"));
					// The rating is kept as given, e.g. "7.8"; a missing key gives "".
					arraylistpopularity.add(e.optString("vote_average"));
					String Poster=("http://image.tmdb.org/t/p/"+"w185"+e.optString("poster_path"));
					arraylistposter_path.add(Poster);
					String backDrop=("http://image.tmdb.org/t/p/"+"w185"+e.optString("backdrop_path"));
					arraylistbackdrop_path.add(backDrop);
					}
					// A fresh adapter over the grown lists shows the earlier pages followed by
					// this one.
					setvalues();
					if (!lastTitle.isEmpty())
					{
						llload.setVisibility(View.GONE);
					}
				}
				catch(Exception e1){
					// If parsing fails, the old adapter is kept and the row is hidden, so
					// scrolling can ask again.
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
	 * Built from a copy of the list contents at construction. Tiles show the name, the first air
	 * date and the backdrop URL; the poster and rating lists are not used.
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
			// The item id is simply its position.
			return arg0;
		}

		@Override
		public View getView(int pos, View rowview, ViewGroup arg2) {


			View Row=rowview;
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new tile, using the grid only for layout params.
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
		// The position is used on arraylist as is, since the adapter keeps the shows in list
		// order.
		String name=arraylist.get(pos).toString();
		// The name is sent to TraktSearch with "+" for each space; for example, "The Office"
		// becomes "The+Office". Names shorter than two characters are ignored.
		String nameTrakt=name.replace(" ", "+");
		if (nameTrakt.length()>1){
			Intent i1=new Intent(this,TraktSearch.class);
			i1.putExtra("url", nameTrakt);
			startActivity(i1);	
		}
	}
}
