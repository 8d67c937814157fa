/*
 * Shows a person's profile in two swipeable tabs, one with name, birth date, bio and photo and one
 * with the titles they are known for. onCreate builds the tabs and pager, then findinfo fetches
 * JSON for the "url" extra and parses it into static fields and three parallel static lists.
 * setvalues pushes those into views that the tab fragments store in static fields from their
 * onCreateView, so it needs both fragments' views created first. Tapping a known-for row opens
 * ImdbInfo with the id stored at the same index.
 */
package com.velrora.blogspot.todotv;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImdbPeople extends FragmentActivity implements
		ActionBar.TabListener {

	/**
	 * Static so the static nested fragments can reach them; their values outlive each activity
	 * instance.
	 */
	static String url, name, bio, birthDate, photo;
	static LinearLayout llload;
	static SmartImageView ivPoster,ivPosterFull;
	static TextView tvname, tvbio, tvbirthDate;
	/**
	 * arraylist, arraylisturl and arraylistimdb_id are read in parallel: index i is one title, its
	 * address and its id.
	 */
	static ArrayList<String> arraylist = new ArrayList<String>();
	static ArrayList<String> arraylisturl = new ArrayList<String>();
	static ArrayList<String> arraylistimdb_id = new ArrayList<String>();

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	static ListView lvKnownfor;
	static ActionBar actionbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imdb_people);

		final ActionBar actionBar = getActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Swiping selects the matching tab, and onTabSelected does the reverse, keeping pager and
		// tabs in step.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// One tab is added per pager page, two here, with titles from getPageTitle.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}

		llload = (LinearLayout) findViewById(R.id.llLoading);
		
		actionbar = getActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));
		
		// Without the extra, setvalues shows the static values from an earlier load.
		if(getIntent().hasExtra("url")){
			url = getIntent().getStringExtra("url");
			// The extra is appended as the q parameter without encoding.
			findinfo("http://imdb.wemakesites.net/api/1.0/get/name/?q="+url);
		}else{
			setvalues();
		}
	
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		boolean code = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE).getBoolean("adscode", false);
		if(code){
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction fragmentTransaction) {
		
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction fragmentTransaction) {

	}

	private void findinfo(String url) {
		RequestQueue queue = SharedQueue.get(getApplicationContext());
		llload.setVisibility(View.VISIBLE);
		
	    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
		   @Override
		   public void onResponse(String result) {
			   llload.setVisibility(View.GONE);
        	   // A response under 10 characters shows the retry dialog, and parsing still runs
        	   // below; a JSONException from it ends in a toast.
        	   if(result.length()<10){
					
					AlertDialog.Builder ad = new AlertDialog.Builder(ImdbPeople.this);
					ad.setTitle("Error!");
					ad.setMessage("No data found, please try again");
					ad.setPositiveButton("Retry", new DialogInterface.OnClickListener() {   
		                public void onClick(DialogInterface dialog, int which) { 	
		                	// Retry rebuilds the address from the static ImdbPeople.url.
		                	findinfo("http://imdb.wemakesites.net/api/1.0/get/name/?q="+ImdbPeople.url);
		                }
		            });
					ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {   
		                public void onClick(DialogInterface dialog, int which) { 
		                    dialog.dismiss();   
		                }
		            });
					ad.show();
				}	
		try {
			arraylist.clear();
			arraylisturl.clear();
			arraylistimdb_id.clear();
			
			//JSON
			JSONObject json = new JSONObject(result);
			
			//data Object
			JSONObject data = new JSONObject(json.getString("data"));
			// All four keys are required. A missing key throws JSONException, which is shown as
			// an error, and the lists stay cleared.
			name=data.getString("name");
			bio=data.getString("bio");
			birthDate=data.getString("birthDate");
			photo=data.getString("photo");
			
			//KnownFor Array
			JSONArray knownFor = new JSONArray(data.getString("knownFor"));
			
			// Each entry must have "title" and "url"; a missing key aborts the parse with the
			// lists holding only the entries added so far.
			for(int i=0; i<knownFor.length();i++){
				JSONObject kf= new JSONObject(knownFor.getString(i));	
				arraylist.add(kf.getString("title"));
				arraylisturl.add(kf.getString("url"));
			}
			
			// For an address such as /title/tt0111161/?ref_=x, group 1 takes the text between
			// "title/" and the last "ref", tt0111161/?, and removing the literal "/?" leaves
			// tt0111161.
			for(int i=0; i<arraylist.size();i++){
				String str;
				String regex = "title/([^<]*)/?ref";
  				Pattern pattern = Pattern.compile(regex);
  			    Matcher matcher = pattern.matcher(arraylisturl.get(i));
  				 while (matcher.find())
  				 {          
  					str=matcher.group(1);
  					str=str.replace("/?", "");
  					arraylistimdb_id.add(str);
  				 }
  			 }
			
			// Titles containing "null" are dropped; i-- makes the loop check the entry that
			// shifted into position i, and any exception from the removals is ignored.
			for(int i=0; i<arraylist.size();i++){
				try{
							if(arraylist.get(i).contains("null"))
							{
								arraylist.remove(i);
								// The entry's address and id go with it, so the lists stay in step.
								arraylisturl.remove(i);
								arraylistimdb_id.remove(i);
								i--;
							}
						}catch(Exception e){}			
			}	
			setvalues();
			if(!name.isEmpty()){llload.setVisibility(View.GONE);}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
  		}}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				llload.setVisibility(View.GONE);
				// On a network error the loading view is hidden and a toast shown; the views keep
				// their old values.
				Toast.makeText(getApplicationContext(), "That did't worked!", Toast.LENGTH_LONG).show();}});
	    queue.add(stringRequest);
	}



	private void setvalues() {

		// The person's name becomes the bar title and the birth date its subtitle.
		actionbar.setTitle(name);
		actionbar.setSubtitle(birthDate);
		
		tvname.setText(name);
		tvbirthDate.setText(birthDate);
		
		// The bio comes form-encoded: '+' is a space and every %XX escape is decoded, e.g. "%2C"
		// to ",".
		bio=bio.replace("+", " ");
		bio=Uri.decode(bio);
		// The literal "See full bio" text is removed from the decoded bio.
		bio=bio.replace("See full bio", "");
		
		tvbio.setText(bio);
		
		ivPoster.setImageUrl(photo);
		ivPosterFull.setImageUrl(photo);
		// The full-size poster is stretched to fill its view.
		ivPosterFull.setScaleType(ScaleType.FIT_XY);
		// The adapter copies arraylist when built, so it shows the list as filtered above.
		lvKnownfor.setAdapter(new cAdapter(this));
	}

	class singlerow {
		String title, sub;

		singlerow(String title, String sub) {
			this.title = title;
			this.sub = sub;
		}
	}

	class cAdapter extends BaseAdapter {

		Context context;

		ArrayList<singlerow> list;

		cAdapter(Context c) {
			context = c;
			list = new ArrayList<singlerow>();

			for (int i = 0; i < arraylist.size(); i++) {
				// Rows are numbered from 1, unlike the title list indexes.
				list.add(new singlerow(arraylist.get(i), Integer
						.toString(i + 1)));
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row;
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflate.inflate(R.layout.single_row1, parent, false);

			TextView title, sub;
			title = (TextView) row.findViewById(R.id.tvListTextSub1);
			// The title goes into the view with id tvListTextSub1 and the row number into
			// tvListTextTitle1.
			sub = (TextView) row.findViewById(R.id.tvListTextTitle1);

			singlerow temp = list.get(position);
			title.setText(temp.title);
			sub.setText(temp.sub);
			return row;
		}
	}

	public static class KnownForSectionFragment extends Fragment implements
			OnItemClickListener {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_people_knownfor,container, false);
			// Stored in the static field so setvalues can later attach the adapter.
			lvKnownfor = (ListView) rootView.findViewById(R.id.lvPeopleKnownfor);
			
			lvKnownfor.setOnItemClickListener(this);
			
			return rootView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			 	try
		     	{String PassId = arraylistimdb_id.get(position).toString();
				Intent i = new Intent(getActivity(), ImdbInfo.class);
				i.putExtra("url", "http://www.omdbapi.com/?i="+PassId+"&plot=full&tomatoes=true");
				// If an ImdbInfo screen is already in the task, the screens above it are closed
				// and it receives the intent.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				}catch(Exception e){
					Toast.makeText(getActivity(), "Sorry we cannot process that!", Toast.LENGTH_LONG).show();
				}
		}
	}

	public static class DummySectionFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_imdb_people_dummy, container, false);
			// These static views are what setvalues fills, so this page must be created before
			// setvalues runs.
			tvname = (TextView) rootView.findViewById(R.id.tvPeopleName);
			tvbio = (TextView) rootView.findViewById(R.id.tvPeopleBio);
			tvbirthDate = (TextView) rootView.findViewById(R.id.tvPeopleBirth);
			ivPoster = (SmartImageView) rootView.findViewById(R.id.ivNamePoster);
			ivPosterFull = (SmartImageView) rootView.findViewById(R.id.ivNamePosterFull);
			
			ivPoster.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
				
					// Tapping the small poster fades the full image in and hides the small one;
					// tapping the full image fades it to 0.1 alpha and shows the small one again.
					ivPosterFull.animate().alpha(1.0f);
					ivPoster.setVisibility(View.GONE);
				}
			});
			
			ivPosterFull.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(View v){
				
					ivPosterFull.animate().alpha(0.1f);
					ivPoster.setVisibility(View.VISIBLE);
				}
			});
			
			return rootView;
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			// Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
			if (position == 0) {fragment = new DummySectionFragment();}
			if (position == 1) {fragment = new KnownForSectionFragment();}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are uppercased using the device's default locale.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return "People".toUpperCase(l);
			case 1:
				return "Known for".toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}
	}

}
