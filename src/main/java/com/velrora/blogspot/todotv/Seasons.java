/*
 * Shows a grid of a show's seasons fetched as JSON for the show id in the launching intent, and
 * opens a season's screen when a cell is tapped. onCreate sets up the action bar and ad, then
 * either clears the static lists and starts the request, or rebuilds the grid from whatever those
 * lists still hold. The response listener fills three parallel static lists (season number,
 * episode count, poster URL). cAdapter zips those lists into rows at construction time.
 * onItemClick rebuilds the target from the saved id and the tapped season.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Seasons extends Activity implements AdapterView.OnItemClickListener  {
	/**
	 * Index i of all three lists belongs to the same season, and because they are static their
	 * contents outlive this activity instance, which is what the no-extra branch of onCreate
	 * redraws.
	 */
	static ArrayList<String> arraylistepisodes= new ArrayList<String>();
	static ArrayList<String> arraylistseason=new ArrayList<String>();
	static ArrayList<String> arraylistposter=new ArrayList<String>();
	static GridView gvSeasons;
	/**
	 * id is set only when the intent carries "Id"; season keeps the last season string read from a
	 * response.
	 */
	String id,season;
	LinearLayout llload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seasons);
		gvSeasons = (GridView) findViewById(R.id.lvSeasons);
		ActionBar actionbar = getActionBar();
		actionbar.setBackgroundDrawable(
					    new ColorDrawable(Color.parseColor("#FF184C85")));
		actionbar.setTitle("Season's");
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // When "adscode" is true the ad view is hidden, after its load has already been requested.
        boolean code=getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE).getBoolean("adscode", false);
        if(code){
        	adView.setVisibility(View.GONE);
        }
        llload=(LinearLayout) findViewById(R.id.llLoading);
		// Clearing first keeps a new show's seasons from being appended after the previous show's
		// rows; without the extra nothing is fetched and the grid may be empty.
		if(getIntent().hasExtra("Id")==true){
			id=getIntent().getStringExtra("Id");
			clear();
			findinfo("http://api.trakt.tv/show/seasons.json/YOUR_TRAKT_API_KEY/"+id);
		} else{
			setvalues();
		}		
       	gvSeasons.setOnItemClickListener(this);
	}	
	private void clear() {
		arraylistepisodes.clear();
		arraylistseason.clear();
		arraylistposter.clear();		
	}
	private void findinfo(String url) {
		RequestQueue queue=SharedQueue.get(getApplicationContext());
		// The loading panel stays visible until one of the two listeners hides it.
		llload.setVisibility(View.VISIBLE);
		StringRequest stringRequest =new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
	        	@Override
				public void onResponse(String response) {
	        		llload.setVisibility(View.GONE);
	        		try{
	        			// Each element must carry "season", "episodes" and an "images" object with
	        			// "poster"; a missing key throws, and the catch only hides the panel,
	        			// leaving rows added so far in the lists without redrawing the grid.
	        			JSONArray jsona=new JSONArray(response);
	        			for(int i=0;i<jsona.length();i++){
	        				JSONObject e=jsona.getJSONObject(i);
	        				season=e.getString("season");
	        				arraylistseason.add(e.getString("season"));
	        				arraylistepisodes.add(e.getString("episodes"));
	        				JSONObject images=new JSONObject(e.getString("images"));
	        				// Every "original" in the poster URL becomes "thumb", so
	        				// ".../poster-original.jpg" turns into ".../poster-thumb.jpg".
	        				arraylistposter.add(images.getString("poster").replace("original", "thumb"));
	        			}
	        			setvalues();
	        			// For an empty array on a fresh instance season is still null, so this
	        			// call throws and the catch hides the panel; the grid was already set just
	        			// before.
	        			if(!season.isEmpty()){
	        				llload.setVisibility(View.GONE);
		        		}
	        		}catch(Exception e){
	        			llload.setVisibility(View.GONE);
    				}
	        	}
	        },new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					llload.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "That did't worked!", Toast.LENGTH_LONG).show();
				}
			});
        queue.add(stringRequest);
	}
	private void setvalues() {
		// A new adapter is made on each call, because cAdapter copies the static lists only when
		// it is constructed.
		gvSeasons.setAdapter(new cAdapter(Seasons.this));
	}
	class cAdapter extends BaseAdapter{
		
			Context context;
			ArrayList<singlerow> list;
			cAdapter(Context c){
				context=c;
				list=new ArrayList<singlerow>();
				// Season "3" with episodes "10" becomes title "Season 3" and subtitle "Episode's
				// 10".
				for(int i=0;i<arraylistseason.size();i++){
					list.add(new singlerow(("Season "+arraylistseason.get(i)),("Episode's "+arraylistepisodes.get(i)),arraylistposter.get(i)));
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
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call and the recycled view arg1 is ignored.
			LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row1=layoutInflater.inflate(R.layout.single_row,arg2,false);
			TextView country=(TextView)row1.findViewById(R.id.tvListTextTitle);
			TextView rank=(TextView)row1.findViewById(R.id.tvListTextSub);
			SmartImageView flag=(SmartImageView)row1.findViewById(R.id.ivListPoster);
			singlerow temp=list.get(position);
			country.setText(temp.title);
			rank.setText(temp.sub);
			flag.setImageUrl(temp.image);
			return row1;
		}	
	}
	class singlerow{
		String title;
		String sub;
		String image;
		singlerow(String title,String sub,String image){
			this.title=title;
			this.sub=sub;
			this.image=image;
		}
	}
	/**
	 * arg2 is the grid position, which matches the index into arraylistseason because rows were
	 * built in list order; id "123" and season "2" give "123/2", and with no "Id" extra the string
	 * starts with "null/".
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String s=id+"/"+arraylistseason.get(arg2);
		Intent i=new Intent(Seasons.this,Season.class);
        i.putExtra("season",s);
        startActivity(i);         
	}
}
