/*
 * Builds the main menu list and sends each tapped row to a screen. Row text lives in three static
 * parallel lists filled once by set(); entry i of arraylist, arraylistsub and arraylistsign
 * together make one row. cAdapter copies those lists into singlerow objects when it is
 * constructed. onItemClick maps the row position to an action, so the order in set() and the case
 * numbers in onItemClick must change together.
 */
package com.velrora.blogspot.todotv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class searchMenuFragment extends Fragment implements OnItemClickListener {

	static ListView lvMenu;
	/**
	 * Static, so the lists outlive the fragment and the size check in onCreateView stops set()
	 * from appending a second copy when the view is recreated.
	 */
	static ArrayList<String> arraylist=new ArrayList<String>();
	static ArrayList<String> arraylistsub=new ArrayList<String>();
	static ArrayList<String> arraylistsign=new ArrayList<String>();

	public searchMenuFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_menu,
				container, false);
		lvMenu=(ListView)rootView.findViewById(R.id.lvSearchMenu);
		lvMenu.setOnItemClickListener(this);
		
		if(arraylist.size()==0)
			set();
		// Exceptions from building the adapter are swallowed, leaving the list without an adapter
		// but still returning the layout.
		try{
		lvMenu.setAdapter(new cAdapter(getActivity()));
		}catch(Exception ex){}
		return rootView;
	}

	/**
	 * Each entry must be added to all three lists together so their sizes stay equal, because
	 * cAdapter reads them with one index.
	 */
	private void set() {
	
		arraylist.add("Search");
		arraylistsub.add("Search for your favorite movie");
		arraylistsign.add("!");
		
		arraylist.add("My Shows");
		arraylistsub.add("Shows You Added to Watchlist");
		arraylistsign.add("&");
		
		arraylist.add("Top Rated");
		arraylistsub.add("View Top Shows Worldwide");
		arraylistsign.add("*");
		
		arraylist.add("Trending");
		arraylistsub.add("What People Watching Now");
		arraylistsign.add("@");
		
		arraylist.add("Now On Tv");
		arraylistsub.add("Shows On Air Now");
		arraylistsign.add("#");
		
		arraylist.add("Airing Today");
		arraylistsub.add("Show That Will Show Today");
		arraylistsign.add("+");
		
		arraylist.add("Discover");
		arraylistsub.add("Discover New Shows");
		arraylistsign.add("<");
		
		arraylist.add("Top Rated");
		arraylistsub.add("Top Rated Shows");
		arraylistsign.add(">");
		
		arraylist.add("Popular");
		arraylistsub.add("Shows People Looking For");
		arraylistsign.add("%");
		
		arraylist.add("Settings");
		arraylistsub.add("Configure app as you like");
		arraylistsign.add("~");
		
		arraylist.add("Help");
		arraylistsub.add("Know Your App");
		arraylistsign.add("-");
	}

	class cAdapter extends BaseAdapter {

		ArrayList<singlerow> list;
		Context context;
		cAdapter(Context c)
		{
			context=c;
			list=new ArrayList<singlerow>();
			// Reads arraylistsub and arraylistsign at the same index as arraylist, so a shorter
			// parallel list would throw here.
			for(int i=0;i<arraylist.size();i++)
				list.add(new singlerow(arraylist.get(i),arraylistsub.get(i),arraylistsign.get(i)));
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
		
			// The position doubles as the row id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup parent) {
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; arg1 is not reused.
			View row=inflater.inflate(R.layout.single_row_menu, parent,false);
			TextView title= (TextView) row.findViewById(R.id.tvListTextSubTitle);
			TextView sub= (TextView) row.findViewById(R.id.tvListTextSubTagMenu);
			TextView sign= (TextView) row.findViewById(R.id.tvListTextCountMenu);
			singlerow temp=list.get(arg0);
			title.setText(temp.title);
			sub.setText(temp.sub);
			sign.setText(temp.sign);
			return row;
		}
		
	}
	
	class singlerow
	
	{
		
		String  title,sub,sign;
		singlerow(String title,String sub,String sign)
		{
			this.title=title;
			this.sub=sub;
			this.sign=sign;
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		
		switch(position)
		{
		// Position 0 (Search) opens no Activity; it switches the action bar navigation of the host
		// activity to item 2.
		case 0:getActivity().getActionBar().setSelectedNavigationItem(2);break;
		case 1:
			{Intent i4 = new Intent(getActivity(), MyShows.class);
			startActivity(i4);}break;
		case 2:
			{Intent i=new Intent(getActivity(),TmdbTopRated.class);
			startActivity(i);
			}break;
		case 3:
			{Intent i1=new Intent(getActivity(),TrandingGrid.class);
			startActivity(i1);
			}break;
		case 4:
			{Intent i2=new Intent(getActivity(),TmdbOnAir.class);
			startActivity(i2);
			}break;
		case 5:{
			Intent iu=new Intent(getActivity(),TmdbAiringToday.class);
				startActivity(iu);
			}break;
		case 6:{
			
			Intent id=new Intent(getActivity(),TmdbPopular.class);
			// Positions 6 to 8 open the same TmdbPopular screen and differ only in which extra key
			// is present (discover, top or popular). Each value is an empty string, so the key
			// alone carries the choice.
			id.putExtra("discover","");
			startActivity(id);
			
		}break;
		case 7:
			
		{
			Intent it=new Intent(getActivity(),TmdbPopular.class);
			it.putExtra("top","");
			startActivity(it);
		}break;
		case 8:
		{
			Intent ip=new Intent(getActivity(),TmdbPopular.class);
			ip.putExtra("popular","");
			startActivity(ip);
		}break;
		
		// Positions follow the order of set(): 9 is Settings and 10 is Help, the last entry.
		case 9:
		{
			Intent i5=new Intent(getActivity(),Settings.class);
			  startActivity(i5);
		}break;
		case 10:
		{
			Intent ih=new Intent(getActivity(),Help.class);
			startActivity(ih);
		}break;
		}
		
	}
}
