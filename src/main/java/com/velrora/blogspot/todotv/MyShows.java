/*
 * Lists the TV shows kept in the local moviedbHelper database and lets each one be removed,
 * shared, opened in other screens, or refreshed from a web service. load() copies every stored
 * show into three parallel static lists (id, name, stored text). The row adapter, the action
 * dialog, the swipeable info panel and the buttons all index those lists through the static pos. A
 * refresh runs updateShow, then getData (a Volley GET), then printMatches, which pulls four
 * labelled fields out of the reply, then inserttodatabase, which writes them joined by newlines
 * into the show's year field and reloads the list. The Latest/Next Episode helpers later search
 * that stored text again to build the episode entries of the action dialog.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShows extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, Animation.AnimationListener, PullDownListView.ListViewTouchEventListener {
    //view initialization
    static PullDownListView lvMovies;
    View v;
    int pc = 0;
    Animation animateswiperight;
    Animation animateswipeleft;
    //databse code
    static ArrayList<String> arraylistname = new ArrayList<>();
    /**
     * Index i of arraylistid, arraylistname and arraylistyear describes one show, so the three
     * lists must always be cleared, filled and removed from together or rows will pair the wrong
     * id with a name.
     */
    static ArrayList<String> arraylistid = new ArrayList<>();
    static ArrayList<String> arraylistyear = new ArrayList<>();
    static ArrayList<String> arraylistcheck = new ArrayList<>();
    //other variables
    static int pos;
    /**
     * Whether network features may be used; it comes from the launching intent (true when the
     * extra is absent) and is updated only by tapping the connection text.
     */
    static Boolean internet;
    /**
     * Filled by printMatches from the latest reply and read by inserttodatabase; the two episode
     * fields are also overwritten by the Latest/Next Episode helpers whenever the action dialog
     * opens.
     */
    static String started, status, nextepisode, latestepisode;
    /**
     * scroll holds the first visible row, kept by the scroll listener so removeShow can restore
     * the list position after reloading.
     */
    static int markcount = 0, scroll;
    static TextView tvname, tvCount, tvDates, tvconnection;
    static LinearLayout llbuttons,llload;
    static LinearLayout lladd,llinfo;
    static Button bclose, brecommend, bremove, bgetmore, bupdate;
    static ActionBar actionbar;


    /**
     * Binds views, the ad banner and listeners, then calls load() so the list and count are filled
     * before any tap can read the static lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shows);

        lvMovies = (PullDownListView) findViewById(R.id.lvMyShows);
        tvCount = (TextView) findViewById(R.id.tvMyShowsCount);
        lladd = (LinearLayout) findViewById(R.id.llAdd);
        llload = (LinearLayout) findViewById(R.id.llLoading);

        llinfo = (LinearLayout) findViewById(R.id.llMyShowsInfo);
        llbuttons = (LinearLayout) findViewById(R.id.llMyShowsInfoButtons);
        tvname = (TextView) findViewById(R.id.tvMyShowsName);
        tvconnection = (TextView) findViewById(R.id.tvMyShowsConnection);
        tvDates = (TextView) findViewById(R.id.tvMyShowsDates);

        bclose = (Button) findViewById(R.id.bMyShowsClose);
        brecommend = (Button) findViewById(R.id.bMyShowsRecommend);
        bremove = (Button) findViewById(R.id.bMyShowsRemove);
        bgetmore = (Button) findViewById(R.id.bMyShowsGetMore);
        bupdate = (Button) findViewById(R.id.bMyShowsUpdate);

        animateswiperight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_slide);
        animateswipeleft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_slide);

        bclose.setOnClickListener(this);
        brecommend.setOnClickListener(this);
        bremove.setOnClickListener(this);
        bgetmore.setOnClickListener(this);
        bupdate.setOnClickListener(this);
        lvMovies.setListViewTouchListener(this);

        actionbar = getActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF184C85")));
        actionbar.setTitle("My Shows");
        actionbar.setSubtitle("Watched");
        //check internet via extras
        if (getIntent().hasExtra("internet")) {
            // Only the presence of the extra triggers this message; its boolean value is read
            // separately below.
            Toast.makeText(getApplicationContext(), "Connection Error, showing my movies section. Please turn on network connection.", Toast.LENGTH_LONG).show();

        }
        // Defaults to true, so an intent without the extra treats the network as available.
        internet = getIntent().getBooleanExtra("internet", true);
        //google define adview and make request
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        //shared prefrences for adscode, hide ads if adscode is set in settings
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences("ShowSharedPref", MODE_PRIVATE);
        // When adscode is true, the ad view is hidden.
        Boolean code = pref.getBoolean("adscode", false);
        if (code) {
            adView.setVisibility(View.GONE);
        }
//load data to the list
        load();

        //On click listner on the listview item, call info dialog
        lvMovies.setOnItemClickListener(this);
//check preference for tips ontop
        boolean tip = pref.getBoolean("key_tips", true);
        if (tip) {
            int min = 1;
            Random r = new Random();
            // nextInt(1) can only return 0, so randomIndex is always 1 and case 1 is the branch
            // that runs.
            int randomIndex = r.nextInt(1) + min;

            switch (randomIndex) {
                case 1:
                    toast("Tap and hold on a show to update it");
                    break;
                case 2:
                    toast("Tap and hold on a show to update it");
                    break;
                case 3:
                    toast("case 3");
                    break;
                default:
                    toast("default");
                    break;
            }
        }
        //on long click, get update via that option
        lvMovies.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
                // updateShow only queues the request; MyShows.pos is set right after, and the
                // reply is delivered later on the main thread, so inserttodatabase reads this
                // row's index when it runs.
                if (MyShows.internet) {
                    updateShow(pos);
                    MyShows.pos = pos;
                } else {
                    Toast.makeText(getApplicationContext(), "You are not Connected!", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        //if nothing is show,add button open tranding list
        lladd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list shows this panel; with a network it opens the trending screen,
                // otherwise it only shows a toast.
                if (MyShows.internet) {
                    Intent i = new Intent(MyShows.this, TrandingGrid.class);
                    startActivity(i);
                } else {
                    toast("Network Error!");
                }

            }
        });
        //textview for network error, re-check the connection state
        tvconnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Wi-Fi and mobile connections are checked, in that order, and the first
                // one connected sets internet to true.
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mCell = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // If either lookup returns null, the call on it throws, the exception is absorbed,
                // and internet keeps its previous value.
                try {
                    if (mWifi.isConnected()) {
                        MyShows.internet = true;
                    } else if (mCell.isConnected()) {
                        MyShows.internet = true;
                    } else {
                        MyShows.internet = false;
                    }
                } catch (Exception e) {
                }
            }

        });

        lvMovies.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the first visible row on every scroll; removeShow uses it to jump back
                // to this row.
                scroll = firstVisibleItem;
            }
        });
        //swipe left and right to show previous and next show
        tvname.setOnTouchListener(new OnSwipeTouchListener(MyShows.this) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {

                // Swiping right moves to the next show and wraps around: with three shows, pos 2
                // becomes 0.
                if (pos < arraylistname.size() - 1) {
                    pos++;
                } else {
                    pos = 0;
                }
                tvname.startAnimation(animateswiperight);
                tvDates.startAnimation(animateswiperight);
                loadswipe();

            }

            @Override
            public void onSwipeLeft() {
                // Swiping left moves to the previous show and wraps around: with three shows, pos
                // 0 becomes 2.
                if (pos > 0) {
                    pos--;
                } else {
                    pos = arraylistname.size() - 1;
                }

                tvname.startAnimation(animateswipeleft);
                tvDates.startAnimation(animateswipeleft);
                loadswipe();
            }

            @Override
            public void onSwipeBottom() {
            }
        });
        // Gives the dates text the same swipe behaviour as the name, so a swipe works on either
        // line of the info panel.
        tvDates.setOnTouchListener(new OnSwipeTouchListener(MyShows.this) {
            public void onSwipeTop() {
            }

            public void onSwipeRight() {

                if (pos < arraylistname.size() - 1) {
                    pos++;
                } else {
                    pos = 0;
                }
                tvname.startAnimation(animateswiperight);
                tvDates.startAnimation(animateswiperight);
                loadswipe();

            }

            public void onSwipeLeft() {
                if (pos > 0) {
                    pos--;
                } else {
                    pos = arraylistname.size() - 1;
                }
                tvname.startAnimation(animateswipeleft);
                tvDates.startAnimation(animateswipeleft);
                loadswipe();
            }

            public void onSwipeBottom() {
            }
        });
    }

    /**
     * Shows the name and stored text of the show at pos in the info panel, hides the connection
     * message and reveals the action buttons.
     */
    private void loadswipe() {
        tvname.setText(arraylistname.get(pos));
        tvDates.setText(arraylistyear.get(pos));
        tvconnection.setVisibility(View.GONE);
        llbuttons.setVisibility(View.VISIBLE);
    }

    //share intetn
    private void share(String txt) {
        // Opens the system chooser with a plain-text share intent carrying txt.
        Intent s = new Intent(android.content.Intent.ACTION_SEND);
        s.setType("text/plain");
        s.putExtra(Intent.EXTRA_SUBJECT, "Movie");
        s.putExtra(Intent.EXTRA_TEXT, txt);
        startActivity(Intent.createChooser(s, "Movie"));
    }

    //load database to array and list
    private void load() {
        //database code
        arraylistid.clear();
        // The lists are cleared before the re-read, so repeated loads do not append duplicates.
        arraylistname.clear();
        arraylistyear.clear();

        // Points the list at an adapter built from the now-empty lists before they are refilled.
        setvalues();
        //read all from databse
        moviedbHelper db = new moviedbHelper(
                getApplicationContext());
        // Count all shows
        int count = db.getShowsCount();
        // The count shown at the top comes from getShowsCount, not from the size of the list read
        // below.
        db.close();
        //show count of total shows on list top
        tvCount.setText(Integer.toString(count));
        List<moviedb> shows = db.getAllShows();

        // Each stored show adds its id (converted to a string), name and year text at the same
        // index of the three lists.
        for (moviedb cn : shows) {
            String id = Integer.toString(cn.getID());
            String name = cn.getName();
            String Year = cn.getYear();

            arraylistid.add(id);
            arraylistname.add(name);
            arraylistyear.add(Year);
        }
        // The add panel appears only when the database returned no shows.
        if (arraylistid.isEmpty()) {
            lladd.setVisibility(View.VISIBLE);
        } else {
            lladd.setVisibility(View.GONE);
        }
        // A new adapter is needed because cAdapter copies the lists when it is built and does not
        // see later changes.
        setvalues();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume makes the list match the database whenever the activity
        // returns to the foreground.
        load();

        super.onResume();
    }

    private void setvalues() {
        // cAdapter snapshots the current static lists, so this must run after they change for the
        // list to show the new data.
        lvMovies.setAdapter(new cAdapter(MyShows.this));
    }

    private void toast(String str) {
        Context context = getApplicationContext();
        CharSequence text = str;
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position,long i) {
        // The static pos is set before the dialog opens, so the panel buttons act on the tapped
        // show too.
        pos = position;
        infoDialog(position);

    }

    /**
     * Fades the info panel from transparent to opaque over 1000 ms, slowing toward the end.
     */
    private void fadein() {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);
        llinfo.startAnimation(fadeIn);
    }

    /**
     * Builds the action list whose item indexes the switch below maps to actions. Episode items
     * appear only when the stored text has them, so "Update" can sit at index 4, 5 or 6, and each
     * episode case falls back to updateShow when its text is empty.
     */
    private void infoDialog(final int pos) {
        ArrayAdapter<String > adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        adapter.add("Remove From List");
        adapter.add("Recommend Like This");
        adapter.add("Get More Info");
        adapter.add("Share Via");
        String latestEpisode = "";
        String nextEpisode = "";
        try {
            // When the stored text has no "Latest Episode", the helper returns null and replace
            // throws. The catch then skips both episode items, and latestEpisode stays "".
            latestEpisode = getLatestEpisodeFromData(arraylistyear.get(pos)).replace("Latest Episode ","");
            adapter.add("Whats In Episode " + latestEpisode);
            nextEpisode = getNextEpisodeFromData(arraylistyear.get(pos)).replace("Next Episode ","");
            // Example: with a latest episode but no next one, the items are 0–3, then 4 latest,
            // then 5 Update, and case 5 sees an empty nextEpisode and calls updateShow.
            if (nextEpisode.length()>0){
                adapter.add("Whats In Episode " +nextEpisode );
            }
         } catch (Exception e) {

        }
        // Always the last item.
        adapter.add("Update");



        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(arraylistname.get(pos));
        // Copied into finals so the click listener can read them after infoDialog returns.
        final String finalLatestEpisode = latestEpisode;
        final String finalNextEpisode = nextEpisode;
        ad.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        removeShow(pos);
                        break;
                    case 1:
                        recommend(pos);
                        break;
                    case 2:
                        getMore(pos);
                        break;
                    case 3:
                        share("Hey Iam Watching '" + arraylistname.get(pos) + "' and it is great.");
                        break;
                    case 4:
                        if (finalLatestEpisode.length() >0){
                            // The episode text like "05x10" becomes "05/10", so for id 42 the
                            // Episode screen gets "42/05/10".
                            String PassId = arraylistid.get(pos) + "/" + finalLatestEpisode.replace("x", "/");
                            Intent lep = new Intent(MyShows.this,Episode.class);
                            lep.putExtra("id",PassId);
                            startActivity(lep);
                        }
                        else
                        {
                            updateShow(pos);
                        }
                        break;
                    case 5:
                        // An empty next-episode text means index 5 is the Update item, so it
                        // refreshes instead of opening an episode.
                        if (finalNextEpisode.length() >0){
                            String PassId = arraylistid.get(pos) + "/" + finalNextEpisode.replace("x", "/");
                            Intent nep = new Intent(MyShows.this,Episode.class);
                            nep.putExtra("id",PassId);
                            startActivity(nep);
                        }
                        else
                        {
                            updateShow(pos);
                        }
                        break;
                    case 6:
                        updateShow(pos);
                        break;
                    default:
                        getMore(pos);

                }
            }
        });
        ad.show();
    }

    @Override
    public void onClick(View v) {
        // The panel buttons act on the static pos, which is set by a row tap or by swiping.
        switch (v.getId()) {
            case R.id.bMyShowsUpdate:
                updateShow(pos);
                break;
            case R.id.bMyShowsClose:
                llinfo.setVisibility(View.GONE);
                break;
            case R.id.bMyShowsRemove:
                removeShow(pos);
                break;
            case R.id.bMyShowsRecommend:
                recommend(pos);
                break;
            case R.id.bMyShowsGetMore:
                getMore(pos);
                break;
            default:
                break;
        }
    }

    /**
     * The reply is written to the row at the static pos, not to this parameter, so callers must
     * have pos pointing at the same show before the reply arrives.
     */
    private void updateShow(int pos) {
        String u = arraylistname.get(pos);
        // Spaces become '+' for the query string, so "Breaking Bad" is sent as "Breaking+Bad".
        // Other reserved or non-ASCII characters are percent-encoded.
        u = Uri.encode(u.replace(" ", "+"), "+");
        // The request is asynchronous; printMatches and the database write happen later in
        // getData's listener.
        getData("http://services.tvrage.com/tools/quickinfo.php?show=" + u);
        // Scrolls the list to the show being updated.
        lvMovies.smoothScrollToPosition(pos);
    }

    private void episodes(int pos) {

    }

    private void getMore(int pos) {
        // Sends the stored id as extra "id" to TmdbInfo; CLEAR_TOP reuses an existing TmdbInfo
        // instance in the back stack.
        String PassId = arraylistid.get(pos).toString();
        Intent ig = new Intent(this, TmdbInfo.class);
        ig.putExtra("id", PassId);
        ig.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ig);

    }

    //find latestepisode
    private String getLatestEpisodeFromData(String data) {

        // The dot does not match line breaks, so the match runs from the label to the end of its
        // line, label included.
        String patt = "Latest Episode(.*)";
        Pattern compiledPattern = Pattern.compile(patt);
        Matcher match = compiledPattern.matcher(data);
        // Returns null when there is no match, which infoDialog relies on through its catch; the
        // result is also stored in the static latestepisode.
        if (match.find()) {

            latestepisode = match.group();

        } else {
            // Without this, a show that was never updated got the last updated show's episode.
            latestepisode = null;
        }
        return latestepisode;
    }

    //find next episode
    private String getNextEpisodeFromData(String data) {

        // Same line-based match as for the latest episode, but a missing label yields "" instead
        // of null.
        String patt = "Next Episode(.*)";
        Pattern compiledPattern = Pattern.compile(patt);
        Matcher match = compiledPattern.matcher(data);
        if (match.find()) {

            nextepisode = match.group();

        } else {
            nextepisode = "";
        }
        return nextepisode;
    }

    //remove show via dialog for database
    private void removeShow(int pos) {
        // Deletes the show at pos, shows the next show in the panel and reloads the list, then
        // scrolls back to the remembered row.
        try {
            moviedbHelper db = new moviedbHelper(
                    getApplicationContext());
            // Any "tt" is stripped so the id parses as an int; a non-numeric id throws and goes to
            // the catch.
            String id = arraylistid.get(pos).replace("tt", "");

            db.deleteShow(new moviedb(Integer.parseInt(id), arraylistname.get(pos), arraylistyear.get(pos)));
            // For the last row, pos + 1 is out of range and throws after the delete has already
            // happened, so the catch hides the panel and reloads.
            tvname.setText(arraylistname.get(pos + 1));
            tvDates.setText(arraylistyear.get(pos + 1));
            load();
            lvMovies.setSelection(scroll);
        } catch (Exception e) {
            // Reached after a failure in the parse, the delete or the panel update; the list is
            // still reloaded from the database.
            llinfo.setVisibility(View.GONE);
            load();
        }
    }
    //recommend
    private void recommend(int pos) {
        // Passes the stored id to Related under the key "Id".
        String PassRId = arraylistid.get(pos).toString();
        Intent i = new Intent(this, Related.class);
        i.putExtra("Id", PassRId);
        startActivity(i);
    }

    /**
     * Shows the loading panel, queues a GET, and hides the panel again on success or error.
     */
    private void getData(final String url) {
        RequestQueue queue = SharedQueue.get(getApplicationContext());
        llload.setVisibility(View.VISIBLE);
// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        llload.setVisibility(View.GONE);
                        // A URL containing "tvrage" is parsed as the labelled-line format; any
                        // other reply goes to printEpisodes as episode JSON.
                        if(url.contains("tvrage")){
                            printMatches(response);
                        }
                        else{
                            printEpisodes(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast("No internet connection");
                llload.setVisibility(View.GONE);
            }
        });
// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Extracts Status, Latest Episode, Next Episode and Started from the reply, shows them in the
     * panel and saves them. Any exception is reported in a toast and logged, and nothing is saved.
     */
    public void printMatches(String text){
        try {
            // These four are cleared first so that a field missing from this response does not
            // carry over from a previous show.
            latestepisode = "";
            nextepisode = "";
            status = "";
            started = "";
            // Each label is matched to the end of its line, so only the first line with that label
            // is used.
            String patt = "Latest Episode@(.*)";
            Pattern compiledPattern = Pattern.compile(patt);
            Matcher match = compiledPattern.matcher(text);
            if (match.find()) {
                // '@' becomes a space and '^' a line break; for example, "Latest
                // Episode@05x10^Pilot" becomes "Latest Episode 05x10" followed by "Pilot" on a new
                // line.
                latestepisode = match.group().replace("@", " ").replace("^", "\n");
            }

            patt = "Status@(.*)";
            compiledPattern = Pattern.compile(patt);
            match = compiledPattern.matcher(text);
            if (match.find()) {
                status = match.group().replace("@", " ").replace("^", "\n");
            }

            patt = "Next Episode@(.*)";
            compiledPattern = Pattern.compile(patt);
            match = compiledPattern.matcher(text);
            if (match.find()) {
                nextepisode = match.group().replace("@", " ").replace("^", "\n");
            }

            patt = "Started@(.*)";
            compiledPattern = Pattern.compile(patt);
            match = compiledPattern.matcher(text);
            if (match.find()) {
                started = match.group().replace("@", " ").replace("^", "\n");
            }

            // The panel text and the stored text use the same order: status, latest, next,
            // started.
            tvDates.setText(status +"\n"+ latestepisode+ "\n"+ nextepisode + "\n"+ started);
            // Saving then reloads the list, so the row shows the new text.
            inserttodatabase();
            llload.setVisibility(View.GONE);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("Error : ", e.getMessage());
        }
    }


    /**
     * Turns the reply into JSON and lists the episode names in a dialog; tapping one toasts its
     * name, and any parse failure is silently ignored.
     */
    private void printEpisodes(String response) {
        try {
            // On each line, everything before "episodes" is removed, and {" is put back in front
            // so the text starts as a JSON object key.
            String s = "{\"" + response.replaceAll(".*(?=episodes)","");
            // Drops the reply's last character before parsing.
            String s1 = s.substring(0, s.length()-1);
            final ArrayList<String> aListSeason = new ArrayList<String>();
            final ArrayList<String> aListName = new ArrayList<String>();
            final ArrayList<String> aListEpisode = new ArrayList<String>();

            // Each element of "episodes" must have season, name and number strings, or getString
            // throws and no dialog is shown.
            JSONObject main = new JSONObject(s1);
            JSONArray jar = new JSONArray(main.getString("episodes"));

            for (int i = 0; i < jar.length(); i++) {
                JSONObject data = jar.getJSONObject(i);

                aListSeason.add(data.getString("season"));
                aListName.add(data.getString("name"));
                aListEpisode.add(data.getString("number"));
            }
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Episodes");
            // Only the names are shown; the season and number lists are filled but not displayed.
            ad.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, aListName), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, int i) {
                    toast(aListName.get(i));
                }
            });
            ad.show();

}
        catch(Exception e){}
    }


    /**
     * Writes the four fields from printMatches as the year text of the show at the static pos,
     * logs every stored show, then reloads the list.
     */
    private void inserttodatabase() {
        //db write to database
        moviedbHelper db = new moviedbHelper(MyShows.this);
        Log.d("Insert: ", "Inserting ..");

        // Uses the static pos, which the caller must have set to the show that was requested.
        String id = arraylistid.get(pos);
        // Joined with line breaks in the same order as the panel text; the episode helpers later
        // search this text line by line.
        String date = status + "\n" + latestepisode+ "\n"+ nextepisode + "\n"+ started;

        // The id must parse as an int, or a NumberFormatException propagates up to printMatches'
        // catch.
        db.updateShow(new moviedb(Integer.parseInt(id), arraylistname.get(pos), date));

        // Reading all shows
        Log.d("Reading: ", "Reading all shows..");
        // This read only feeds the debug log below.
        List<moviedb> shows = db.getAllShows();

        for (moviedb cn : shows) {
            String log = "Id: " + cn.getID() + " ,Name: " + cn.getName() + " ,Year: " + cn.getYear();
            Log.d("Name: ", log);
        }
        // load() rebuilds the lists and adapter, so the updated text shows in the row.
        load();

        Toast.makeText(getApplicationContext(), "Updated", Toast.LENGTH_SHORT).show();
    }

    /**
     * Text for one list row: the show name, its 1-based position and its stored year text.
     */
    class singlerow {
        String title, sub, yea;

        singlerow(String title, String sub, String yea) {
            this.title = title;
            this.sub = sub;
            this.yea = yea;
        }
    }

    /**
     * Row adapter over a copy of the static lists made at construction; it does not see later list
     * changes, which is why setvalues builds a new one.
     */
    class cAdapter extends BaseAdapter {
        Context context;
        ArrayList<singlerow> list;

        cAdapter(Context c) {
            context = c;
            list = new ArrayList<singlerow>();
            //row values : name  position  year
            for (int i = 0; i < arraylistname.size(); i++) {
                // The second value is the 1-based row number, so the first show shows "1".
                list.add(new singlerow(arraylistname.get(i), Integer.toString(i + 1), arraylistyear.get(i)));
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


        /**
         * Removes one index from all three static lists so they stay aligned; this adapter's own
         * copy is not changed.
         */
        public void remove(int position) {
            arraylistname.remove(position);
            arraylistid.remove(position);
            arraylistyear.remove(position);
        }

        /**
         * A new row is inflated on every call. The name goes into the view with id tvListTextSub1
         * and the row number into tvListTextTitle1.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.single_row_my_show, parent, false);

            TextView title, sub, yea;
            title = (TextView) row.findViewById(R.id.tvListTextSub1);
            sub = (TextView) row.findViewById(R.id.tvListTextTitle1);
            yea = (TextView) row.findViewById(R.id.tvListTextYear1);

            singlerow temp = list.get(position);

            title.setText(temp.title);
            sub.setText(temp.sub);
            yea.setText(temp.yea);


            return row;
        }

    }

    @Override
    public void onPause() {
        // Hides the info panel so it is closed when the activity comes back.
        llinfo.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With the info panel open, Back only closes it; a second Back leaves the activity.
        if (llinfo.getVisibility()==View.VISIBLE){
            llinfo.setVisibility(View.GONE);
        }
        else
        super.onBackPressed();
    }

    /**
     * The animation callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    /**
     * The activity registers itself for pull-down events, but this callback is empty, so pulling
     * the list down has no effect.
     */
    @Override
    public void onListViewPulledDown() {

    }
}
