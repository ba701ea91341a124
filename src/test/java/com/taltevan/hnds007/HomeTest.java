/*
 * Drives MainActivity under Robolectric against a local web API server seeded with JSON. It checks
 * the hot ViewPager, the latest ListView, pulls, the offline cache, the back key and error
 * dialogs. seed() extends the base seed with eight older items and keeps the parsed object in
 * seed. Tests can then add or strip items and hand the changed JSON to serve() before pulling
 * again. Loads finish asynchronously, so each test waits on adapters or dialogs before it asserts.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.TopicActivity;
import com.taltevan.hnds007.ui.VoteActivity;
import com.taltevan.manage.NewsListManage;
import com.taltevan.webapi.WebApiStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Home: the hot pager, the latest list with its pulls and cache, item taps, back and server errors. */
public class HomeTest extends AppTestBase {
	/**
	 * Parsed seed kept after seed() returns; tests change its "Items" array and serve it again, so
	 * they rely on seed() having run before the test body.
	 */
	private JsonObject seed;

	/** The seed plus 8 older PlayInfo items, so the list's first page of 10 has more behind it. */
	@Override
	protected String seed() throws Exception {
		// Parses the base seed and appends to its "Items" array in place. The first page of 10
		// ends with 往期3, so positions 4 to 9 hold 往期8 down to 往期3, which leaves 往期2 and 往期1 for
		// the pull for older items.
		seed = JsonParser.parseString(super.seed()).getAsJsonObject();
		// Days run from 01 to 08, so "0" + i stays a two-digit day; an i of 10 would give
		// 2015-03-010.
		for (int i = 1; i <= 8; i++)
			seed.getAsJsonArray("Items").add(item("往期" + i, "2015-03-0" + i + " 08:00:00"));
		return seed.toString();
	}

	/**
	 * Builds one PlayInfo entry whose InfoID and Title are both the given title, with InfoType 1;
	 * the strings are spliced into the JSON unescaped, so a quote or backslash in a title would
	 * break parsing.
	 */
	static JsonObject item(String title, String publishTime) {
		return JsonParser.parseString("{\"Lists\": [\"PlayInfo\"], \"InfoBase\": {\"InfoID\": \"" + title
				+ "\", \"InfoType\": 1, \"Title\": \"" + title + "\", \"PublishTime\": \"" + publishTime + "\"}}")
				.getAsJsonObject();
	}

	/**
	 * Reads the title of the item the list adapter holds at a position; the cast expects
	 * NewsEntity items.
	 */
	static String title(ListView list, int position) {
		return ((NewsEntity) list.getAdapter().getItem(position)).getInfoIndex().getTitle();
	}

