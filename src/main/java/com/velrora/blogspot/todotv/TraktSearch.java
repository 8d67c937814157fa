/*
 * Searches a remote show catalogue for a text query and shows the results as a grid of titles,
 * years and fanart. Each show's fields go into sixteen parallel static lists. onCreate runs the
 * first search with the "url" intent extra, and pressing Enter in the search box with more than
 * two characters runs a new one. findinfo sends a GET through the shared Volley queue, parses the
 * JSON array into the lists and rebuilds the grid adapter. Tapping a cell stores its index in pos
 * and fills an info panel; the panel's buttons use pos to open detail or related screens, or to
 * add or remove the show in a local database.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the grid's item-click listener and as the click listener for all four panel controls,
 * which onClick tells apart by view id.
 */
public class TraktSearch extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * lastTitle ends as the title of the last parsed show. query is the current search text, taken
	 * from the launching intent and replaced by each Enter search.
	 */
	String lastTitle,query;
	EditText etSearch;
	static AlertDialog alert;
	LinearLayout llload, llinfo;
	/**
	 * lvRelative and tbwatch are static, so they point at the views of the most recently created
	 * instance of this activity.
	 */
	static GridView lvRelative;
	TextView tvname,tvsumm;
	SmartImageView ivimage;
	static ToggleButton tbwatch;	
	Button bgetmore, bleave, bTraktSearch;
	/**
	 * pos is the index of the last tapped grid cell and starts at 0; every panel button reads the
	 * lists at this index.
	 */
	int pos;
    /**
     * Entry i of every list belongs to the same show, so the lists must be cleared together and
     * appended to in the same loop pass. Being static, they are shared by all instances of this
     * activity.
     */
    static ArrayList<String> arraylist = new ArrayList<String>();
    static ArrayList<String> arraylistyear = new ArrayList<String>();
    static ArrayList<String> arraylistcountry = new ArrayList<String>();
    static ArrayList<String> arraylistruntime = new ArrayList<String>();
    static ArrayList<String> arraylistoverview = new ArrayList<String>();
    static ArrayList<String> arraylistimdb_id = new ArrayList<String>();
    static ArrayList<String> arraylisttvdb_id = new ArrayList<String>();
    static ArrayList<String> arraylistposter = new ArrayList<String>();
    static ArrayList<String> arraylistfanart = new ArrayList<String>();
    static ArrayList<String> arraylistnetwork = new ArrayList<String>();
    static ArrayList<String> arraylistair_day = new ArrayList<String>();
    static ArrayList<String> arraylistair_time = new ArrayList<String>();
    static ArrayList<String> arraylistended = new ArrayList<String>();
    static ArrayList<String> arraylistpercentage = new ArrayList<String>();
    static ArrayList<String> arraylistgenres = new ArrayList<String>();
    static ArrayList<String> arraylistbanner = new ArrayList<String>();

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trakt_search);
		ActionBar actionbar = getActionBar();
    	  actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));
    	  actionbar.setTitle("Search");
		lvRelative = (GridView) findViewById(R.id.lvRelative);
		llload = (LinearLayout) findViewById(R.id.llLoading);
		llinfo =(LinearLayout) findViewById(R.id.llTraktSearchInfo);
		tvname=(TextView) findViewById(R.id.tvTraktSearchInfoName);
		tvsumm=(TextView) findViewById(R.id.tvTraktSearchInfoSumm);
		ivimage= (SmartImageView) findViewById(R.id.ivTraktSearchInfo);
		bgetmore= (Button) findViewById(R.id.bTraktSearchGetMore);
		bleave=(Button) findViewById(R.id.bTraktSearchClose);
		bTraktSearch=(Button) findViewById(R.id.bTraktSearchTraktSearch);
		tbwatch=(ToggleButton) findViewById(R.id.tbTraktSearchWatch);
		etSearch = (EditText) findViewById(R.id.etTmdbSearch);
		bgetmore.setOnClickListener(this);
		bleave.setOnClickListener(this);
		bTraktSearch.setOnClickListener(this);
		tbwatch.setOnClickListener(this);
		
		// Without the "url" extra, query stays null and searchUrl sends the text "null" through
		// String.valueOf, so the first search still runs.
		if (getIntent().hasExtra("url")) {
		    query = getIntent().getStringExtra("url");			    
		}
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    SharedPreferences pref = this.getApplicationContext()
	            .getSharedPreferences("ShowSharedPref", Context.MODE_PRIVATE);
	    // Once "adscode" is set in "ShowSharedPref" the banner is hidden, though the ad request
	    // above has already been sent.
	    boolean code = pref.getBoolean("adscode",false);
	    if (code) {
	    adView.setVisibility(View.GONE);
	    }
	        
		
	    lvRelative.setOnItemClickListener(this);
	    
	    clear();
		findinfo(searchUrl(query));
		
		
		etSearch.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {		
		
					// Spaces become '+' before the length check, so "a b" counts as three
					// characters and is allowed.
					String name = etSearch.getText().toString().replace(" ", "+");	
					
					// Key listeners get both down and up events; acting only on ACTION_DOWN keeps
					// a single Enter press to one request. Returning false still lets the EditText
					// handle the key itself.
					if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN && name.length() > 2){				
						query = name;
						clear();						
						findinfo(searchUrl(query));
					}
				return false;
			}
		}); 
		
		lvRelative.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
	        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
				// A long press skips the info panel and opens TmdbInfo directly with the show's
				// tvdb id. With CLEAR_TOP, if TmdbInfo is already in the task, the activities
				// above it are closed.
				String PassId= arraylisttvdb_id.get(position).toString();
 		 		Intent ig = new Intent(TraktSearch.this,TmdbInfo.class);	
 		 		ig.putExtra("id",PassId);
 		 		ig.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
 		 		startActivity(ig); 
	    	
	        return true;
	        }       
		});
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {		
        getMenuInflater().inflate(R.menu.imdb_search, menu);
        return true;
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {		    	
        switch (item.getItemId()) {
            case R.id.menuSearch:
            	 toggleSearchVisibility();
                break;
            
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleSearchVisibility() {
        if (etSearch.getVisibility() == View.VISIBLE) {
       	etSearch.setVisibility(View.GONE);
        } else {
       	etSearch.setVisibility(View.VISIBLE);
        }
    }

    private String searchUrl(String query) {
        String q = String.valueOf(query);
        try {
            // URLEncoder turns the '+' put in for spaces into "%2B", and the replace turns it back
            // so the server reads a space. For example, "the office" becomes "the+office", encodes
            // to "the%2Boffice" and is sent as "the+office". A '+' typed by the user is sent as a
            // space too.
            q = URLEncoder.encode(q, "UTF-8").replace("%2B", "+");
        } catch (UnsupportedEncodingException e) {
        }
        return "https://api.trakt.tv/search/shows.json/YOUR_TRAKT_API_KEY?query=" + q;
    }

    /**
     * Empties all sixteen lists at once so their indexes stay aligned for the next parse.
     */
    private void clear(){

        arraylist.clear();
        arraylistyear.clear();
        arraylistcountry.clear();
        arraylistruntime.clear();
        arraylistoverview.clear();
		arraylistimdb_id.clear();
        arraylisttvdb_id.clear();
        arraylistposter.clear();
        arraylistfanart.clear();
        arraylistnetwork.clear();
        arraylistair_day.clear();
        arraylistair_time.clear();
        arraylistended.clear();
        arraylistpercentage.clear();
        arraylistgenres.clear();
        arraylistbanner.clear();
        
    }
	
	private void findinfo(String url){    
        
		// The loading view stays visible until either the response listener or the error listener
		// hides it.
		RequestQueue queue = SharedQueue.get(getApplicationContext());
	    llload.setVisibility(View.VISIBLE);
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
			        new Response.Listener<String>() {
			            @Override
						public void onResponse(String response) {
			            	llload.setVisibility(View.GONE);
			            	// Each response clears the lists before adding to them, so every parse
			            	// starts from empty lists.
			            	clear();
			            	
			                try {  
								// A body that is not a JSON array goes to the outer catch, which
								// only hides the loader.
								JSONArray jsona = new JSONArray(response);
								for (int i = 0; i < jsona.length(); i++) {
									 JSONObject e = jsona.getJSONObject(i);
									 
									 // A missing key or object gives "", so every list gets one
									 // entry for each show.
									 try{
										 	 	// On an array with entries, lastTitle ends as the
										 	 	// title of the last show.
										 	 	lastTitle = e.optString("title");
								                arraylist.add(e.optString("title"));	
							                    arraylistyear.add(e.optString("year"));
							                    arraylistcountry.add(e.optString("country"));
							                    arraylistruntime.add(e.optString("runtime"));
							                    arraylistoverview.add(e.optString("overview"));
												arraylistimdb_id.add(e.optString("imdb_id"));
												arraylisttvdb_id.add(e.optString("tvdb_id"));
							                    arraylistnetwork.add(e.optString("network"));
												arraylistair_day.add(e.optString("air_day"));	
												arraylistended.add(e.optString("ended"));	
												arraylistair_time.add(e.optString("air_time"));	
							                    }catch (Exception exception){	
							                    	
							                    } 
									 
	 								     try{ 									
	 									 	 JSONObject images = e.optJSONObject("images");
	 									 	 // A show without an "images" object gets an empty
	 									 	 // one, so the three image lists still receive "" for
	 									 	 // it.
	 									 	 if (images == null)
	 									 		 images = new JSONObject();
	 									 	 	// Every "original" in an image URL becomes "thumb";
	 									 	 	// the grid shows fanart and the info panel shows the
	 									 	 	// poster.
	 									 	 	arraylistposter.add(images.optString("poster").replace("original", "thumb"));
											 	arraylistfanart.add(images.optString("fanart").replace("original", "thumb"));
											 	arraylistbanner.add(images.optString("banner").replace("original", "thumb"));
												}catch (Exception exception){	
												} 
	 									
	 								     try{ 									
	 									 	 JSONObject ratings = e.optJSONObject("ratings");
											 	// A missing "ratings" object adds "" so the
											 	// percentage list keeps one entry per show.
											 	arraylistpercentage.add(ratings == null ? "" : ratings.optString("percentage"));
											}catch (Exception exception){	
											} 
	 								     
	 								     try{ 	
	 									 	 JSONArray genres = e.optJSONArray("genres");
	 									 	 if (genres == null)
	 									 		 genres = new JSONArray();	 									 		
	 									 	 String genre = "";
	 									 	 // Genres are joined with no separator, so
	 									 	 // ["Drama","Comedy"] gives "DramaComedy".
	 									 	 for (int j = 0; j < genres.length() ; j++){
	 									 		 genre = genre + genres.getString(j);
	 									 	 }
											 	arraylistgenres.add(genre);
											 	
											}catch (Exception exception){	
											} 
									 
									 
								}	
								// Runs once after the loop, so the grid changes only when the
								// whole array has been parsed.
								setvalues();
								if(!lastTitle.isEmpty()){	
								llload.setVisibility(View.GONE);
								}	                	
			                } catch (Exception e) {
			                	llload.setVisibility(View.GONE);
			                	
			                }
 
			            }
			        }, new Response.ErrorListener() {

			            @Override
			            public void onErrorResponse(VolleyError error) {
			                // Callers clear the lists before findinfo runs, so after an error they
			                // stay empty until the next successful search.
			                toast("Network error");	                
			                llload.setVisibility(View.GONE);
			            }
			        });
			queue.add(stringRequest);            
	}	
	
	private void setvalues(){
		 // Builds a new adapter on each call; it copies the current lists into its own rows.
		 lvRelative.setAdapter(new cAdapter(this));
}
	
	private void toast(String message){
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	/**
	 * Holds one grid cell's data: the title, the year shown as sub, and the fanart URL as image.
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

	class cAdapter extends BaseAdapter {
		Context context;
		ArrayList<singlerow> list;

		cAdapter(Context c) {
			context = c;
			list = new ArrayList<singlerow>();

			 // Runs over arraylist's size and reads the same index from the year and fanart lists,
			 // so those lists must be at least as long.
			 for(int i =0;i<arraylist.size();i++){

     			 list.add(new singlerow(arraylist.get(i), arraylistyear.get(i), arraylistfanart.get(i)));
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
		public View getView(int arg0, View c, ViewGroup arg2) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call and does not reuse the recycled view c.
			View row = mInflater.inflate(R.layout.singlegrid, arg2,false);
			TextView title = (TextView) row.findViewById(R.id.tvSingleGridName);
			TextView sub = (TextView) row.findViewById(R.id.tvSingleGridYear);
			SmartImageView img = (SmartImageView) row.findViewById(R.id.ivSingleGrid);
			singlerow temp = list.get(arg0);
			title.setText(temp.title);
			sub.setText(temp.sub);
			img.setImageUrl(temp.image);

			return row;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {		
		try{
			// pos is stored first, so the panel buttons act on this show even if a later step
			// throws.
			pos = position;
			
			// The watch toggle shows whether this show's tvdb id is already in the local database.
			settoggleondatabase(arraylisttvdb_id.get(position));
			llinfo.setVisibility(View.VISIBLE);
			 fadein();			
			// For example, this renders "Title\n2005\nRatings : 85", or ends with "Ratings : "
			// when the percentage is "".
			tvname.setText(arraylist.get(position) + "\n" + arraylistyear.get(position) + "\nRatings : " + arraylistpercentage.get(position));
			// The overview is parsed as HTML, so any markup in it is rendered instead of shown as
			// text.
			tvsumm.setText(Html.fromHtml(arraylistoverview.get(position)));
			ivimage.setImageUrl(arraylistposter.get(position));				
		}catch(Exception exception){
			// Any exception above, such as an index past the end of the lists, shows a short toast
			// instead of crashing.
			Toast.makeText(getApplicationContext(), "Oops, Something went wrong.", Toast.LENGTH_SHORT).show();
		}  
	}

	/**
	 * Checks and sets the toggle from moviedbHelper.Exists for the given id.
	 */
	private void settoggleondatabase(String id) {	
		moviedbHelper dtb = new moviedbHelper(this);
		Boolean has= dtb.Exists(id);
		if(has){
			tbwatch.setChecked(true);
		}else{
			tbwatch.setChecked(false);
		}	
	}

	/**
	 * Every branch except Close reads the lists at pos, the index set by the last tap.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bTraktSearchGetMore:
			String PassId= arraylisttvdb_id.get(pos).toString();
	 		Intent ig = new Intent(TraktSearch.this,TmdbInfo.class);	
	 		ig.putExtra("id",PassId);
	 		ig.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
	 		startActivity(ig);  
	 		break;
		case R.id.tbTraktSearchWatch:	
			moviedbHelper db = new moviedbHelper(getApplicationContext());
			// The click arrives after the toggle has flipped, so isChecked is the new state:
			// checked adds the show, unchecked removes it.
			if(tbwatch.isChecked()){
		        // Inserting shows
		        Log.d("Insert: ", "Inserting ..");
		        String id= arraylisttvdb_id.get(pos);
		        // The tvdb id is parsed with Integer.parseInt, so it must be a decimal integer
		        // string or this click throws.
		        db.addShow(new moviedb(Integer.parseInt(id), arraylist.get(pos), arraylistyear.get(pos)));	 
		        // Reading all shows
		        Log.d("Reading: ", "Reading all shows..");
		        // Reads every stored show only to write each one to the debug log.
		        List<moviedb> shows = db.getAllShows();       
		 
		        for (moviedb cn : shows) {
		            String log = "Id: "+cn.getID()+" ,Name: " + cn.getName() + " ,Year: " + cn.getYear() ;
		                // Writing shows to log
		        Log.d("Name: ", log);
		         }
		        
		        Toast.makeText(getApplicationContext(), "Added", Toast.LENGTH_SHORT).show();
			}else{
		        String id= arraylisttvdb_id.get(pos);
		        // The delete gets a moviedb built from the same id, title and year used when
		        // adding.
		        db.deleteShow(new moviedb(Integer.parseInt(id), arraylist.get(pos), arraylistyear.get(pos)));
	
			        Toast.makeText(getApplicationContext(), "Removed", Toast.LENGTH_SHORT).show();
			 }	
			break;
		case R.id.bTraktSearchClose:
			llinfo.setVisibility(View.GONE);
			break;
		case R.id.bTraktSearchTraktSearch:
			// Related receives the tvdb id under the key "Id", with a capital I, unlike the "id"
			// key TmdbInfo gets.
			String PassRId= arraylisttvdb_id.get(pos).toString();
	 		Intent i = new Intent(TraktSearch.this,Related.class);	
	 		i.putExtra("Id",PassRId);
	 		startActivity(i);
	 		break;
		}
	}
	
	private void fadein() {
		// Fades the panel from transparent to opaque over 1000 ms, slowing down towards the end.
		Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);
        
        llinfo.startAnimation(fadeIn);
	}
	
	@Override
	public void onPause(){
		
		// Hiding the panel on pause means that coming back from a launched screen shows the grid,
		// not the old panel.
		llinfo.setVisibility(View.GONE);
		super.onPause();
	}
	
	@Override
	public void onBackPressed(){
		
		// Back first closes an open info panel; only a second press leaves the activity.
		if(llinfo.getVisibility() == View.VISIBLE){
			llinfo.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
}
