/*
 * Shows the search screen: a text field and a button send the typed name to TraktSearch, over a
 * background image whose URL comes from a cover lookup on graph.facebook.com. onCreateView wires
 * the listeners and picks an fbid at random. Only the first time in the process does it call
 * findinfo, whose Volley response stores the cover URL in the static imgurl and loads it into the
 * static backImage with fadein. Tapping the background opens a dialog that previews imgurl and has
 * a Download button that passes the URL to ImageDownload. Because these fields are static, later
 * fragment instances reuse the URL fetched earlier.
 */
package com.velrora.blogspot.todotv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.loopj.android.image.SmartImageView;

import java.util.Random;

import org.json.JSONObject;

public class searchFragment extends Fragment {

	/**
	 * Static so the asynchronous response in findinfo can reach the image view of the most
	 * recently created fragment.
	 */
	static SmartImageView backImage=null;
	static String fbid,imgurl;
	/**
	 * Once gotphoto is true it stays true for the rest of the process, so the cover lookup is sent
	 * once rather than on every onCreateView, even if that request fails.
	 */
	static boolean gotphoto=false,settings=false;
	public searchFragment() {
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search,
				container, false);
		
		Button bSearch=(Button) rootView.findViewById(R.id.bMainSearch);
		final EditText etName=(EditText)rootView.findViewById(R.id.etMainSearchName);
		
		backImage = (SmartImageView) rootView.findViewById(R.id.sivSearchBack);
		
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					
					// The dialog reads imgurl at tap time, so it previews whatever URL the last
					// lookup stored.
					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
					ad.setTitle("Poster");
					SmartImageView iv = new SmartImageView(getActivity());
					iv.setImageUrl(imgurl);
					ad.setView(iv);
					ad.setNegativeButton("Cancel", new
					DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					}
					});
					ad.setPositiveButton("Download", new
					DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					String url = imgurl;
					Intent i = new Intent(getActivity(), ImageDownload.class);
					i.putExtra("url", url);
					startActivity(i);
					}
					});
					ad.show();
			}
		});
		bSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search(etName.getText().toString());
				
			}
		});
		
		etName.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
               // Reacting only to ACTION_DOWN keeps one Enter press from searching twice, on press
               // and again on release.
               if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            	   search(etName.getText().toString());
               }
          // Returning false leaves the key event unconsumed, so the field's own key handling still
          // runs.
          return false;
        }
    });

		// Pick a random page whose cover photo is used as the background
		Random r = new Random();
		int i1 = r.nextInt(10) + 1;
		switch(i1)
		{
		case 1:fbid="181031715326298";break;
		case 2:fbid="29534858696";break;
		case 3:fbid="17774451468";break;
		case 4:fbid="24609282673";break;
		case 5:fbid="42798291365";break;
		case 6:fbid="7608631709";break;
		case 7:fbid="22934684677";break;
		case 8:fbid="36211311648";break;
		case 9:fbid="110475388978628";break;
		case 10:fbid="74133697733";break;
		case 11:fbid="106357469967";break;
		case 12:fbid="22577904575";break;
		case 13:fbid="9991232322";break;
		case 14:fbid="15526475270";break;
		case 15:fbid="163565280410742";break;
		}
		
		
		
		if(gotphoto==false){
			
			findinfo("https://graph.facebook.com/"+fbid+"?fields=cover");
			// The flag is set as soon as the request is queued, not when the response arrives.
			gotphoto=true;
		}
		
		
		// On first creation the request is still pending, so imgurl may not be set yet; the
		// response loads the image itself later. Any exception is swallowed so the layout is still
		// returned.
		try{
		backImage.setImageUrl(imgurl);
		}catch(Exception ex){}
		
		return rootView;
	}

	private void search(String txt) {
		String name=txt;
		// Spaces become plus signs before the length check, so "a b" becomes "a+b" (length 3) and
		// passes, while a single character or a lone space (becoming "+") fails and shows the
		// toast.
		name=name.replace(" ","+");
		if(name.length()>1)
		{
			Intent i1 = new Intent(getActivity(), TraktSearch.class);
			i1.putExtra("url",name);
			startActivity(i1);
		}
		else
			toast("Movie name cannot be less then 2 characters.");
		
	}
	
	private void toast(String str) {
		Context context = getActivity();
		CharSequence text = str;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	
	/**
	 * The reply is parsed in the response callback. A JSON null cover, a cover without source or a
	 * reply without cover leaves imgurl null; otherwise source becomes imgurl and is loaded into
	 * backImage. Parse errors and network errors are both ignored, so the background stays as it
	 * was.
	 */
	private void findinfo(String url){

		// Every screen shares one queue.
		RequestQueue queue = SharedQueue.get(getActivity());
		StringRequest stringRequest = new StringRequest(Method.GET,url, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	
		    	 try {
					JSONObject JODetails=new JSONObject(response);
					if(JODetails.has("cover"))
					{
						// getString yields the text "null" when the cover value is JSON null,
						// which is how a page with no cover is detected.
						if(JODetails.getString("cover").equals("null"))
							imgurl=null;
						else
						{
						JSONObject JOCover=JODetails.optJSONObject("cover");
						if(JOCover.has("source"))
						{
							imgurl=JOCover.getString("source");
							backImage.setImageUrl(imgurl);
							fadein();
						}
						else
							imgurl=null;
						}
					}
					
					else
					{
						imgurl=null;
					}
					
				} catch (Exception e) {
				}
		    	
		    	
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	   
		    }
		});
		// Add the request to the RequestQueue.
		queue.add(stringRequest);
	}
	
	/**
	 * Animates backImage from fully transparent to opaque over 1000 ms, slowing down toward the
	 * end.
	 */
	private void fadein()
	{
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator()); 
		fadeIn.setDuration(1000);
		backImage.startAnimation(fadeIn);
	}
}