	@Test
	public void hotPagerAndListShowTheServersItemsAndOpenThem() {
		MainActivity main = home();
		ViewPager hot = main.findViewById(R.id.adv_pager);
		LinearLayout dots = main.findViewById(R.id.viewGroup);
		ListView list = main.findViewById(R.id.listview);
		// Both adapters are set only once their loads finish, so asserting earlier would see null.
		waitFor(() -> hot.getAdapter() != null && list.getAdapter() != null);
		// Two hot pages give two indicator dots; the first dot is checked at start and the second
		// once the pager moves itself to page 1.
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		StartTest.assertDotChecked(dots, 0);
		waitFor(() -> hot.getCurrentItem() == 1);
		StartTest.assertDotChecked(dots, 1);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("节目时长是否合适", title(list, 0));
		assertEquals("往期3", title(list, 9));

		// Hot pages, newest first: the vote, then the topic.
		hot.findViewWithTag(0).performClick();
		// getNextStartedActivity consumes the recorded intent, so each later call sees only the
		// activity the next tap opened.
		assertOpens(VoteActivity.class, shadowOf(main).getNextStartedActivity());
		hot.findViewWithTag(1).performClick();
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertOpens(TopicActivity.class, topic);
		assertEquals("你最喜欢哪一期节目？", ((NewsEntity) topic.getSerializableExtra("news")).getInfoIndex().getTitle());
		// The list orders its first two items like the pager: the vote first, then the topic.
		shadowOf(list).performItemClick(0);
		assertOpens(VoteActivity.class, shadowOf(main).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		assertOpens(TopicActivity.class, shadowOf(main).getNextStartedActivity());

		// After refreshes the pager still moves one page each 5 s. A reload shows the first page, so the
		// first step after it may land on the page shown: the first move can take two steps.
		for (int i = 0; i < 3; i++) {
			Object before = hot.getAdapter();
			pull(main.findViewById(R.id.mListView_pull_refresh_view), 400);
			waitFor(() -> hot.getAdapter() != before);
		}
		// A one-element array lets the lambdas read a value that is reassigned after they are
		// created.
		int[] page = { hot.getCurrentItem() };
		// 11000 ms covers the two 5 s steps that the first move may take.
		waitFor(11000, () -> hot.getCurrentItem() != page[0]);
		long moved = System.currentTimeMillis();
		page[0] = hot.getCurrentItem();
		waitFor(() -> hot.getCurrentItem() != page[0]);
		long step = System.currentTimeMillis() - moved;
		// Only a gap between 4500 and 6000 ms passes, so steps sped up or slowed by the refreshes
		// fail here.
		assertTrue("step of " + step + " ms", step > 4500 && step < 6000);
	}

	@Test
	public void pullingUpAddsOlderItemsAndPullingDownNewerOnes() throws Exception {
		MainActivity main = home();
		ListView list = main.findViewById(R.id.listview);
		View pullView = main.findViewById(R.id.mListView_pull_refresh_view);
		waitFor(() -> list.getAdapter() != null);
		// A negative distance pulls up for older items; a positive one pulls down for newer ones.
		pull(pullView, -400);
		// the answer reaches the list only on the UI thread, with the list's notification
		Thread.sleep(500);
		assertEquals(10, list.getAdapter().getCount());
		// 12 is the first 10 plus 往期2 and 往期1, appended at the end in date order.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("往期2", title(list, 10));
		assertEquals("往期1", title(list, 11));

		// The server gets a newer item.
		seed.getAsJsonArray("Items").add(item("新节目", "2015-04-05 08:00:00"));
		serve(seed.toString());
		pull(pullView, 400);
		// 13 is the 12 already loaded plus the new item placed first; the older items stay at the
		// end.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("新节目", title(list, 0));
		assertEquals("节目时长是否合适", title(list, 1));
		assertEquals("往期1", title(list, 12));
	}

	@Test
	public void offlineShowsTheCachedLists() {
		home();
		NewsListManage cache = NewsListManage.getManage(AppApplication.getApp().getSQLHelper());
		// The "hot" and "ontv" cache entries must exist before the server stops, or the offline
		// start would have nothing to show.
		waitFor(() -> cache.getNewsList("hot") != null && cache.getNewsList("ontv") != null);
		server.stop();
		setNetwork(null);
		MainActivity offline = start(MainActivity.class, null);
		ViewPager hot = offline.findViewById(R.id.adv_pager);
		ListView list = offline.findViewById(R.id.listview);
		waitFor(() -> hot.getAdapter() != null && list.getAdapter() != null);
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("节目时长是否合适", title(list, 0));
		// With no network, the pull shows the connection-failure message instead of refreshing.
		pull(offline.findViewById(R.id.mListView_pull_refresh_view), 400);
		assertEquals("网络连接失败，请确认网络连接", shadowOf(dialog()).getMessage());
	}

	@Test
	public void offlineWithoutCacheThenAPullOnlineShowsBothLists() {
		// setNetwork returns the previous network info, which is put back once the activity has
		// started with nothing to load.
		NetworkInfo online = setNetwork(null);
		MainActivity main = start(MainActivity.class, null);
		ViewPager hot = main.findViewById(R.id.adv_pager);
		ListView list = main.findViewById(R.id.listview);
		setNetwork(online);
		// With no cache and the network back, only this pull loads the two lists.
		pull(main.findViewById(R.id.mListView_pull_refresh_view), 400);
		waitFor(() -> hot.getAdapter() != null && list.getAdapter() != null);
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("节目时长是否合适", title(list, 0));
	}

	@Test
	public void afterAnEmptyHotListARefreshedOneScrollsFromItsFirstPage() throws Exception {
		// The JSON with its "Hot" entries is kept before they are stripped, so it can be served
		// again later.
		String withHot = seed.toString();
		for (JsonElement item : seed.getAsJsonArray("Items"))
			item.getAsJsonObject().remove("Hot");
		serve(seed.toString());
		MainActivity main = home();
		ViewPager hot = main.findViewById(R.id.adv_pager);
		waitFor(() -> hot.getAdapter() != null);
		assertEquals(0, hot.getAdapter().getCount());
		// two steps of the empty pager, then the server has two hot items
		long start = System.currentTimeMillis();
		// 6 s is more than one 5 s step, so the pager's timer has ticked while the pager was
		// empty.
		waitFor(() -> System.currentTimeMillis() - start > 6000);
		serve(withHot);
		pull(main.findViewById(R.id.mListView_pull_refresh_view), 400);
		waitFor(() -> hot.getAdapter().getCount() == 2);
		// it steps on from its first page: to page 1, and back to page 0 one step (5 s) later
		waitFor(12000, () -> hot.getCurrentItem() == 1);
		waitFor(7000, () -> hot.getCurrentItem() == 0);
	}

	@Test
	public void backTwiceWithinTwoSecondsQuits() {
		MainActivity main = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// The app reads the real clock, not Robolectric's.
		long first = System.currentTimeMillis();
		// 2100 ms puts the second press outside the two-second window, so it counts as a first
		// press again: a second toast and no finish.
		waitFor(() -> System.currentTimeMillis() - first > 2100);
		main.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// This press follows the previous one well within two seconds, so the activity finishes.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void serverErrorShowsDialog() throws Exception {
		// The failing server takes over the same port, so the app's base URL still reaches it.
		int port = server.getPort();
		server.stop();
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		failing.createContext("/", ex -> {
			// Status 500 with length -1 sends no body.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.start();
		// Declared outside the try so that the pull made after the server returns can use the same
		// activity.
		MainActivity main;
		try {
			main = home();
			waitFor(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
			for (Object dialog : ShadowAlertDialog.getShownDialogs())
				assertEquals("服务器出错", shadowOf((AlertDialog) dialog).getMessage());
		} finally {
			// Stopping it in finally frees the port even when an assertion fails, so the next
			// server can bind to it.
			failing.stop(0);
		}
		// once the server answers again, a pull shows the list
		server = WebApiStandIn.start(port, seed.toString());
		ListView list = main.findViewById(R.id.listview);
		pull(main.findViewById(R.id.mListView_pull_refresh_view), 400);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
	}
}
