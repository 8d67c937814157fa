/*
 * Shows every episode of one show in a grid, fetched as XML from an episode-list feed chosen by
 * the "id" extra. onCreate sends the request through the shared Volley queue. printMatches parses
 * the reply with regular expressions into three static lists of titles, season/episode labels and
 * air dates, and cAdapter pairs them by index into rows. Because the lists are static, they
 * persist across instances: opened without an "id" extra, the grid is rebuilt from whatever an
 * earlier load left. Tapping a row either says it is a special or opens Episode with a path built
 * from the "idt" extra and the row's label.
 */
package com.velrora.blogspot.todotv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AllEpisodes extends Activity implements OnItemClickListener {
    static GridView gvAllEpisodes;
    static String html;
    static LinearLayout llload;
    static String id, idt;
    /**
     * These static lists are shared by every instance. cAdapter and lvclick index them together,
     * so arraylistseasonnum and arraylistairdate must hold at least as many entries as arraylist,
     * in matching order.
     */
    static ArrayList<String> arraylist = new ArrayList<String>();
    static ArrayList<String> arraylistairdate = new ArrayList<String>();
    static ArrayList<String> arraylistseasonnum = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_episodes);
        gvAllEpisodes = (GridView) findViewById(R.id.lvAllEpisodes);
        llload = (LinearLayout) findViewById(R.id.llLoading);
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        SharedPreferences getPrefs = getApplicationContext()
                .getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
        // When the "adscode" preference is true the banner is hidden; the ad request has already
        // been issued above, so only its visibility changes.
        boolean code = getPrefs.getBoolean("adscode", false);
        if (code)
            adView.setVisibility(View.GONE);
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
            // idt defaults to the empty string so lvclick can call length() on it; any value
            // shorter than two characters means episodes cannot be opened.
            if (getIntent().hasExtra("idt"))
                idt = getIntent().getStringExtra("idt");
            else
                idt = "";
            // The show id is appended as the sid query parameter, and all parsing happens later in
            // the response callback.
            getData("http://services.tvrage.com/feeds/episode_list.php?sid="
                    + id);
        } else
            gvAllEpisodes.setAdapter(new cAdapter(AllEpisodes.this));
        gvAllEpisodes.setOnItemClickListener(this);

    }

    /**
     * Shows the loading view and queues a GET. Volley delivers both callbacks on the main thread,
     * so they can touch views directly. On failure the loader is hidden and the grid keeps its
     * current adapter.
     */
    private void getData(String url) {
        // Instantiate the RequestQueue.
        RequestQueue queue = SharedQueue.get(getApplicationContext());
        llload.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                printMatches(response);
                llload.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                llload.setVisibility(View.GONE);
            }
        });
        queue.add(stringRequest);
    }


    public void printMatches(String text) {
        // The static lists still hold the previous show's episodes, so they are emptied first.
        arraylist.clear();
        arraylistairdate.clear();
        arraylistseasonnum.clear();
        // Search for all occurrences of the pattern
        text = text.replaceAll("<Special>([^<]*)</Special>", "");
        // season is the running season number starting at 1; pre is the previous episode number.
        int season = 1, pre = 0;
        // Titles go through Html.fromHtml so that character entities in the XML become plain
        // characters.
        String regex = "<title>([^<]*)</title>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            // get the matching group
            String codeGroup = matcher.group(1);
            arraylist.add(Html.fromHtml(codeGroup).toString());
        }
        pattern = Pattern.compile("<airdate>([^<]*)</airdate>");
        matcher = pattern.matcher(text);
        while (matcher.find()) {
            String codeGroup = matcher.group(1);
            // Each air date is stored with its label already prefixed, so the adapter can show it
            // as is.
            arraylistairdate.add("Date : " + codeGroup);
        }
        // a drop in the episode number marks the start of a new season
        pattern = Pattern.compile("<seasonnum>([^<]*)</seasonnum>");
        matcher = pattern.matcher(text);
        while (matcher.find()) {
            String codeGroup = matcher.group(1);
            // parseInt requires each seasonnum to be a plain decimal integer. Example: values 1,
            // 2, 3, 1, 2 keep season at 1 for the first three, then 3 > 1 raises it to 2, giving
            // labels 1/1, 1/2, 1/3, 2/1, 2/2.
            int number = Integer.parseInt(codeGroup);
            if (pre > number)
                season++;
            arraylistseasonnum.add(Integer.toString(season) + "/" + codeGroup);
            pre = Integer.parseInt(codeGroup);
        }
        // Each <season> tag adds an "Sp"-prefixed label after all the numbered ones; lvclick
        // treats any label containing "Sp" as a special.
        pattern = Pattern.compile("<season>([^<]*)</season>");
        matcher = pattern.matcher(text);
        while (matcher.find()) {
            String codeGroup = matcher.group(1);
            arraylistseasonnum.add("Sp" + codeGroup);
        }
        // The adapter copies the lists when it is constructed, so it must be built after all four
        // parsing loops have finished.
        gvAllEpisodes.setAdapter(new cAdapter(AllEpisodes.this));
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (!arraylist.isEmpty())
                llload.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the three texts of one grid cell: the title, the season/episode label and the air-date
     * line.
     */
    class singlerow {
        String title;
        String sub;
        String year;

        singlerow(String title, String sub, String year) {
            this.title = title;
            this.sub = sub;
            this.year = year;
        }
    }

    /**
     * Builds its rows once from the static lists, pairing index i of each. Later changes to the
     * lists are not seen until a new adapter is set.
     */
    class cAdapter extends BaseAdapter {
        Context context;
        ArrayList<singlerow> list;

        cAdapter(Context context) {

            this.context = context;
            list = new ArrayList<singlerow>();
            for (int i = 0; i < arraylist.size(); i++)
                list.add(new singlerow(arraylist.get(i), arraylistseasonnum
                        .get(i), arraylistairdate.get(i)));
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
            View row = layoutInflater.inflate(R.layout.singlerow_tranding, parent,
                    false);
            TextView title = (TextView) row
                    .findViewById(R.id.tvListTextSubTranding);
            TextView sub = (TextView) row
                    .findViewById(R.id.tvListTextTitleTranding);
            TextView year = (TextView) row
                    .findViewById(R.id.tvListTextSubYearTranding);
            singlerow temp = list.get(position);
            title.setText(temp.title);
            sub.setText(temp.sub);
            year.setText(temp.year);

            return (row);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the tapped position, and it equals the list index because the adapter keeps list
        // order.
        lvclick(arg2);
    }


    private void lvclick(int arg2) {
        // A row whose label contains "Sp" has no episode number, so only an information dialog is
        // shown.
        if (arraylistseasonnum.get(arg2).contains("Sp")) {
            AlertDialog.Builder ad = new AlertDialog.Builder(AllEpisodes.this);
            ad.setTitle(arraylist.get(arg2));
            ad.setMessage("It is Special episode, they Do not have much information");
            ad.show();
        } else {
            if (idt.length() > 1) {

                // Example: an idt of "abc" and a label of "2/5" pass "abc/2/5" to Episode as its
                // "id" extra.
                String PassId = idt + "/" + arraylistseasonnum.get(arg2);
                Intent i = new Intent(AllEpisodes.this, Episode.class);
                i.putExtra("id", PassId);
                startActivity(i);
            } else
                Toast.makeText(getApplicationContext(),
                        "Sorry!, Cannot Go Further", Toast.LENGTH_SHORT).show();
        }
    }
}
