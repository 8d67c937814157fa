/*
 * Shows a grid of shows related to one show, fetched as JSON from the trakt related-shows
 * endpoint, and lets the user open a detail panel, mark a show as watched, load that show's
 * related shows, or open a details screen. Results live in nine static parallel lists where index
 * i in each refers to the same show. findinfo appends to them, setvalues snapshots them into a new
 * cAdapter, and onItemClick and onClick read them through pos. Because the lists are static, a
 * launch without an "Id" extra redisplays whatever an earlier load left in them.
 */
package com.velrora.blogspot.todotv;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Related extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	String id;
	SmartImageView ivimage;
	String lastTitle;
	static GridView lvRelative;
	/**
	 * Every parsed entry adds exactly one value to each of these lists, so a grid position indexes
	 * all of them alike.
	 */
	static ArrayList<String> arraylist=new ArrayList<String>();
	static ArrayList<String> arraylistid=new ArrayList<String>();
	static ArrayList<String> arraylistyear=new ArrayList<String>();
	static ArrayList<String> arraylistcountry=new ArrayList<String>();
	static ArrayList<String> arraylistruntime=new ArrayList<String>();
	static ArrayList<String> arraylistoverview=new ArrayList<String>();
	static ArrayList<String> arraylistimdb_id=new ArrayList<String>();
	static ArrayList<String> arraylistposter=new ArrayList<String>();
	static ArrayList<String> arraylistfanart=new ArrayList<String>();
	static AlertDialog alert; 
	LinearLayout llload, llinfo;
	TextView tvname, tvsumm;
	/**
	 * Index of the last tapped row, read by the panel buttons; it is 0 until a row is tapped.
	 */
	int pos;
	Button bgetmore,bleave,brelated;
	static ToggleButton tbwatch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related);
		
		ActionBar actionbar = getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));
        actionbar.setTitle("Related Show's");
        lvRelative = (GridView) findViewById(R.id.lvRelative);
        llload = (LinearLayout) findViewById(R.id.llLoading);
        llinfo = (LinearLayout) findViewById(R.id.llRelatedInfo);
        tvname = (TextView) findViewById(R.id.tvRelatedInfoName);
        tvsumm= (TextView) findViewById(R.id.tvRelatedInfoSumm);
        ivimage=(SmartImageView) findViewById(R.id.ivRelatedInfo);
        bgetmore=(Button) findViewById(R.id.bRelatedGetMore);
        bleave=(Button) findViewById(R.id.bRelatedClose);
        brelated=(Button) findViewById(R.id.bRelatedRelated);
        tbwatch=(ToggleButton) findViewById(R.id.tbRelatedWatch);
        
        bgetmore.setOnClickListener(this);
        bleave.setOnClickListener(this);
        brelated.setOnClickListener(this);
        tbwatch.setOnClickListener(this);
		
	    	// getting details from through intent
	    	if (getIntent().hasExtra("Id")) {
	    		id = getIntent().getStringExtra("Id");
	    		
	    		// Clearing first keeps results from an earlier instance from mixing with this
	    		// response, since findinfo only appends.
	    		clear();
		    	
	    		findinfo("http://api.trakt.tv/show/related.json/YOUR_TRAKT_API_KEY/"+id);
	    	}else{
	    		setvalues();//this set values to the list which are already loaded globally
	    	}
	    	
        //Ads
	    	AdView adView = (AdView) this.findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		    
		    SharedPreferences adscodes = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
		    boolean code = adscodes.getBoolean("adscode", false);
		    // The banner request is already sent above; when the "adscode" preference is true the
		    // view is only hidden.
		    if (code == true) {
		    	adView.setVisibility(View.GONE);
			}
        lvRelative.setOnItemClickListener(this);
		lvRelative.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A long press skips the panel and opens TmdbInfo with the tvdb id. Returning true
				// consumes the press, so onItemClick does not also run.
				String PassId = arraylistid.get(position).toString();
				Intent i = new Intent(Related.this, TmdbInfo.class);
				i.putExtra("id", PassId);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return true;
			}

		});

	}
	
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
	 * Sends an asynchronous GET and shows the loading view until the response or error listener
	 * runs. It never clears the lists itself, so callers clear them first.
	 */
	private void findinfo(String url) {
		// Instantiate the RequestQueue.
		RequestQueue queue = SharedQueue.get(this.getApplicationContext());

		// Request a string response from the provided URL.
		llload.setVisibility(View.VISIBLE);
	    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					public void onResponse(String response) {
						llload.setVisibility(View.GONE);
						try {
						JSONArray jsona;
						
							jsona = new JSONArray(response);
						
						
						for (int i = 0; i < jsona.length(); i++) {
							JSONObject e = jsona.getJSONObject(i);
							// Holds the last entry's title only; for an empty array it keeps
							// whatever value it had before.
							lastTitle=e.optString("title");
							arraylist.add(e.optString("title"));
							arraylistyear.add(e.optString("year"));
							arraylistcountry.add(e.optString("country"));
							arraylistruntime.add(e.optString("runtime"));
							arraylistoverview.add(e.optString("overview"));
							arraylistimdb_id.add(e.optString("imdb_id"));
							arraylistid.add(e.optString("tvdb_id"));
							// A missing key or "images" object gives "", so the lists stay in step.
							JSONObject images=e.optJSONObject("images");
							if (images == null)
								images = new JSONObject();
							// Every ".jpg" in the URL is rewritten, for example ".../poster.jpg"
							// becomes ".../poster-138.jpg"; fanart gets "-218" the same way.
							arraylistposter.add(images.optString("poster").replace(".jpg", "-138.jpg"));
							arraylistfanart.add(images.optString("fanart").replace(".jpg", "-218.jpg"));
						}

						setvalues();
						if (!lastTitle.isEmpty()) {
							llload.setVisibility(View.GONE);
						}
						} catch (Exception e) {
							llload.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or HTTP error the lists are left unchanged.
						toast("That didn't work!");
						llload.setVisibility(View.GONE);
					}
				});
		// Add the request to the RequestQueue.
		queue.add(stringRequest);
	}
	/**
	 * Builds a new adapter each call, so later changes to the static lists appear only after this
	 * runs again.
	 */
	private void setvalues() {
		lvRelative.setAdapter(new cAdapter(Related.this));
	}
	private void toast(String message) {
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	/**
	 * Copies title, year and fanart URL into singlerow objects when it is constructed. The grid
	 * shows fanart, while the detail panel shows the poster.
	 */
	class cAdapter extends BaseAdapter{
		Context context;
		ArrayList<singlerow> list;
		cAdapter(Context context){
			this.context=context;
			list=new ArrayList<singlerow>();
			for (int i = 0; i < Related.arraylist.size(); i++) {
				list.add(new singlerow(Related.arraylist.get(i), Related.arraylistyear.get(i), Related.arraylistfanart.get(i)));
			}
		}
		public int getCount() {
			return list.size();
		}

		
		public Object getItem(int position) {
			return list.get(position);
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		/**
		 * Inflates a fresh row on every call without reusing convertView, then starts loading the
		 * image from its URL.
		 */
		public View getView(int arg0, View convertView, ViewGroup parent) {
			LayoutInflater inflate=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row=inflate.inflate(R.layout.singlegrid, parent, false);
			
			TextView title=(TextView) row.findViewById(R.id.tvSingleGridName);
			TextView sub=(TextView) row.findViewById(R.id.tvSingleGridYear);
			SmartImageView img=(SmartImageView) row.findViewById(R.id.ivSingleGrid);
			
			singlerow temp=list.get(arg0);
			title.setText(temp.title);
			sub.setText(temp.sub);
			img.setImageUrl(temp.image);
			return row;
		}
		
	}
	/**
	 * sub carries the year text shown under the title.
	 */
	class singlerow {
		String title;
		String sub;
		String image;
		singlerow(String title,String sub,String image){
			this.title=title;
			this.sub=sub;
			this.image=image;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored so the panel buttons act on this row later.
		pos=position;
		// Sets the watch toggle from the database before the panel is shown.
		settoggleondatabase(arraylistimdb_id.get(position));
		llinfo.setVisibility(View.VISIBLE);
		fadein();
		tvname.setText(arraylist.get(position)+"\n"+arraylistyear.get(position));
		// The overview is parsed as HTML, so tags in it are rendered rather than shown as text.
		tvsumm.setText(Html.fromHtml(arraylistoverview.get(position)));
		ivimage.setImageUrl(arraylistposter.get(position));
	}
	private void settoggleondatabase(String id) {
		// Strips every "tt", for example "tt0903747" becomes "0903747", which is then passed to
		// Exists as a string.
		String Id=id.replace("tt","");
		moviedbHelper dtb=new moviedbHelper(this);
		Boolean has=dtb.Exists(Id);
		if(has){
			tbwatch.setChecked(true);
		}else{
			tbwatch.setChecked(false);	
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tbRelatedWatch:
			String Id;
			moviedbHelper db=new moviedbHelper(getApplicationContext());
			// Uses the row last tapped; the toggle has already flipped its checked state when this
			// runs.
			Id=arraylistimdb_id.get(pos).replace("tt","");
			// A show without a numeric IMDb id cannot be stored under it.
			if (!Id.matches("[0-9]+")) {
				// toggle() undoes the flip the click made, so the button returns to its previous
				// state.
				tbwatch.toggle();
				toast("Cannot Be Added!");
				break;
			}
			// isChecked is the state after the click: checked means add, unchecked means remove.
			if(tbwatch.isChecked()){ 
				// Inserting shows
				Log.d("Insert: ", "Inserting ..");
				// parseInt drops leading zeros, so "0903747" is stored as 903747.
				db.addShow(new moviedb(Integer.parseInt(Id), arraylist.get(pos),arraylistyear.get(pos)));
				
				// Reading all shows
				Log.d("Reading: ", "Reading all shows..");
				// All stored shows are read back here only to write them to the log.
				List<moviedb> shows = db.getAllShows();
				
				for (moviedb cn : shows) {
				    String log = "Id: "+cn.getID()+" ,Name: " + cn.getName() + " ,Year: " + 
				            cn.getYear();
					// Writing shows to log
				    Log.d("Name: ", log);
				}
				Toast.makeText(getApplicationContext(), "Added", Toast.LENGTH_SHORT).show();
				
				} else{
					// Removal builds a moviedb from the same numeric id, title and year as the
					// insert.
					db.deleteShow(new moviedb(Integer.parseInt(Id), arraylist.get(pos),arraylistyear.get(pos)));
				Toast.makeText(getApplicationContext(), "Removed", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bRelatedClose:
			llinfo.setVisibility(View.GONE);
			break;
		case R.id.bRelatedRelated:
			llload.setVisibility(View.VISIBLE);
			llinfo.setVisibility(View.GONE);
			// Related shows are then requested by the imdb id of the tapped row, such as
			// "tt0903747".
			String ii=arraylistimdb_id.get(pos);
			id=ii;
	    	// The lists are cleared now, so pos no longer points at a row until the new results
	    	// arrive and a row is tapped; the grid is emptied with them.
	    	clear();
	    	setvalues();
	    	findinfo("http://api.trakt.tv/show/related.json/YOUR_TRAKT_API_KEY/"+id);
			break;
		case R.id.bRelatedGetMore:
			// Like the long press, this passes the tvdb id, not the imdb id, to TmdbInfo.
			String PassId = arraylistid.get(pos).toString();
			Intent i = new Intent(Related.this, TmdbInfo.class);
			i.putExtra("id", PassId);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
			break;
		default:
			break;
		}
	}
	/**
	 * Fades the panel from fully transparent to opaque over 1000 ms, slowing toward the end.
	 */
	private void fadein() {
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		llinfo.startAnimation(fadeIn);
	}
	
	@Override
	public void onPause() {
		// Hiding the panel here means the grid, not a stale panel, shows when the activity
		// resumes.
		llinfo.setVisibility(View.GONE);
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open panel; only a second back press leaves the activity.
		if (llinfo.getVisibility()==View.VISIBLE) {
			llinfo.setVisibility(View.GONE);
		}else {
			super.onBackPressed();
		}
	}
}
