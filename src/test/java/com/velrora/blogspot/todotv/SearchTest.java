package com.velrora.blogspot.todotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void topSellingListsTheFeedAndOpensAShow() {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		Wait.until(() -> Search.lvMainTop.getAdapter() != null && Search.lvMainTop.getAdapter().getCount() == 10);
		String name = Search.arraylist.get(0);
		assertTrue(name.contains(", Season "));
		View row = Search.lvMainTop.getAdapter().getView(0, null, Search.lvMainTop);
		assertEquals(name, ((TextView) row.findViewById(R.id.tvListTextTitle)).getText().toString());

		Search.lvMainTop.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, Search.llinfo.getVisibility());
		search.findViewById(R.id.bSearchGetMore).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(TraktSearch.class.getName(), next.getComponent().getClassName());
		assertEquals(name.replaceAll(",.*$", "").replace(" ", "+"), next.getStringExtra("url"));
	}
}
