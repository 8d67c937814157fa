/*
 * Shows a grid of fan-art preview images for one series and opens the full image when a cell is
 * tapped. onCreate either requests the series named by the "id" extra or, without it, rebuilds the
 * grid from the static list an earlier load left behind. The response handler in findinfo pulls
 * image addresses into the static arraylist, then setvalues wraps that list in a new cAdapter.
 * onItemClick indexes the same list by grid position, so the list and the grid must keep the same
 * order.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class Fanart extends Activity implements OnItemClickListener {

	/**
	 * Static fields outlive each activity instance; id is read again by the Retry button, and json
	 * keeps the last response after its rewriting.
	 */
	static String id, json,tmdb;
	/**
	 * Preview image addresses in grid order; cleared at the start of every parse and refilled from
	 * the response.
	 */
	static ArrayList<String> arraylist = new ArrayList<String>();
	static LinearLayout llload;
	static GridView lvFanart;
	static boolean load;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanart);
		
		lvFanart = (GridView) findViewById(R.id.lvFanart);
		llload = (LinearLayout) findViewById(R.id.llLoading);
		
		// With no "id" extra no request is made, and the grid shows whatever arraylist still
		// holds, which may be empty.
		if(getIntent().hasExtra("id")){
			id = getIntent().getStringExtra("id");
			findinfo("http://fanart.tv/webservice/series/YOUR_FANART_API_KEY/"+ id +"/");
		}else{
			setvalues();	
		}
	
		
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The "adscode" flag is written by Help; the ad is still requested before it is hidden.
		boolean code = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE).getBoolean("adscode", false);
		if(code){
			adView.setVisibility(View.GONE);
		}
		
		lvFanart.setOnItemClickListener(this);
		
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));
	}

	private void findinfo(String url) {
		RequestQueue queue = SharedQueue.get(getApplicationContext());
		
		llload.setVisibility(View.VISIBLE);
        
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                        	llload.setVisibility(View.GONE);	
                        	// A response under 10 characters shows the retry dialog, but parsing
                        	// still runs below, finds no matches and leaves the grid empty.
                        	if(result.length()<10){
            					
            					AlertDialog.Builder ad = new AlertDialog.Builder(Fanart.this);
            					ad.setTitle("Error!");
            					ad.setMessage("No data found, please try again");
            					ad.setPositiveButton("Retry", new DialogInterface.OnClickListener() {   
            		                public void onClick(DialogInterface dialog, int which) { 
            		                	// Retry rebuilds the address from the static Fanart.id, so
            		                	// it repeats the same series request.
            		                	findinfo("http://fanart.tv/webservice/series/YOUR_FANART_API_KEY/"+ Fanart.id +"/");
            		                }
            		            });
            					ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {   
            		                public void onClick(DialogInterface dialog, int which) { 
            		                    dialog.dismiss();   
            		                }
            		            });
            					ad.show();
            				}
            				try
            				{
                        		arraylist.clear();
                            	
                        		json = result;
            					json = json.replaceAll("url", "<url>");
            					json = json.replaceAll("lang", "</url>");
            					String regex = "<url>([^<]*)</url>";
              					Pattern pattern = Pattern.compile(regex);
              				    Matcher matcher = pattern.matcher(json);

              				  while (matcher.find())
              				  {          
              					String str = matcher.group(1);
                        				str=str.replaceAll(".*(?=http)", ""); //removing everything before http
                                		str = str.replaceAll("png.*$","png/preview");
                            	 		str = str.replaceAll("jpg.*$","jpg/preview");
                            	 		arraylist.add(str);
              				    }
              				  // The adapter is rebuilt even when nothing matched, which clears the
              				  // grid.
              				  setvalues();
              				  if(!arraylist.isEmpty())
              				  {
              					llload.setVisibility(View.GONE);
              					load=true;
              					
              				  }
            				}catch(Exception e){
            				      e.printStackTrace();
            				}
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                           // On a network error only the loading view is hidden; the grid keeps
                           // its previous contents.
                           llload.setVisibility(View.GONE);
                        }
                    });
        queue.add(stringRequest);
	}
	
	private void setvalues() {
		// The new adapter copies arraylist when it is built, so later changes to the list appear
		// only after setvalues runs again.
		lvFanart.setAdapter(new cAdapter(this));
	}

	

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		String url = arraylist.get(position).replace("/preview", "");
		Intent i = new Intent(this,ImageDownload.class);
		i.putExtra("url", url);
		startActivity(i);
	}

	class singlerow {
		String image, title;
		singlerow(String image, String title) {
			this.title = title;
			this.image = image;
		}
	}

	class cAdapter extends BaseAdapter {
		
		Context context;
		ArrayList<singlerow> list;
		
		cAdapter(Context c) {
			context = c;
			list = new ArrayList<singlerow>();
			for (int i = 0; i < arraylist.size(); i++) {
				// The caption is the zero-based index, so cells read 0, 1, 2 and so on.
				list.add(new singlerow(arraylist.get(i),Integer.toString(i)));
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
			
			// convertView is ignored, so every call inflates a new row.
			row = inflate.inflate(R.layout.singlegridfanart, parent, false);
	
			TextView title;
			SmartImageView img;
			
			title = (TextView) row.findViewById(R.id.tvSingleGridFanart);
			img = (SmartImageView) row.findViewById(R.id.ivSingleGridFanart);
			
			singlerow temp = list.get(position);
			title.setText(temp.title);
			
			img.setImageUrl(temp.image);
			return row;
		}
	}

}
