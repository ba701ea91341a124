/*
 * Robolectric tests of the all-information list screen, run against data that holds exactly the
 * three titles in ALL. They check the newest-first order, the row head and tip colour, the cache
 * stored under "info", which screen and request code a row tap opens, and the result sent home
 * after a login. They also check how pulls down and up merge newer and older items, both offline
 * and online.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.hnds007.ui.AllInfoActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.TopicActivity;
import com.taltevan.hnds007.ui.VoteActivity;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.manage.NewsListManage;
import com.taltevan.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class AllInfoTest extends AppTestBase {
	/**
	 * ALL is the expected list order, newest first, with the titles joined by commas.
	 */
	static final String VOTE2 = "节目时长是否合适", VOTE1 = "本周最佳嘉宾", TOPIC1 = "你最喜欢哪一期节目？",
			ALL = VOTE2 + "," + VOTE1 + "," + TOPIC1;

	static String titles(List<NewsEntity> l) {
		// Null stays null, so a missing cache entry differs from any expected string.
		return l == null ? null : l.stream().map(n -> n.getInfoIndex().getTitle()).collect(Collectors.joining(","));
	}

	static String titles(ListView list) {
		return titles(IntStream.range(0, list.getAdapter().getCount())
				.mapToObj(i -> (NewsEntity) list.getAdapter().getItem(i)).toList());
	}

	static String cached() {
		// Reads what the screen stored in the local database under the list key "info".
		return titles(NewsListManage.getManage(AppApplication.getApp().getSQLHelper()).getNewsList("info"));
	}

	@Test
	public void allInfoListsNewestFirstOpensItemsAndBackRefreshesUser() {
		MainActivity main = home();
		// The intent that main started for the list is reused both to start the list screen and
		// later to hand that screen's result back to main.
		Intent opened = tapForResult(main, R.id.button_GO, 6);
		AllInfoActivity all = start(AllInfoActivity.class, opened);
		ListView list = all.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(ALL, titles(list));
		// each row heads with its item's show time
		View row = list.getAdapter().getView(0, null, list);
		String showTime = ((NewsEntity) list.getAdapter().getItem(0)).getInfoIndex().getShowTime();
		assertTrue(showTime.startsWith("2015年04月04日"));
		assertEquals(showTime, ((TextView) row.findViewById(R.id.info_news_head_title)).getText().toString());
		// the tip takes its title type's colour, whatever the other rows' types
		View other = list.getAdapter().getView(1, null, list);
		assertNotEquals(((GradientDrawable) row.findViewById(R.id.info_news_title_tip).getBackground()).getColor().getDefaultColor(),
				((GradientDrawable) other.findViewById(R.id.info_news_title_tip).getBackground()).getColor().getDefaultColor());
		// The cache write can finish after the list shows, so it is polled for.
		waitFor(() -> ALL.equals(cached()));

		// Each entry is a row to tap, the screen it must open and the request code: row 1 is a
		// vote and row 2 a topic.
		Object[][] taps = { { 1, VoteActivity.class, 4 }, { 2, TopicActivity.class, 3 } };
		for (Object[] tap : taps) {
			shadowOf(list).performItemClick((Integer) tap[0]);
			IntentForResult item = shadowOf(all).getNextStartedActivityForResult();
			assertOpens((Class<?>) tap[1], item.intent);
			assertEquals(tap[2], item.requestCode);
			// The tapped item itself travels as the "news" extra.
			assertEquals(list.getAdapter().getItem((Integer) tap[0]), item.intent.getSerializableExtra("news"));
		}

		// a login made in the opened screens shows at home once the list is left
		logIn();
		all.onBackPressed();
		assertTrue(all.isFinishing());
		assertEquals(MainActivity.LOGINRESULT, shadowOf(all).getResultCode());
		// Robolectric does not pass results between activities by itself, so main is given the
		// list screen's result explicitly.
		shadowOf(main).receiveResult(opened, shadowOf(all).getResultCode(), null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.exitlogin_botton).getVisibility());
	}

	@Test
	public void offlineShowsCacheThenPullsAddNewerFirstAndOlderLast() throws Exception {
		// an earlier visit left only the middle item in the cache
		List<NewsEntity> middle = new Gson().fromJson(HttpRequestUtil.sendGetRequest(
				NetDataHelper.getInstance().getURLforColumnInfo("2015-04-04 18:15:00", 0, 1), null, null).strReturns,
				new TypeToken<List<NewsEntity>>() {
				}.getType());
		NewsListManage.getManage(AppApplication.getApp().getSQLHelper()).saveNewsList(middle, "info");
		waitFor(() -> VOTE1.equals(cached()));

		// setNetwork returns the previous network info, which is restored later.
		NetworkInfo online = setNetwork(null);
		AllInfoActivity all = start(AllInfoActivity.class, null);
		ListView list = all.findViewById(R.id.mListView);
		PullToRefreshView pulls = all.findViewById(R.id.mListView_pull_refresh_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(VOTE1, titles(list));
		// A positive distance pulls down for newer items and a negative one pulls up for older
		// ones.
		pull(pulls, 300);
		assertEquals("网络错误", shadowOf(dialog()).getTitle());

		setNetwork(online);
		pull(pulls, 300);
		// the answer reaches the list only on the UI thread, with the list's notification
		Thread.sleep(500);
		// The count must still be 1 half a second later, because the new row arrives only once the
		// main looper runs.
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(VOTE2 + "," + VOTE1, titles(list));
		pull(pulls, -300);
		// The up pull appends the older TOPIC1 at the end.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(ALL, titles(list));
		// after both pulls each row heads with its own item's date
		for (int i = 0; i < 3; i++)
			assertEquals(((NewsEntity) list.getAdapter().getItem(i)).getInfoIndex().getShowTime(),
					text(list.getAdapter().getView(i, null, list), R.id.info_news_head_title));
		waitFor(() -> ALL.equals(cached()));

		// nothing older: a notice shows after 1 s
		View notice = all.findViewById(R.id.notify_view);
		pull(pulls, -300);
		waitFor(() -> {
			// The notice is delayed, so the paused main looper is advanced 100 ms on each check
			// until it appears.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return notice.getVisibility() == View.VISIBLE;
		});
		assertEquals("暂无新内容，已为您显示最近10条",
				((TextView) all.findViewById(R.id.notify_view_text)).getText().toString());
		// Nothing is added when no older items exist.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void offlineWithoutCacheThenAPullOnlineShowsTheList() {
		NetworkInfo online = setNetwork(null);
		AllInfoActivity all = start(AllInfoActivity.class, null);
		ListView list = all.findViewById(R.id.mListView);
		setNetwork(online);
		pull(all.findViewById(R.id.mListView_pull_refresh_view), 300);
		// Offline with an empty cache the list has no adapter until the first online pull answers.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(ALL, titles(list));
		waitFor(() -> ALL.equals(cached()));
	}
}
