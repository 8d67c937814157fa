/*
 * Lets the user pick a result count with a seek bar and turn tips on or off, storing both in the
 * "ShowSharedPref" preferences. onCreate loads the stored values, defaulting to 10 and true, into
 * the widgets. Moving the bar updates the count label and a speed hint of count/2 KBps. Save
 * writes the values only when the count is at least 10, then returns to Search. Cancel resets the
 * widgets to 10 without writing anything.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Settings extends Activity implements View.OnClickListener{
	Button bSave,bCancel;
	TextView tvCount,tvspeed;
	SeekBar sbCount;
	/**
	 * Copied from the checkbox at the start of each click.
	 */
	boolean tips;
	CheckBox cbtips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ActionBar actionbar = getActionBar();
		actionbar.setBackgroundDrawable(
			    new ColorDrawable(Color.parseColor("#FF184C85")));
		tvCount=(TextView) findViewById(R.id.tvSettingsCount);
		tvspeed=(TextView) findViewById(R.id.tvSettingsSpeed);
		sbCount=(SeekBar) findViewById(R.id.sbSettingsCount);
		cbtips=(CheckBox) findViewById(R.id.cbSettingsTips);
		bSave=(Button) findViewById(R.id.bSettingsSave);
		bCancel=(Button) findViewById(R.id.bSettingsCancel);
		bSave.setOnClickListener(this);
		bCancel.setOnClickListener(this);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
        int Count=pref.getInt("key_count", 10);
        boolean tip=pref.getBoolean("key_tips", true);
        cbtips.setChecked(tip);
		tvCount.setText(Integer.toString(Count));
		sbCount.setProgress(Count);
		// Integer division, so a count of 25 gives a hint of 12 KBps.
		int s=Count/2;
		tvspeed.setText("Choose the number of results as per your network connecion.To achive this your connection speed should be : "+Integer.toString(s)+"KBps");
		// The listener is attached only after the first setProgress, so the labels above are set
		// by hand; later progress changes, including Cancel's setProgress(10), go through it.
		sbCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	tvCount.setText(Integer.toString(progress));
            	int s=progress/2;
            	tvspeed.setText("Choose the number of results as per your network connecion.To achive this your connection speed should be : "+Integer.toString(s)+"KBps");
            }
    	});
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        boolean code=pref.getBoolean("adscode", false);
        if(code){
        	adView.setVisibility(View.GONE);
        }
	}
	private void toast(String s){
		Context context = getApplicationContext();
    	CharSequence text = s;
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, text, duration);
	    toast.show();	    
	}
	/**
	 * Both buttons share this handler; the checkbox state is read before the button is identified.
	 */
	public void onClick(View v) {
		 SharedPreferences pref = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
		 SharedPreferences.Editor editor = pref.edit();
		 if(cbtips.isChecked()){
			 tips=true;
		}else {
			 tips=false;
		}
		switch(v.getId()){
		case R.id.bSettingsSave:
			// The count is read back from the label, which every progress change rewrites; a value
			// of 5 is refused with a toast and nothing is stored.
			if(Integer.parseInt(tvCount.getText().toString())>=10){
			editor.putInt("key_count", Integer.parseInt(tvCount.getText().toString()));
			editor.putBoolean("key_tips", tips);
			// commit writes synchronously, so the values are stored before Search is started.
			editor.commit(); 
			toast("Saved");
			Intent i=new Intent(Settings.this,Search.class);
			i.putExtra("settings","settings");
			// If Search is already in the back stack, the activities above it, this one included,
			// are finished rather than a new copy being stacked on top.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
			}else{
				toast("Count cannot be less then 10");	
				break;
			}
		// Both Save branches end in break, so nothing falls through to this case; Cancel changes
		// only the widgets and leaves the stored values untouched until Save.
		case R.id.bSettingsCancel:
			tvCount.setText("10");
			sbCount.setProgress(10);
			toast("Settings Restored (click save to proceed, back key to cancel)");
		}
	}
}
