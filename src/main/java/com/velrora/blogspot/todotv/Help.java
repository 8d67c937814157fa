/*
 * Lets the user turn off ads by typing a code word: pressing Enter checks the field's text and, on
 * a match, stores adscode=true in the "ShowSharedPref" preferences. The other screens read that
 * flag to hide their AdView.
 */
package com.velrora.blogspot.todotv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.Toast;

public class Help extends Activity {

	EditText et;
	boolean code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		et = (EditText) findViewById(R.id.etAdsCode);
		
		final SharedPreferences pref =getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		
		code = pref.getBoolean("adscode", false);
		// Once the flag is stored, the field stays hidden on later visits.
		if(code){et.setVisibility(View.GONE);}
		
		
		et.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter is handled, so one press runs the check once and
				// not twice.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					
					// contains accepts any text that holds the word anywhere.
					if(et.getText().toString().contains("dana")){
						
						editor.putBoolean("adscode", true);
						
						Toast.makeText(getApplicationContext(),"Code Accepted! Enjoy.", Toast.LENGTH_SHORT).show();
						et.setVisibility(View.GONE);
						// The flag reaches storage only when commit runs; putBoolean alone writes
						// nothing.
						editor.commit();
					}else{
						Toast.makeText(getApplicationContext(),"I guess, you dont know me.", Toast.LENGTH_SHORT).show();
					}
					
				}
				// Returning false leaves the key event to the field's default handling.
				return false;
			}
		});
		
	}

}
