package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

/** Home: the hot pager, the latest list with its pulls and cache, item taps, back and server errors. */
public class HomeTest extends AppTestBase {
	private JsonObject seed;

	/** The seed plus 8 older PlayInfo items, so the list's first page of 10 has more behind it. */
	@Override
	protected String seed() throws Exception {
		seed = JsonParser.parseString(super.seed()).getAsJsonObject();
		for (int i = 1; i <= 8; i++)
			seed.getAsJsonArray("Items").add(item("往期" + i, "2015-03-0" + i + " 08:00:00"));
		return seed.toString();
	}

	static JsonObject item(String title, String publishTime) {
		return JsonParser.parseString("{\"Lists\": [\"PlayInfo\"], \"InfoBase\": {\"InfoID\": \"" + title
				+ "\", \"InfoType\": 1, \"Title\": \"" + title + "\", \"PublishTime\": \"" + publishTime + "\"}}")
				.getAsJsonObject();
	}

	static String title(ListView list, int position) {
		return ((NewsEntity) list.getAdapter().getItem(position)).getInfoIndex().getTitle();
	}

	/** A finger drag of dy pixels down (dy > 0) or up over the pull-to-refresh view. */
	static void pull(View view, int dy) {
		int from = dy > 0 ? 10 : view.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 10 },
				{ MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, from + e[1], 0));
	}

	@Test
	public void hotPagerAndListShowTheServersItemsAndOpenThem() {
		MainActivity main = home();
		ViewPager hot = main.findViewById(R.id.adv_pager);
		LinearLayout dots = main.findViewById(R.id.viewGroup);
		ListView list = main.findViewById(R.id.listview);
		waitFor(() -> hot.getAdapter() != null && list.getAdapter() != null);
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
		StartTest.assertOpens(VoteActivity.class, shadowOf(main).getNextStartedActivity());
		hot.findViewWithTag(1).performClick();
		Intent topic = shadowOf(main).getNextStartedActivity();
		StartTest.assertOpens(TopicActivity.class, topic);
		assertEquals("你最喜欢哪一期节目？", ((NewsEntity) topic.getSerializableExtra("news")).getInfoIndex().getTitle());
		shadowOf(list).performItemClick(0);
		StartTest.assertOpens(VoteActivity.class, shadowOf(main).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		StartTest.assertOpens(TopicActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pullingUpAddsOlderItemsAndPullingDownNewerOnes() throws Exception {
		MainActivity main = home();
		ListView list = main.findViewById(R.id.listview);
		View pullView = main.findViewById(R.id.mListView_pull_refresh_view);
		waitFor(() -> list.getAdapter() != null);
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pullView, -400);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("往期2", title(list, 10));
		assertEquals("往期1", title(list, 11));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		// The server gets a newer item.
		seed.getAsJsonArray("Items").add(item("新节目", "2015-04-05 08:00:00"));
		int port = server.getPort();
		server.stop();
		server = WebApiStandIn.start(port, seed.toString());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pullView, 400);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("新节目", title(list, 0));
		assertEquals("节目时长是否合适", title(list, 1));
		assertEquals("往期1", title(list, 12));
	}

	@Test
	public void offlineShowsTheCachedLists() {
		home();
		NewsListManage cache = NewsListManage.getManage(AppApplication.getApp().getSQLHelper());
		waitFor(() -> cache.getNewsList("hot") != null && cache.getNewsList("ontv") != null);
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = start(MainActivity.class, null);
		ViewPager hot = offline.findViewById(R.id.adv_pager);
		ListView list = offline.findViewById(R.id.listview);
		waitFor(() -> hot.getAdapter() != null && list.getAdapter() != null);
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("节目时长是否合适", title(list, 0));
		pull(offline.findViewById(R.id.mListView_pull_refresh_view), 400);
		assertEquals("网络连接失败，请确认网络连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void backTwiceWithinTwoSecondsQuits() {
		MainActivity main = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// The app reads the real clock, not Robolectric's.
		long first = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - first > 2100);
		main.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void serverErrorShowsDialog() throws Exception {
		int port = server.getPort();
		server.stop();
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.start();
		try {
			home();
			waitFor(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
			for (Object dialog : ShadowAlertDialog.getShownDialogs())
				assertEquals("服务器出错", shadowOf((AlertDialog) dialog).getMessage());
		} finally {
			failing.stop(0);
		}
	}
}
