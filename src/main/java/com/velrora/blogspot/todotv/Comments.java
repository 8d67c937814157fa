/*
 * Downloads a JSON array of comments from the URL given in the "id" extra and lists them,
 * numbering the rows from 1. onCreate empties the two static lists. findinfo then fills them from
 * the response, and setvalues attaches a cAdapter built from them. An explicit failure status, a
 * parse error, an empty array or an empty last text each end in the no-data dialog, whose button
 * closes the screen. A network error only shows a toast. Tapping a row shows the comment's full
 * text, with its type as the dialog title.
 */
package com.velrora.blogspot.todotv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comments extends Activity implements OnItemClickListener {
    static ListView lvComments;
    /**
     * These lists are static, so all instances share them. arraylist holds each comment's text,
     * and arraylistyear holds its type at the same index; onItemClick relies on this.
     */
    static ArrayList<String> arraylist = new ArrayList<String>();
    static ArrayList<String> arraylistyear = new ArrayList<String>();
    LinearLayout llload;
    String id;
    String comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        ActionBar actionbar = getActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#FF184C85")));
        actionbar.setTitle("Comments");
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        SharedPreferences getPrefs = getApplicationContext()
                .getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
        // A true "adscode" preference hides the banner after its ad has already been requested.
        boolean code = getPrefs.getBoolean("adscode", false);
        if (code)
            adView.setVisibility(View.GONE);
        llload = (LinearLayout) findViewById(R.id.llLoading);
        lvComments = (ListView) findViewById(R.id.lvComments);
        if (getIntent().hasExtra("id")) {
            // The extra is used as the complete request URL. Without it, id stays null.
            id = getIntent().getStringExtra("id");
        }
        lvComments.setOnItemClickListener(this);
        // The static lists may still hold an earlier screen's comments, so they are emptied before
        // loading.
        clear();
        if (arraylist.isEmpty())
            findinfo(id);
        else
            setvalues();

    }

    private void clear() {
        arraylist.clear();
        arraylistyear.clear();
    }

    /**
     * Requests url exactly as given. Any response hides the loader before parsing starts, and the
     * list and dialogs are built inside the callback.
     */
    private void findinfo(String url) {
        RequestQueue queue = SharedQueue.get(getApplicationContext());
        llload.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    llload.setVisibility(View.GONE);
                    // This substring test needs the exact spacing after the colon; a failure reply
                    // formatted differently goes on to JSON parsing, which fails into nodata().
                    if (response.contains("status\": \"failure")) {
                        nodata();

                    } else {

                        // The response must be a JSON array whose objects have "text" and "type".
                        // Any parse error is caught below and shows the no-data dialog.
                        JSONArray jsona = new JSONArray(response);
                        for (int i = 0; i < jsona.length(); i++) {
                            JSONObject e = jsona.getJSONObject(i);
                            // comments keeps only the last object's text, and the check after the
                            // loop uses it to choose between the list and the no-data dialog.
                            comments = e.getString("text");
                            arraylist.add(e.getString("text"));
                            arraylistyear.add(e.getString("type"));
                        }
                        setvalues();
                        // Example: an empty array [] leaves comments null, so the dialog appears
                        // over an empty list. An array whose last text is "" does the same, even
                        // if earlier entries had text.
                        if (comments == null || comments.isEmpty())
                            nodata();
                        else
                            llload.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // This also catches objects missing "text" or "type". Entries added before the
                    // failure stay in the static lists.
                    nodata();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors only hide the loader and show a toast, and the screen
                // stays open and empty.
                llload.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Tha didn't worked!",
                        Toast.LENGTH_LONG).show();
            }
        });
        queue.add(stringRequest);

    }

    /**
     * Builds a dialog whose only button finishes this activity and then dismisses the dialog.
     */
    private void nodata() {
        AlertDialog.Builder ad = new AlertDialog.Builder(Comments.this);
        ad.setTitle("No data found!");

        ad.setMessage("may be no one has commented on this movie");
        ad.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Comments.this.finish();
                dialog.dismiss();
            }
        });
        ad.show();

    }

    private void setvalues() {
        // A new adapter is built on every call because cAdapter copies the static lists when it is
        // constructed.
        lvComments.setAdapter(new cAdapter(Comments.this));
    }

    class cAdapter extends BaseAdapter {
        Context context;
        ArrayList<singlerow> list;

        /**
         * Pairs each comment text with its 1-based position, so the entry at index 0 is shown as
         * "1".
         */
        cAdapter(Context context) {

            this.context = context;
            list = new ArrayList<singlerow>();
            for (int i = 0; i < arraylist.size(); i++) {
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
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.simgle_row_comments, parent,
                    false);
            TextView title = (TextView) row
                    .findViewById(R.id.tvListTextSub1);
            TextView sub = (TextView) row
                    .findViewById(R.id.tvListTextTitle1);
            singlerow temp = list.get(position);
            title.setText(temp.title);
            sub.setText(temp.sub);
            return (row);
        }
    }

    class singlerow {
        String title;
        String sub;

        singlerow(String title, String sub) {
            this.title = title;
            this.sub = sub;
        }
    }

    /**
     * arg2 indexes the static lists directly, which works because the adapter keeps their order.
     * The dialog title is the comment's type and the message is its full text.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(arraylistyear.get(arg2));
        ad.setMessage(arraylist.get(arg2));
        ad.show();

    }

}
