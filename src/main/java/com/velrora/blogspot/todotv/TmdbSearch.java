/*
 * Searches a series-lookup web service by name and shows the matches in a grid with a details
 * panel. onCreate takes the query from the "url" extra, and later from the search box on Enter. It
 * clears the static per-field lists and calls findinfo, whose Volley callback fills those lists
 * from the XML reply with regular expressions. setvalues then builds a fresh cAdapter over the
 * lists. The grid, the panel filled by onItemClick and the buttons handled by onClick all read the
 * lists by the same index. Tapping a tile opens the panel and stores its index in pos, and the
 * buttons or a long press open TmdbInfo or Related with that series' id.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Results live in static lists shared by every instance, so each new screen must clear them before
 * searching. The views are static too and are reassigned in each onCreate.
 */
public class TmdbSearch extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	static AlertDialog alert;
	static GridView lvsearch;
	EditText etSearch;
	LinearLayout llinfo,llload;
	static SmartImageView ivbanner;
	static TextView tvInfo,tvsumm;
	static Button bclose,bgetmore,brelated;
	static Boolean watched;
	/**
	 * Index of the last tapped tile; the Related and Get More buttons read the series id at this
	 * position.
	 */
	static int pos;
	static moviedbHelper dtb;
	String Title,url;
	/**
	 * Result lists filled in reply order: names, language, banner URLs, episode text, series ids,
	 * first-aired text, IMDB text and network text.
	 */
	static ArrayList<String> arraylist      = new ArrayList<String>();
	static ArrayList<String> arraylistlanguage = new ArrayList<String>();
	static ArrayList<String> arraylistbanner = new ArrayList<String>();
	static ArrayList<String> arraylistOverview = new ArrayList<String>();
	static ArrayList<String> arraylistid = new ArrayList<String>();
	static ArrayList<String> arraylistYear = new ArrayList<String>();
	static ArrayList<String> arraylistImdbID = new ArrayList<String>();
	static ArrayList<String> arraylistNetwork = new ArrayList<String>();
	static ArrayAdapter<String> adapterall;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmdb_search);
		ActionBar actionbar=getActionBar();
		ColorDrawable colordrawable=new ColorDrawable(Color.parseColor("#FF184C85"));
		actionbar.setBackgroundDrawable(colordrawable);
		actionbar.setTitle("Search Results");
		actionbar.setSubtitle("Choose the best you think is");
		AdView adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();	
		adView.loadAd(adRequest);	
		// When the stored "adscode" flag is true the banner ad is hidden, though it is still
		// requested above.
		SharedPreferences ads = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
		boolean code = ads.getBoolean("adscode", false);
		if(code){adView.setVisibility(View.GONE);}
		llload=(LinearLayout)findViewById(R.id.llLoading);
		llinfo=(LinearLayout)findViewById(R.id.llTmdbSearchInfo);
		tvInfo=(TextView)findViewById(R.id.tvTmdbSearchInfo);
		tvsumm=(TextView)findViewById(R.id.tvTmdbSearchSumm);
		ivbanner=(SmartImageView)findViewById(R.id.ivTmdbSearchInfo);
		bclose=(Button)findViewById(R.id.bTmdbSearchClose);
		brelated=(Button)findViewById(R.id.bTmdbSearchRelated);
		bgetmore=(Button)findViewById(R.id.bTmdbSearchGetMore);				
		bclose.setOnClickListener(this);
		brelated.setOnClickListener(this);
		bgetmore.setOnClickListener(this);		
		ivbanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lvsearch=(GridView)findViewById(R.id.lvTmdbSearch);
		etSearch=(EditText)findViewById(R.id.etTmdbSearch);
		if(getIntent().hasExtra("url")){
			 url=getIntent().getStringExtra("url");
			 // The query may carry markup, and this pattern drops every <...> span, e.g.
			 // "<b>Lost</b>" becomes "Lost".
			 url=url.replaceAll("<([^<]*)>", "");}
		// Needed because the static lists still hold the previous screen's results, which would
		// otherwise be shown ahead of the new ones.
		arraylist.clear();
		arraylistlanguage.clear();
		arraylistbanner.clear();
		arraylistOverview.clear();
		arraylistid.clear();
		arraylistYear.clear();
		arraylistImdbID.clear();
		arraylistNetwork.clear();
		// Uri.encode leaves '+' unescaped, so a '+' standing for a space stays a word separator in
		// the query string.
		findinfo("http://thetvdb.com/api/GetSeries.php?seriesname="+Uri.encode(url, "+"));
		lvsearch.setOnItemClickListener(this);
		lvsearch.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A long press skips the panel and opens TmdbInfo directly with the pressed
				// series' id. Returning true consumes the press so the short-click handler does
				// not also run.
				String PassId=arraylistid.get(arg2).toString();					 
				Intent ig=new Intent(TmdbSearch.this,TmdbInfo.class);
				ig.putExtra("id", PassId);
				ig.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				startActivity(ig);					
				return true;
			}
		});
		etSearch.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				// Runs on every key event. Only Enter on key-down with more than two characters
				// starts a search, so "ab" is ignored and "abc" is sent. Returning false lets the
				// box still handle the key itself.
				String name=etSearch.getText().toString().replace(" ", "+");
				if (keyCode==KeyEvent.KEYCODE_ENTER && arg2.getAction()==KeyEvent.ACTION_DOWN && name.length()>2){
					url=name;
					// Same reset as in onCreate, so the new results replace the old ones rather
					// than being appended to them.
					arraylist.clear();
					arraylistlanguage.clear();
					arraylistbanner.clear();
					arraylistOverview.clear();
					arraylistid.clear();
					arraylistYear.clear();
					arraylistImdbID.clear();
					arraylistNetwork.clear();
					llload.setVisibility(View.VISIBLE);
					findinfo("http://thetvdb.com/api/GetSeries.php?seriesname="+Uri.encode(url, "+"));    
				}return false;
			}
		});
		dtb=new moviedbHelper(getApplicationContext());
	}
	/**
	 * Sends one GET through the app-wide queue and shows the loading bar until a reply or an error
	 * arrives. Any parsing exception still ends in setvalues, so the grid shows whatever the lists
	 * held when it stopped.
	 */
	private void findinfo(String url) {
		RequestQueue queue = SharedQueue.get(getApplicationContext());
		llload.setVisibility(View.VISIBLE);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
		new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
		String value;
		llload.setVisibility(View.GONE);
		// An empty result set arrives literally as "<Data></Data>". In that case the lists stay
		// empty, the grid is emptied to match and the dialog is shown.
		if(result.contains("<Data></Data>")){
		llload.setVisibility(View.GONE);
		setvalues();
		AlertDialog.Builder ad=new AlertDialog.Builder(TmdbSearch.this);
		ad.setTitle("No Data Found");
		ad.setMessage("You must have mis-typed it! Check it again");
		ad.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();}});
		ad.show();}
		else {
		try{
		// Each tag is scanned on its own across the whole reply. The tags a series may lack are
		// read once per series with "each", which ends at </Series> when the tag is absent, so
		// the n-th entry is always the n-th series'. [^<]* means a value containing '<' is not
		// matched.
		String each="<Series>(?:(?!</Series>)[\\s\\S])*?(?:";
		// One name per <SeriesName> tag; the size of this list sets how many tiles the grid can
		// show.
		String regex= "<SeriesName>([^<]*)</SeriesName>";
		Pattern pattern = Pattern.compile(regex); 
		Matcher matcher=pattern.matcher(result);
		while(matcher.find()){
		value=matcher.group(1);
		// Decodes entities in the name, e.g. "&amp;" becomes "&".
		arraylist.add(Html.fromHtml(value).toString());}
		Pattern patternOverview=Pattern.compile(each+"<Overview>([^<]*)</Overview>|</Series>)");
		Matcher matcherOverview=patternOverview.matcher(result);
		while(matcherOverview.find()){
		value=matcherOverview.group(1);
		// A series without <Overview> gets "" here, which keeps this list in step with the names.
		arraylistOverview.add(value==null ? "" : "Total Episode's : "+value);}
		Pattern patternLanguage= Pattern.compile("<language>([^<]*)</language>");
		Matcher matcherLanguage=patternLanguage.matcher(result);
		while(matcherLanguage.find()){
		value=matcherLanguage.group(1);
		arraylistlanguage.add(value);}
		// Ids and languages use plain patterns, so they get one entry per tag found, not one per
		// series.
		Pattern patternId= Pattern.compile("<seriesid>([^<]*)</seriesid>");
		Matcher matcherId=patternId.matcher(result);
		while(matcherId.find()){
		value=matcherId.group(1);
		arraylistid.add(value);}
		Pattern patternImdbID=Pattern.compile("<IMDB_ID>([^<]*)</IMDB_ID>");
		Matcher matcherImdbID=patternImdbID.matcher(result);
		while(matcherImdbID.find()){
		value=matcherImdbID.group(1);
		arraylistImdbID.add("Total Episode's : "+value);}
		Pattern patternNetwork= Pattern.compile(each+"<Network>([^<]*)</Network>|</Series>)");
		Matcher matcherNetwork=patternNetwork.matcher(result);
		while(matcherNetwork.find()){
		value=matcherNetwork.group(1);
		arraylistNetwork.add(value==null ? "" : "Network : "+value);}
		Pattern patternYear= Pattern.compile(each+"<FirstAired>([^<]*)</FirstAired>|</Series>)");
		Matcher matcherYear=patternYear.matcher(result);
		while(matcherYear.find()){
		value=matcherYear.group(1);
		arraylistYear.add(value==null ? "" : "Started : "+value);}
		Pattern patternBanner=Pattern.compile(each+"<banner>([^<]*)</banner>|</Series>)");
		Matcher matcherBanner=patternBanner.matcher(result);
		while(matcherBanner.find()){
		value=matcherBanner.group(1);
		// Banner paths in the reply are relative, and the cache prefix turns them into loadable
		// URLs. A series with no banner keeps "" as its entry.
		arraylistbanner.add(value==null ? "" : "http://thetvdb.com/banners/_cache/"+value);}
		// pad the optional fields so every series has an entry
		if(arraylist.size()>arraylistbanner.size()){
		// The optional tags already give one entry per series, so this only pads a list that a
		// reply with fewer <Series> blocks than names left short.
		int missing=arraylist.size()-arraylistbanner.size();
		for(int i=0;i<missing ;i++){
		arraylistbanner.add("");}}
		if(arraylist.size()>arraylistNetwork.size()){
		int missing=arraylist.size()-arraylistNetwork.size();
		for(int i=0;i<missing ;i++){
		arraylistNetwork.add("");}}
		if(arraylist.size()>arraylistYear.size()){
		int missing=arraylist.size()-arraylistYear.size();
		for(int i=0;i<missing ;i++){
		arraylistYear.add("");}}
		// setvalues replaces the grid's adapter, so each reply redraws the grid from the full
		// lists.
		setvalues();
		llload.setVisibility(View.GONE);}catch(Exception e){
			setvalues();	
		}}}
		},new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		llload.setVisibility(View.GONE);
		// On a network or HTTP failure the lists keep their earlier contents and the grid is left
		// as it was.
		Toast.makeText(getApplicationContext(),"That did't worked!", Toast.LENGTH_LONG).show();
		}});
		queue.add(stringRequest);
		}
	private void setvalues() {
		// The new adapter copies the lists at this moment, so later list changes appear only after
		// the next call.
		lvsearch.setAdapter(new cAdapter(this));	
		}
	/**
	 * Holds one tile's data: the name, the subtitle line and the banner URL.
	 */
	class singlerow{
		String title,sub,image;
		singlerow(String title,String sub,String img){
		this.title=title;
		this.sub=sub;
		this.image=img;
		}
		}
	/**
	 * Grid adapter over a snapshot of the static lists, taken when it is built.
	 */
	class cAdapter extends BaseAdapter{
		ArrayList<singlerow> list;
		Context context;
		cAdapter(Context c){
		context=c;
		list=new ArrayList<singlerow>();
		// If a network or banner entry is missing, get throws and the loop stops. Rows built
		// before that point are kept, e.g. 5 names with 4 banners give 4 tiles.
		try{
		for(int i=0;i<arraylist.size();i++){
		list.add(new singlerow(arraylist.get(i),arraylistNetwork.get(i),arraylistbanner.get(i)));}}catch(Exception e){}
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
		// A new row is inflated on every call; the recycled view passed in arg1 is not reused.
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
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		// The panel fades in, and the tile's index is stored for the Related and Get More buttons.
		fadein();
		pos=position;		
		ivbanner.setImageUrl(arraylistbanner.get(position));
		llinfo.setVisibility(View.VISIBLE);
		// The title combines the name, the start text and the network text in brackets. The
		// summary adds the language and the episode text.
		tvInfo.setText(arraylist.get(position)+"\n"
				+arraylistYear.get(position)+"\n["+arraylistNetwork.get(position)+"]");
		tvsumm.setText("Language : "+arraylistlanguage.get(position)+"\n"
				+arraylistOverview.get(position));
		}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.bTmdbSearchClose:		
			llinfo.setVisibility(View.GONE);
			break;
		case R.id.bTmdbSearchRelated:
			// Related receives the id under the key "Id", while TmdbInfo below receives it under
			// "id".
			String PassRId=arraylistid.get(pos).toString();						 
			Intent i=new Intent(this,Related.class);
			i.putExtra("Id", PassRId);
			startActivity(i);
			break;
		case R.id.bTmdbSearchGetMore:
			String PassId=arraylistid.get(pos).toString();				            
			Intent ig=new Intent(this,TmdbInfo.class);
            ig.putExtra("id", PassId);
            // If TmdbInfo is already in the task, CLEAR_TOP closes the activities above it instead
            // of stacking a second copy.
            ig.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
			startActivity(ig);
			break;
		}
	}
	private void fadein() {
		// Opacity goes from 0 to 1 over 1000 ms, slowing toward the end.
		final Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator()); 
        fadeIn.setDuration(1000);
		llinfo.startAnimation(fadeIn);
	}
	@Override
	public void onPause(){
		// Any pause, including opening TmdbInfo or Related, ends this screen, so Back from those
		// screens skips past it.
		llinfo.setVisibility(View.GONE);
		finish();
		super.onPause();
	}
	@Override
    public void onBackPressed() {
        // Back first closes an open info panel; only a second press leaves the screen.
        if (llinfo.getVisibility()== View.VISIBLE) {
        	llinfo.setVisibility(View.GONE);
        } else {
             super.onBackPressed();
             finish();
        }
    }
}
