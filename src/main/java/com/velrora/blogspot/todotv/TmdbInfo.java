/*
 * Shows one TV show across four swiped tabs: a header page, an information page, a top-episodes
 * grid and a cast grid. The activity requests a JSON summary through a Volley queue and copies
 * each field into static strings and lists. Each tab fragment stores its widgets in static fields
 * when it builds its layout. The parsed values are then written into those widgets, so the
 * fragments and the response callback both fill the same views, and whichever runs later shows the
 * data. After a show with a title is parsed, a second plain-text request runs on a worker thread,
 * and its latest and next episode lines return to the main thread through a Handler. The watch
 * toggle adds the show to, or removes it from, a local database keyed by tvdb_id.
 */
package com.velrora.blogspot.todotv;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TmdbInfo extends FragmentActivity implements ActionBar.TabListener {

    /**
     * Top-episode columns kept side by side. Index i in eptitle, epseason and epnumber describes
     * the same episode. They are filled by the response and read by the episode adapter and by its
     * click handler.
     */
    static ArrayList<String> eptitle = new ArrayList<String>();
    static ArrayList<String> epseason = new ArrayList<String>();
    static ArrayList<String> epnumber = new ArrayList<String>();
    /**
     * Cast columns kept side by side in the same way. findinfo adds the name first for each actor,
     * so a lookup that fails on the name adds nothing to any of the three lists.
     */
    static ArrayList<String> acname = new ArrayList<String>();
    static ArrayList<String> accharacter = new ArrayList<String>();
    static ArrayList<String> acheadshot = new ArrayList<String>();

    /**
     * Id comes from the launch intent and is passed on to the related and seasons screens. The
     * strings below hold the most recently parsed summary and are shared by every fragment through
     * static access.
     */
    static String Id;
    static String year;
    static String title;
    static String country;
    static String runtime;
    static String overview;
    /**
     * Starts as "" so the IMDb button's length check has a string to test before the first
     * response arrives.
     */
    static String imdb_id = "";
    static String tvdb_id;
    static String tvrage_id;
    static String status;
    static String network;
    static String air_day;
    static String air_time;
    static String poster;
    static String fanart;
    static String percentage;
    static String votes;
    static String loved;
    static String hated;
    static String watchers;
    /**
     * These two are filled by printMatches from the second text request, not from the summary
     * JSON.
     */
    static String latestepisode;
    static String nextepisode;
    static String genres;

    /**
     * Header-tab widgets. They are assigned in DummySectionFragment.onCreateView and written by
     * setvaluesmain.
     */
    static TextView tvtitle;
    static TextView tvyear;
    static TextView tvcountry;
    static TextView tvruntime;
    static TextView tvstatus;
    static TextView tvnetwork;
    static TextView tvair_day;
    static TextView tvair_time;
    static TextView tvpercentage;
    static TextView tvvotes;
    static TextView tvgenres;

    /**
     * Information-tab widgets. They are assigned in TraktinfoSectionFragment.onCreateView and
     * written by setvaluesinfo, while printMatches also writes the two episode views.
     */
    static TextView tvoverview;
    static TextView tvhated;
    static TextView tvloved;
    static TextView tvwatchers;
    static TextView tvinfostatus;
    static TextView tvlatestepisode;
    static TextView tvnextepisode;

    /**
     * Each button is found and wired inside the fragment that owns its layout.
     */
    static Button bimdb;
    static Button bSeasons;
    static Button bStats;
    static Button bRelated;
    static Button bFanart;
    static Button bComments;
    static Button byoutube;

    /**
     * Grids for the top-episode and cast tabs. Each fragment rebinds its grid with a fresh adapter
     * built from the current static lists.
     */
    static GridView gvEpisode;
    static GridView gvActor;
    /**
     * Holds the dialog shown when a parsed summary has an empty title.
     */
    static AlertDialog alert;

    static SmartImageView ivposter;
    static SmartImageView ivfanart;

    /**
     * Loading panel. It is shown while the summary request runs and hidden on a response or on an
     * error.
     */
    LinearLayout llload;

    /**
     * Watch toggle on the header tab. Its checked state is set from whether tvdb_id is in the
     * local database, and clicking it writes that change back.
     */
    static ToggleButton tbwatch;

    ActionBar actionBar;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Builds the tab bar and pager, styles the action bar and loads the banner ad. It then either
     * fetches the show named by the "id" extra or redraws the last loaded data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmdb_info);

        actionBar = getActionBar();

        // Tab navigation mode is set before any tabs are added in the loop below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeps the tab bar in step with swipes. onTabSelected does the reverse, so tab and page
        // always point at the same index.
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        actionBar.setSelectedNavigationItem(position);
                    }
                });

        // One tab per pager page, added in page order, so a tab's position equals its page index.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

        llload = (LinearLayout) findViewById(R.id.llLoading);

        // The title stays blank until a parsed response supplies the show title and year.
        actionBar.setTitle("");

        // The action bar gets a fixed solid colour background.
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#FF184C85"));
        actionBar.setBackgroundDrawable(cd);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A stored "adscode" flag of true hides the banner. The ad request above has already been
        // made by then.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
        Boolean code = pref.getBoolean("adscode", false);
        if (code) {
            adView.setVisibility(View.GONE);
        }

        // With an "id" extra the summary is fetched. Without one, the static values from the
        // previous load are shown again, once the pager's first layout has made the pages.
        if (getIntent().hasExtra("id")) {
            Id = getIntent().getStringExtra("id");
            // The show id is appended as the last path segment of the summary request.
            String address = "http://api.trakt.tv/show/summary.json/YOUR_TRAKT_API_KEY/" + Id;
            findinfo(address);
        } else {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    setvaluesmain();
                    setvaluesinfo();
                }
            });

            // gvEpisode and gvActor are static, so setvalues here rebinds the grids held from an
            // earlier view to the current lists. They are null until their pages have been made.
            TraktinfotopSectionFragment tit = new TraktinfotopSectionFragment();
            if (gvEpisode != null)
                tit.setvalues();
            TraktinfocastSectionFragment tic = new TraktinfocastSectionFragment();
            if (gvActor != null)
                tic.setvalues();

        }
    }

    /**
     * Selecting a tab moves the pager to the page with the same index. The two empty handlers
     * below need no action.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
    }

    /**
     * Maps page index 0 to 3 onto the header, information, top-episodes and cast fragments. Any
     * other index gives a null fragment and a null title, which cannot happen while getCount
     * returns 4.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new DummySectionFragment();
                    break;
                case 1:
                    fragment = new TraktinfoSectionFragment();
                    break;
                case 2:
                    fragment = new TraktinfotopSectionFragment();
                    break;
                case 3:
                    fragment = new TraktinfocastSectionFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle, and it also sets how many tabs
            // onCreate adds.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the device locale, so in English "Top Episodes" becomes
            // "TOP EPISODES".
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return "Show".toUpperCase(l);
                case 1:
                    return "Information".toUpperCase(l);
                case 2:
                    return "Top Episodes".toUpperCase(l);
                case 3:
                    return "Casting".toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * Empties all six shared lists so that a new show's episodes and cast do not add to the
     * previous show's entries.
     */
    private void clear() {
        eptitle.clear();
        epseason.clear();
        epnumber.clear();
        acname.clear();
        accharacter.clear();
        acheadshot.clear();
    }

    /**
     * Requests the summary with Volley, whose listeners run on the main thread, so the callback
     * can touch views directly. A successful body is parsed into the statics. Both info tabs are
     * then refreshed and the watch toggle is synced. Finally the code either reports that no data
     * was found or starts the episode-info lookup.
     */
    private void findinfo(String url) {

        // Every screen shares one queue.
        RequestQueue queue = SharedQueue.get(getApplicationContext());

        // The loading panel stays visible until either listener hides it.
        llload.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            llload.setVisibility(View.GONE);
                            // The lists are cleared only once a response has arrived, so a failed
                            // request leaves the previous show's lists in place.
                            clear();

                            // A body that is not a JSON object throws here and goes to the outer
                            // catch, which shows the exception message in a toast.
                            JSONObject jobj = new JSONObject(response);

                            // One try per JSON group, so a missing key only skips its own group. In
                            // this first group a missing key gives "" instead.
                            try {
                                title = jobj.optString("title");
                                year = jobj.optString("year");
                                country = jobj.optString("country");
                                runtime = jobj.optString("runtime");
                                overview = jobj.optString("overview");
                                tvdb_id = jobj.optString("tvdb_id");
                                imdb_id = jobj.optString("imdb_id");
                                tvrage_id = jobj.optString("tvrage_id");
                                status = jobj.optString("status");
                                network = jobj.optString("network");
                                air_day = jobj.optString("air_day");
                                air_time = jobj.optString("air_time");
                            } catch (Exception ex) {
                            }

                            try {
                                JSONObject j = new JSONObject(jobj.getString("images"));
                                // Every occurrence of "original" in the image URL becomes "thumb",
                                // so the header loads the smaller image. If images or either key
                                // is missing, this group is skipped and the old values stay.
                                poster = j.getString("poster").replace("original", "thumb");
                                fanart = j.getString("fanart").replace("original", "thumb");
                            } catch (Exception ex) {
                            }

                            try {
                                JSONObject j = new JSONObject(jobj.getString("ratings"));
                                // Ratings are kept as strings because they are only ever shown as
                                // text.
                                percentage = j.getString("percentage");
                                votes = j.getString("votes");
                                loved = j.getString("loved");
                                hated = j.getString("hated");
                            } catch (Exception ex) {
                            }

                            try {
                                JSONObject j = new JSONObject(jobj.getString("stats"));
                                watchers = j.getString("watchers");
                            } catch (Exception ex) {
                            }

                            // Each genre is followed by two spaces, so ["Drama","Crime"] gives
                            // "Drama  Crime  ". An empty array gives "".
                            try {
                                JSONArray j = new JSONArray(jobj.getString("genres"));
                                String genre = "";
                                for (int i = 0; i < j.length(); i++) {
                                    genre = genre + j.getString(i) + "  ";
                                }
                                genres = genre;
                            } catch (Exception ex) {
                            }

                            try {
                                // Name, character and headshot are appended in that order for each
                                // actor, "" for a missing one. The cast adapter reads all three at
                                // the same index.
                                JSONObject j = new JSONObject(jobj.getString("people"));
                                JSONArray ja = new JSONArray(j.getString("actors"));
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jk = ja.getJSONObject(i);
                                    // getString throws on a missing name and ends the loop. Actors
                                    // before that one are kept and the rest are dropped, and
                                    // because the name is added first, that actor adds nothing to
                                    // any list.
                                    acname.add(jk.getString("name"));
                                    accharacter.add(jk.optString("character"));
                                    JSONObject js = jk.optJSONObject("images");
                                    acheadshot.add(js == null ? "" : js.optString("headshot"));
                                }
                            } catch (Exception ex) {
                            }

                            try {
                                // Each entry needs title, season and number. A missing key throws
                                // and ends the loop, and the episodes added before it stay in the
                                // lists.
                                JSONArray j = new JSONArray(jobj.getString("top_episodes"));
                                for (int i = 0; i < j.length(); i++) {
                                    JSONObject jk = j.getJSONObject(i);
                                    eptitle.add(jk.getString("title"));
                                    epseason.add(jk.getString("season"));
                                    epnumber.add(jk.getString("number"));
                                }
                            } catch (Exception ex) {
                            }

                            // Pushes the new statics into both info tabs, then checks the local
                            // database to set the watch toggle.
                            setvaluesmain();
                            setvaluesinfo();
                            settoggleondatabase(tvdb_id);

                            // optString returns "" for a missing title, so an empty title means
                            // the body held no show fields. The loading panel is already hidden at
                            // this point.
                            if (title.isEmpty()) {
                                alert = new AlertDialog.Builder(TmdbInfo.this).create();
                                alert.setTitle("No data Found");
                                alert.show();
                            } else {
                                llload.setVisibility(View.GONE);
                                actionBar.setTitle(title);
                                actionBar.setSubtitle(year);

                                // The title is URL-encoded as UTF-8, so a space becomes "+",
                                // before it is added as the show query.
                                String u = URLEncoder.encode(title, "UTF-8");
                                // gethtml fetches the text reply on its own thread and hands it to
                                // printMatches on the main thread.
                                gethtml gt = new gethtml();
                                gt.getResponseThread("http://services.tvrage.com/tools/quickinfo.php?show=" + u);
                            }

                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),
                                    "Error : " + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the panel is hidden and a toast is shown. The
                // statics and lists from any earlier load stay on screen.
                llload.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),
                        "That didnt worked!", Toast.LENGTH_LONG)
                        .show();
            }
        });

        queue.add(stringRequest);

    }

    /**
     * Information tab. It stores its widgets in the statics, routes each button to its own screen,
     * and fills itself from whatever has already been parsed.
     */
    public static class TraktinfoSectionFragment extends Fragment implements
            OnClickListener {

        public TraktinfoSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tmdb_info,
                    container, false);

            tvoverview = (TextView) rootView
                    .findViewById(R.id.tvTraktInfooverview);
            tvloved = (TextView) rootView.findViewById(R.id.tvTraktInfoloved);
            tvhated = (TextView) rootView.findViewById(R.id.tvTraktInfohated);
            tvwatchers = (TextView) rootView
                    .findViewById(R.id.tvTraktInfowatchers);
            tvlatestepisode = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoLatestEpisode);
            tvnextepisode = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoNextEpisode);
            tvinfostatus = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoStatus);

            bStats = (Button) rootView.findViewById(R.id.bTraktInfoStats);
            bRelated = (Button) rootView.findViewById(R.id.bTraktInfoRelated);
            bComments = (Button) rootView.findViewById(R.id.bTraktInfoComments);
            bFanart = (Button) rootView.findViewById(R.id.bTraktInfoFanart);
            byoutube = (Button) rootView.findViewById(R.id.bTraktInfoYoutube);

            bStats.setOnClickListener(this);
            bRelated.setOnClickListener(this);
            bComments.setOnClickListener(this);
            bFanart.setOnClickListener(this);
            byoutube.setOnClickListener(this);

            // Fills the tab right away in case the response came before this page was built. If
            // the response comes later, findinfo fills it then.
            setvaluesinfo();

            return rootView;
        }

        /**
         * Each button starts a screen with an id from the parsed data. Stats, comments and fanart
         * use tvdb_id, and related uses the launch Id.
         */
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.bTraktInfoStats:
                    Intent ist = new Intent(getActivity(), ShowStats.class);
                    ist.putExtra("id",
                            "http://api.trakt.tv/show/stats.json/YOUR_TRAKT_API_KEY/" + tvdb_id);
                    startActivity(ist);
                    break;

                case R.id.bTraktInfoRelated:
                    Intent i = new Intent(getActivity(), Related.class);
                    i.putExtra("Id",Id);
                    startActivity(i);
                    break;

                case R.id.bTraktInfoComments:
                    Intent ic = new Intent(getActivity(), Comments.class);
                    ic.putExtra("id",
                            "http://api.trakt.tv/show/comments.json/YOUR_TRAKT_API_KEY/" + tvdb_id);
                    startActivity(ic);
                    break;

                case R.id.bTraktInfoYoutube:

                    // Spaces become "+" and a suffix is added, so "Breaking Bad" gives
                    // "Breaking+Bad+Tv+Series" as the search text.
                    String name = title.replace(" ", "+");
                    Intent y = new Intent(getActivity(), YoutubeSearch.class);
                    y.putExtra("vid", name + "+Tv+Series");
                    startActivity(y);

                    break;

                case R.id.bTraktInfoFanart:
                    Intent iF = new Intent(getActivity(), Fanart.class);
                    iF.putExtra("id", tvdb_id);
                    startActivity(iF);
                    break;
            }
        }

    }

    /**
     * Top-episodes tab. It shows a grid of the parsed episodes, plus one button for all episodes
     * and one for the seasons screen.
     */
    public static class TraktinfotopSectionFragment extends Fragment implements
            OnItemClickListener {

        public TraktinfotopSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_tmdb_info_top_episodes, container, false);
            gvEpisode = (GridView) rootView
                    .findViewById(R.id.lvTmdbInfoTopEpisodes);
            Button ballEpisode = (Button) rootView
                    .findViewById(R.id.bTmdbInfoTopEpisodes);
            bSeasons = (Button) rootView.findViewById(R.id.bTraktInfoSeasons);
            gvEpisode.setOnItemClickListener(this);

            ballEpisode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(getActivity(), AllEpisodes.class);
                    // The all-episodes screen receives both the tvrage id, as "id", and the tvdb
                    // id, as "idt".
                    i.putExtra("id", tvrage_id);
                    i.putExtra("idt", tvdb_id);
                    startActivity(i);
                }
            });

            bSeasons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent is = new Intent(getActivity(), Seasons.class);
                    is.putExtra("Id", Id);
                    startActivity(is);
                }
            });

            // Builds the grid from the current lists, which may still be empty if the response has
            // not arrived yet.
            setvalues();
            return rootView;
        }

        /**
         * Sets a fresh adapter on the stored grid. It is called from onCreateView and, for a grid
         * built earlier, from the activity's onCreate.
         */
        private void setvalues() {
            gvEpisode.setAdapter(new cAdapter(gvEpisode.getContext()));
        }

        /**
         * Text for one grid cell: the episode title, the season label and the episode label.
         */
        class singlerow {
            String title;
            String sub;
            String year;

            singlerow(String t, String s, String y) {
                this.title = t;
                this.sub = s;
                this.year = y;
            }
        }

        class cAdapter extends BaseAdapter {
            Context context;
            ArrayList<singlerow> list;

            /**
             * Copies the lists once at construction, so later list changes show only after a new
             * adapter is set. Season "2" and number "5" give "S 2" and "Episode : 5".
             */
            cAdapter(Context c) {
                context = c;
                list = new ArrayList<singlerow>();

                for (int i = 0; i < eptitle.size(); i++)
                    list.add(new singlerow(eptitle.get(i), "S " + epseason.get(i),
                            "Episode : " + epnumber.get(i)));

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

            /**
             * Inflates a new row on every call. The recycled view passed in as arg1 is not used.
             */
            @Override
            public View getView(int arg0, View arg1, ViewGroup arg2) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View row = inflater.inflate(R.layout.singlerow_tranding, arg2,
                        false);
                // The episode title goes into the view with the Sub id and the season goes into
                // the view with the Title id. The row layout decides how each one looks.
                TextView title = (TextView) row
                        .findViewById(R.id.tvListTextSubTranding);
                TextView sub = (TextView) row
                        .findViewById(R.id.tvListTextTitleTranding);
                TextView year = (TextView) row
                        .findViewById(R.id.tvListTextSubYearTranding);

                singlerow temp = list.get(arg0);
                title.setText(temp.title);
                sub.setText(temp.sub);
                year.setText(temp.year);

                return row;
            }

        }

        /**
         * Opens the episode screen with a path-style id. For tvdb_id "81189", season "2" and
         * number "5" the id is "81189/2/5". The grid position indexes the shared lists directly.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            Intent i = new Intent(getActivity(), Episode.class);
            i.putExtra("id", tvdb_id + "/" + epseason.get(arg2) + "/"
                    + epnumber.get(arg2));
            startActivity(i);

        }
    }

    /**
     * Cast tab. It shows a grid of actors, and tapping one opens a people lookup for that actor's
     * name.
     */
    public static class TraktinfocastSectionFragment extends Fragment {

        public TraktinfocastSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_tmdb_info_actors, container, false);
            gvActor = (GridView) rootView.findViewById(R.id.lvTmdbInfoActors);

            gvActor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {

                    // The actor's name has its spaces replaced by "+", so a two-word name "A B"
                    // becomes "A+B" before it is passed as "url".
                    String name = acname.get(arg2).replace(" ", "+");
                    Intent i = new Intent(getActivity(), ImdbPeople.class);
                    i.putExtra("url", name);
                    startActivity(i);
                }
            });

            setvalues();
            return rootView;
        }

        private void setvalues() {
            gvActor.setAdapter(new cAdapter(gvActor.getContext()));
        }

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

            /**
             * Copies name, character and headshot at each index. The character and headshot may be
             * "" when the response lacked them.
             */
            cAdapter(Context c) {
                context = c;
                list = new ArrayList<singlerow>();

                for (int i = 0; i < acname.size(); i++)
                    list.add(new singlerow(acname.get(i), accharacter.get(i),
                            acheadshot.get(i)));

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
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View row = inflater.inflate(R.layout.single_row, arg2, false);
                TextView title = (TextView) row
                        .findViewById(R.id.tvListTextTitle);
                TextView sub = (TextView) row.findViewById(R.id.tvListTextSub);
                SmartImageView img = (SmartImageView) row
                        .findViewById(R.id.ivListPoster);

                singlerow temp = list.get(arg0);
                title.setText(temp.title);
                sub.setText(temp.sub);
                // Hands the headshot URL to the image view, which loads the picture itself.
                img.setImageUrl(temp.image);

                return row;
            }

        }
    }

    /**
     * Header tab. It holds the poster, fanart, basic facts, the IMDb button and the watch toggle,
     * and it fills itself from the statics when built.
     */
    public static class DummySectionFragment extends Fragment {

        public DummySectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tmdb_info_dummy,
                    container, false);

            tvtitle = (TextView) rootView.findViewById(R.id.tvTraktInfoTitle);
            tvyear = (TextView) rootView.findViewById(R.id.tvTraktInfoYear);
            tvcountry = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoCountry);
            tvstatus = (TextView) rootView.findViewById(R.id.tvTraktInfoStatus);
            tvnetwork = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoNetwork);
            tvair_day = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoAir_day);
            tvair_time = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoAir_time);
            tvpercentage = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoPercentage);
            tvvotes = (TextView) rootView.findViewById(R.id.tvTraktInfoVotes);
            tvgenres = (TextView) rootView.findViewById(R.id.tvTraktInfoGenres);
            tvruntime = (TextView) rootView
                    .findViewById(R.id.tvTraktInfoRuntime);

            bimdb = (Button) rootView.findViewById(R.id.bTraktInfoImdb);

            ivposter = (SmartImageView) rootView
                    .findViewById(R.id.ivTraktInfoPoster);
            ivfanart = (SmartImageView) rootView
                    .findViewById(R.id.ivTraktInfoFanart);

            tbwatch = (ToggleButton) rootView.findViewById(R.id.tbTmdbInfoWatch);

            tbwatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Before the summary has arrived there is no id to store.
                    if (TextUtils.isEmpty(tvdb_id)) {
                        // The click has already flipped the toggle, so toggle() flips it back to
                        // its previous state before the toast is shown.
                        tbwatch.toggle();
                        Toast.makeText(getActivity(), "Page Not Loaded Yet!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    moviedbHelper db = new moviedbHelper(getActivity());

                    if (tbwatch.isChecked()) {
                        Log.d("Insert: ", "Inserting ..");

                        // tvdb_id is parsed as an int for the stored row. The toggle's new checked
                        // state decides whether the show is added or removed.
                        db.addShow(new moviedb(Integer.parseInt(tvdb_id), title, year));
                        Log.d("Reading: ", "Reading all shows..");

                        // Reads back every stored show only so that each one can be written to the
                        // log.
                        List<moviedb> shows = db.getAllShows();

                        for (moviedb cn : shows) {
                            String log = "Id: " + cn.getID() + " ,Name: " + cn.getName() + " ,Year: " + cn.getYear();
                            // Writing shows to log
                            Log.d("Name: ", log);
                        }

                        Toast.makeText(getActivity(), "Added", Toast.LENGTH_SHORT).show();
                    } else {
                        db.deleteShow(new moviedb(Integer.parseInt(tvdb_id), title, year));
                        Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            bimdb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an id longer than five characters opens the detail screen. The initial
                    // "" and any shorter value show the toast instead.
                    if (imdb_id.length() > 5) {
                        Intent i = new Intent(getActivity(), ImdbInfo.class);
                        // With CLEAR_TOP, if a detail screen is already in the task, the screens
                        // above it are closed and that screen receives this intent.
                        i.putExtra("url", "http://www.omdbapi.com/?i=" + imdb_id + "&plot=full&tomatoes=true");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    } else
                        Toast.makeText(getActivity(), "Page Not Loaded Yet!", Toast.LENGTH_LONG).show();
                }
            });

            ivposter.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // poster stays null until a summary containing images and a poster has been
                    // parsed.
                    if (poster == null) {
                        Toast.makeText(getActivity(), "Page Not Loaded Yet!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    AlertDialog.Builder ad = new AlertDialog.Builder(
                            getActivity());
                    ad.setTitle("Download");
                    ad.setMessage("Do You Want To Download Poster?");
                    ad.setPositiveButton("Download",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    Intent d = new Intent(getActivity(),
                                            ImageDownload.class);
                                    // Reverses the "original" to "thumb" swap made when parsing,
                                    // so the download asks for the full-size poster.
                                    d.putExtra("url",
                                            poster.replace("thumb", "original"));
                                    startActivity(d);
                                }
                            });
                    ad.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    arg0.dismiss();
                                }
                            });
                    ad.show();
                }
            });

            ivfanart.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (fanart == null) {
                        Toast.makeText(getActivity(), "Page Not Loaded Yet!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    AlertDialog.Builder ad = new AlertDialog.Builder(
                            getActivity());
                    ad.setTitle("Download");
                    ad.setMessage("Do You Want To Download Fanart?");
                    ad.setPositiveButton("Download",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    Intent d = new Intent(getActivity(),
                                            ImageDownload.class);
                                    // Puts "original" back in place of "thumb" so the download
                                    // asks for the full-size fanart.
                                    d.putExtra("url",
                                            fanart.replace("thumb", "original"));
                                    startActivity(d);
                                }
                            });
                    ad.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    arg0.dismiss();
                                }
                            });
                    ad.show();
                }
            });
            // Fills the header now if a summary has already been parsed. Otherwise findinfo fills
            // it when the response arrives.
            setvaluesmain();
            return rootView;
        }
    }

	/**
	 * Sets the watch toggle from whether the local database holds this tvdb id. It runs after
	 * every parsed response, so the toggle matches the stored list.
	 */
	private void settoggleondatabase(String tvdb) {
		moviedbHelper dtb= new moviedbHelper(this);
		Boolean has=dtb.Exists(tvdb);
		if(has)
		{
			tbwatch.setChecked(true);
		}
		else
		{
			tbwatch.setChecked(false);
		}
		
	}

    /**
     * Writes every header field from the statics. A null string joined to a prefix prints as text,
     * so a missing country shows "Country : null".
     */
    private static void setvaluesmain() {
        ivposter.setImageUrl(poster);
        ivfanart.setImageUrl(fanart);
        tvtitle.setText(title);
        tvyear.setText(year);
        tvcountry.setText("Country : " + country);
        // Runtime "60" is shown as "60 min".
        tvruntime.setText(runtime + " min");
        tvstatus.setText("Status : " + status);
        tvnetwork.setText("network : " + network);
        tvair_day.setText("Day : " + air_day);
        tvair_time.setText("Time : " + air_time);
        tvgenres.setText("Genre : " + genres);
        tvpercentage.setText(percentage);
        tvvotes.setText("Votes : " + votes);

    }

    /**
     * Writes the information-tab fields. latestepisode and nextepisode keep whatever printMatches
     * last set.
     */
    private static void setvaluesinfo() {
        tvoverview.setText(overview);
        tvhated.setText(hated);
        tvloved.setText(loved);
        tvwatchers.setText(watchers);
        tvinfostatus.setText(status);
        tvlatestepisode.setText(latestepisode);
        tvnextepisode.setText(nextepisode);
    }

    /**
     * Fetches a URL as text on a new thread and passes the result back to the main thread through
     * a Handler.
     */
    private class gethtml {

        @SuppressLint("HandlerLeak")
        private Handler handlerHTTP = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String res = (String) msg.obj;
                printMatches(res);
            }
        };

        /**
         * Starts one thread per call. The reply, or "" on failure, is posted as the message
         * object.
         */
        private void getResponseThread(final String url) {
            new Thread(new Runnable() {
                public void run() {
                    String response = getResponse(url);
                    Message msg = new Message();
                    msg.obj = response;
                    handlerHTTP.sendMessage(msg);
                }
            }).start();
        }

        /**
         * Blocking GET with the Apache HTTP client. Any exception is logged and leaves the result
         * as "", which printMatches then finds no matches in.
         */
        private String getResponse(String url) {
            String respStr = "";
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            get.setHeader("content-type", "application/json");
            try {
                HttpResponse resp = httpClient.execute(get);
                respStr = EntityUtils.toString(resp.getEntity());
            } catch (Exception ex) {
                Log.e("RestService", "Error!", ex);
            }
            Log.e("getResponse", respStr);
            return respStr;
        }
    }

    /**
     * Pulls the latest and next episode lines out of the text reply. The match includes its label,
     * "@" becomes a space and "^" becomes a line break, so "Latest Episode@A^B" gives "Latest
     * Episode A" and "B" on the next line. Because "." does not match a line break, each match
     * stops at the end of its line.
     */
    public void printMatches(String s) {
        try {
            // Both fields are reset first so that a reply without these lines blanks them rather
            // than keeping the previous show's text.
            latestepisode = "";
            nextepisode = "";
            String patt = "Latest Episode@(.*)";

            Pattern compiledPattern = Pattern.compile(patt);

            Matcher match = compiledPattern.matcher(s);

            if (match.find())
                latestepisode = match.group().replace("@", " ").replace("^", "\n");

            patt = "Next Episode@(.*)";

            compiledPattern = Pattern.compile(patt);

            match = compiledPattern.matcher(s);

            if (match.find())
                nextepisode = match.group().replace("@", " ").replace("^", "\n");

            // This runs on the main thread through the Handler, so the two views can be set
            // directly.
            tvlatestepisode.setText(latestepisode);
            tvnextepisode.setText(nextepisode);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("Error : ", e.getMessage());
        }
    }
}
