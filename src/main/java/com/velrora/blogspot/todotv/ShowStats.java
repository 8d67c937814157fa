/*
 * Shows rating statistics fetched as JSON from the URL passed in the "id" extra. The response
 * fills six text fields and a ten-cell grid holding one count per rating from 1 to 10. The counts
 * sit in a static list shared by every instance, while the text values are instance fields. So the
 * no-extra path redraws the old grid, but the text views get null values on a fresh instance.
 * Errors in either listener hide the loading panel and show a toast.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

import org.json.JSONObject;

public class ShowStats extends Activity {
	TextView tvpercentage,tvvotes,tvloved,tvhated,tvwatchers,tvplays;
	GridView lvstats;	
	/**
	 * Filled only by a successful response; until then each is null.
	 */
	String percentage,votes,loved,hated,watchers,plays,distribution,id;
	LinearLayout llload;
	/**
	 * Holds the ten distribution counts in rating order; being static, it outlives the activity
	 * and feeds the grid on the no-extra path.
	 */
	static ArrayList<String> arraylist= new ArrayList<String>();
	static AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_stats);
		ActionBar actionbar = getActionBar();
		actionbar.setBackgroundDrawable(
			    new ColorDrawable(Color.parseColor("#FF184C85")));
		actionbar.setTitle("Show Stats");
		 AdView adView = (AdView) this.findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder().build();
         adView.loadAd(adRequest);
         boolean code=getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE).getBoolean("adscode", false);
         if(code){
        	 adView.setVisibility(View.GONE);
         }
        tvpercentage=(TextView) findViewById(R.id.tvStatsPercentage);
    	tvvotes=(TextView) findViewById(R.id.tvStatsVotes);
		tvloved=(TextView) findViewById(R.id.tvStatsLoved);
		tvhated=(TextView) findViewById(R.id.tvStatsHated);
		tvwatchers=(TextView) findViewById(R.id.tvStatsWatchers);
		tvplays=(TextView) findViewById(R.id.tvStatsPlays);
		lvstats=(GridView) findViewById(R.id.lvMovieStats);
		llload=(LinearLayout) findViewById(R.id.llLoading);
		// The extra is passed unchanged to findinfo, where it is used as the whole request URL.
		if(getIntent().hasExtra("id")){
			id=getIntent().getStringExtra("id");
			// Emptied first so the ten new counts start at index 0 instead of after an earlier
			// result.
			clear();
			findinfo(id);
		}else{
			setvalues();
		}		
	}
	private void clear() {
		   arraylist.clear();		
	}
	private void findinfo(String url) {
		RequestQueue queue=SharedQueue.get(getApplicationContext());
		llload.setVisibility(View.VISIBLE);
		StringRequest stringRequest =new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
	        	@Override
				public void onResponse(String response) {
	        		llload.setVisibility(View.GONE);
	        		try{
	        			// The root needs a "ratings" object with percentage, votes, loved, hated
	        			// and distribution, plus top-level "watchers" and "plays"; each nested
	        			// object is read as a string and parsed again.
	        			JSONObject root=new JSONObject(response);
	        			JSONObject e=new JSONObject(root.getString("ratings"));
		        		percentage=e.getString("percentage");
		        		votes=e.getString("votes");
		        		loved=e.getString("loved");
		        		hated=e.getString("hated");
		        		watchers=root.getString("watchers");
		        		plays=root.getString("plays");
		        		distribution=e.getString("distribution");
		        		JSONObject dist=new JSONObject(distribution);
		        		
		        		// Keys "1" to "10" are added in order, so index i holds the count for
		        		// rating i+1. A missing key throws, and the catch shows the error.
		        		arraylist.add(dist.getString("1"));
		        		arraylist.add(dist.getString("2"));
		        		arraylist.add(dist.getString("3"));
		        		arraylist.add(dist.getString("4"));
		        		arraylist.add(dist.getString("5"));
		        		arraylist.add(dist.getString("6"));
		        		arraylist.add(dist.getString("7"));
		        		arraylist.add(dist.getString("8"));
		        		arraylist.add(dist.getString("9"));
		        		arraylist.add(dist.getString("10"));	        		
		        		// The grid is built only after all ten counts are in, so a complete
		        		// response always gives exactly ten cells.
		        		setvalues();
		        		if(!percentage.isEmpty()){
	        				llload.setVisibility(View.GONE);
		        		}
		        	}catch (Exception e){
    					llload.setVisibility(View.GONE);
    					// Discards counts added before the failure, so a later redraw does not
    					// show a partial or shifted distribution.
    					clear();
    					toast("Error : " + e.getMessage());
    				}        		
	        	}
	        },new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					toast("That did't worked!");
					llload.setVisibility(View.GONE);
				}
			});
        queue.add(stringRequest);		
	}
	private void setvalues() {
		tvpercentage.setText(percentage);
		tvvotes.setText(votes);
		tvloved.setText(loved);
		tvhated.setText(hated);
		tvwatchers.setText(watchers);
		tvplays.setText(plays);
		lvstats.setAdapter(new cAdapter(ShowStats.this));		
	}
	class cAdapter extends BaseAdapter{
		Context context;
		ArrayList<singlerow> list;
		cAdapter(Context c){
		context=c;
		list=new ArrayList<singlerow>();
		for(int i=0;i<arraylist.size();i++){
			// Each cell pairs a count with its rating number: a first count of "42" becomes the
			// row ("42", "1").
			list.add(new singlerow(arraylist.get(i),Integer.toString(i+1)));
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
		LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row1=layoutInflater.inflate(R.layout.single_row1,arg2,false);
		// The title goes into the view with the Sub id and the subtitle into the Title one, so the
		// count lands in tvListTextSub1 and the rating number in tvListTextTitle1.
		TextView country=(TextView)row1.findViewById(R.id.tvListTextSub1);
		TextView rank=(TextView)row1.findViewById(R.id.tvListTextTitle1);
		singlerow temp=list.get(position);
		country.setText(temp.title);
		rank.setText(temp.sub);
		return row1;
		}	
	}
	class singlerow{
		String title;
		String sub;
		singlerow(String title,String sub){
			this.title=title;
			this.sub=sub;
		}
	}
	/**
	 * Shows s as a long toast using the application context.
	 */
	private void toast(String s){
		Context context = getApplicationContext();
    	CharSequence text = s;
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, text, duration);
	    toast.show();	    
	}	
}
