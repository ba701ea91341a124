/*
 * Exercises TopicActivity against the seeded server, covering content, comment paging, posting
 * with and without login, likes, the result returned on back, the offline cache and the video
 * player. The helpers are static because VoteTest reuses open, tapAtHome, logInFromPrompt and
 * assertNoThreadDies. seed() adds ten older comments to the topic so that paging has a second
 * page. serveClip registers the clip and a create listener with ShadowMediaPlayer, and the After
 * method clears that listener. Most checks poll with waitFor rather than asserting at once, since
 * loads finish asynchronously.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.hnds007.ui.LoginActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.TopicActivity;
import com.taltevan.manage.TopicManage;
import com.taltevan.manage.UserTalkManage;
import com.taltevan.view.MyMediaPlayerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The topic page: content, comments and their paging, likes, login on comment, back, cache, video. */
public class TopicTest extends AppTestBase {
	/**
	 * seed() and cachedComments both key on this topic id.
	 */
	static final String TOPIC = "10000000-0000-0000-0000-000000000001";
	/**
	 * Holds the latest MediaPlayer the app created, handed over by serveClip's listener in the
	 * video test.
	 */
	private MediaPlayer player;

	/** The seed plus 10 older comments on the topic, so its first page of 10 has 2 more behind it. */
	@Override
	protected String seed() throws Exception {
		JsonObject seed = JsonParser.parseString(super.seed()).getAsJsonObject();
		// Comment old1 is dated 2015-03-11 and old10 is dated 2015-03-20, all older than the
		// topic's two seeded comments. Newest first and ten at a time, the first page is the two
		// seeded comments plus old10 down to old3, which leaves old2 and old1 for the second page.
		for (int i = 1; i <= 10; i++)
			seed.getAsJsonArray("Comments").add(JsonParser.parseString("{\"UserTalkID\": \"old" + i + "\", \"InfoID\": \""
					+ TOPIC + "\", \"AppUserID\": \"a0000000-0000-0000-0000-000000000002\", \"Comment\": \"旧评论" + i
					+ "\", \"CommentTime\": \"2015-03-" + (10 + i) + " 08:00:00\"}"));
		return seed.toString();
	}

	@After
	public void clearMedia() {
		// The create listener is static, so clearing it keeps a later test's players away from
		// this test's consumer.
		ShadowMediaPlayer.setCreateListener(null);
	}

	/** A news entry as the lists hand it over, opened as they open it. */
	static Intent open(Class<? extends Activity> page, String infoId, int type) {
		// Only the id and type are set, and InfoStat is empty. These tests pass type 1 with
		// TopicActivity and type 2 with VoteActivity.
		NewsEntity news = new Gson().fromJson("{\"InfoIndex\": {\"InfoID\": \"" + infoId + "\", \"InfoType\": " + type
				+ "}, \"InfoStat\": {}}", NewsEntity.class);
		return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("news", news);
	}

	/** How many comments of the topic are cached, or -1 if the topic itself is not. */
	static int cachedComments() {
		// -1 keeps "topic not cached" apart from a cached topic with zero comments; the tests wait
		// for exact counts such as 10 or 11.
		return TopicManage.getManage(AppApplication.getApp().getSQLHelper()).getTopic(TOPIC) == null ? -1
				: UserTalkManage.getManage(AppApplication.getApp().getSQLHelper()).getUserTalkList(TOPIC).size();
	}

	/** Launches the app, taps the item at the position in the home list and returns the intent it starts. */
	static Intent tapAtHome(int position, int requestCode) {
		MainActivity main = home();
		ListView list = main.findViewById(R.id.listview);
		// A tap before the adapter exists would hit nothing, so the helper waits for the list to
		// be filled.
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).performItemClick(position);
		// The request code shows which page the app chose: 3 for a topic and 4 for a vote in these
		// tests.
		assertEquals(requestCode, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		return nextStarted(main);
	}

	/** Answers the page's login prompt by going to the login screen, logging in there and coming back. */
	static void logInFromPrompt(Activity page, int requestCode, String account, String password) {
		AlertDialog prompt = dialog();
		assertEquals("请登录...", shadowOf(prompt).getTitle());
		// Going to the login screen is the prompt's negative button.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The login page may be queued only after the click's work runs, so the helper waits for
		// it. The request code is 13 for a comment and 14 for a vote in these tests.
		waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		assertEquals(requestCode, shadowOf(page).peekNextStartedActivityForResult().requestCode);
		Intent intent = nextStarted(page);
		LoginActivity login = start(LoginActivity.class, intent);
		((TextView) login.findViewById(R.id.username_edit)).setText(account);
		((TextView) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login_botton).performClick();
		waitFor(login::isFinishing);
		// Hands the login page's result back to the page as the platform would; the tests then
		// expect the held comment or vote to be sent.
		shadowOf(page).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/**
	 * The stand-in's clip as the media player finds it: 02:05 long, 640 x 360, prepared after the delay; each new
	 * player is handed on, and a call in a state that a device refuses fails as on the device.
	 */
	static void serveClip(int preparationDelay, Consumer<MediaPlayer> created) {
		// ShadowMediaPlayer looks media up by data source, so this URL must match the one the app
		// sets. 125000 ms is 2:05, which prepared() checks as "/02:05".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "video/clip.mp4"),
				new ShadowMediaPlayer.MediaInfo(125000, preparationDelay));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			created.accept(player);
			// Without EMULATE, Robolectric's default handling of wrong-state calls differs from a
			// device.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			// MediaInfo carries no picture size, so the shadow's fields are set by reflection; the
			// video test later zeroes them the same way.
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
	}

	@Test
	public void topicFromHomeShowsItTakesACommentAndALikeAndIsCachedOnBack() {
		// Home item 3 opens this topic with request code 3.
		TopicActivity topic = start(TopicActivity.class, tapAtHome(3, 3));
		LinearLayout comments = topic.findViewById(R.id.item_topic_comment_view);
		waitFor(() -> comments.getChildCount() == 10);
		assertEquals("你最喜欢哪一期节目？", text(topic, R.id.topic_text_title));
		// The count reads 2 although 12 comments exist, because seed() adds comments without
		// raising the item's CommentCount stat.
		assertEquals("2", text(topic, R.id.text_comment_count));
		// The topic body loads in a WebView from the seeded page; this topic has no video, so the
		// player stays hidden and the image shows.
		assertEquals(server.getBaseUrl() + "pages/topic1.html",
				shadowOf((WebView) topic.findViewById(R.id.item_topic_complextopic)).getLastLoadedUrl());
		assertEquals(View.GONE, topic.findViewById(R.id.item_topic_web_video).getVisibility());
		assertEquals(View.VISIBLE, topic.findViewById(R.id.item_topic_image).getVisibility());
		assertEquals("同意", text(comments.getChildAt(0), R.id.remark_content));
		assertEquals("小红", text(comments.getChildAt(1), R.id.nick_name));
		assertEquals("第一期最好看", text(comments.getChildAt(1), R.id.remark_content));

		// Login happens only after the page has loaded, so the submit must read the login as it
		// stands at the tap.
		logIn();
		TextView edit = topic.findViewById(R.id.item_topic_mypoint_edit);
		edit.setText("很好看");
		topic.findViewById(R.id.item_topic_submit_button).performClick();
		// The new comment goes on top (11 rows) with the logged-in user's nickname, and the edit
		// box is cleared.
		waitFor(() -> comments.getChildCount() == 11);
		assertEquals("成功发表评论", ShadowToast.getTextOfLatestToast());
		assertEquals("很好看", text(comments.getChildAt(0), R.id.remark_content));
		assertEquals("小明", text(comments.getChildAt(0), R.id.nick_name));
		assertEquals("", edit.getText().toString());

		// After the insert, row 2 holds the second seeded comment. One like from this user raises
		// its count by one, to 2.
		comments.getChildAt(2).findViewById(R.id.item_topic_comment_like_layout).performClick();
		waitFor(() -> text(comments.getChildAt(2), R.id.support_count).equals("2"));

		topic.onBackPressed();
		assertTrue(topic.isFinishing());
		// Back gives result code 30. The returned stats hold 41 reads and 2 comments; the comment
		// posted above is not counted.
		assertEquals(30, shadowOf(topic).getResultCode());
		NewsEntity back = (NewsEntity) shadowOf(topic).getResultIntent().getSerializableExtra("NewsEntity");
		assertEquals(TOPIC, back.getInfoIndex().getInfoID());
		assertEquals(41, (int) back.getInfoStat().getReadCount());
		assertEquals(2, (int) back.getInfoStat().getCommentCount());
		// The cache is written after back, so the test waits until all 11 comments, the new one
		// included, are stored.
		waitFor(() -> cachedComments() == 11);
	}

	@Test
	public void loggedOutCommentOpensLoginAndIsSentOnceItAnswers() {
		// The page is opened directly with no user logged in.
		TopicActivity topic = start(TopicActivity.class, open(TopicActivity.class, TOPIC, 1));
		LinearLayout comments = topic.findViewById(R.id.item_topic_comment_view);
		waitFor(() -> comments.getChildCount() == 10);
		((TextView) topic.findViewById(R.id.item_topic_mypoint_edit)).setText("登录后评论");
		topic.findViewById(R.id.item_topic_submit_button).performClick();
		// The page keeps the typed text through login, and it is sent without another tap.
		logInFromPrompt(topic, 13, USER, PASSWORD);
		waitFor(() -> comments.getChildCount() == 11);
		assertEquals("登录后评论", text(comments.getChildAt(0), R.id.remark_content));
		assertEquals("小明", text(comments.getChildAt(0), R.id.nick_name));
	}

	@Test
	public void pullingUpLoadsTheNextTenCommentsUntilNoneAreLeft() {
		TopicActivity topic = start(TopicActivity.class, open(TopicActivity.class, TOPIC, 1));
		LinearLayout comments = topic.findViewById(R.id.item_topic_comment_view);
		waitFor(() -> comments.getChildCount() == 10);
		// Row 9 is old3; old2 and old1 remain for the next page.
		assertEquals("旧评论3", text(comments.getChildAt(9), R.id.remark_content));
		// A 400-pixel upward drag asks for more, and the next page holds the two comments older
		// than the last one shown.
		pull(topic.findViewById(R.id.mListView_pull_refresh_view), -400);
		waitFor(() -> comments.getChildCount() == 12);
		assertEquals("旧评论2", text(comments.getChildAt(10), R.id.remark_content));
		assertEquals("旧评论1", text(comments.getChildAt(11), R.id.remark_content));
		pull(topic.findViewById(R.id.mListView_pull_refresh_view), -400);
		// The second pull finds nothing older, so the app only toasts and adds no rows.
		waitFor(() -> "没有更多的评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, comments.getChildCount());
	}

	@Test
	public void offlineShowsTheCachedTopicAndComments() {
		// An online visit followed by back fills the cache that the offline visit reads.
		TopicActivity online = start(TopicActivity.class, open(TopicActivity.class, TOPIC, 1));
		waitFor(() -> ((LinearLayout) online.findViewById(R.id.item_topic_comment_view)).getChildCount() == 10);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			shown.add(text(((LinearLayout) online.findViewById(R.id.item_topic_comment_view)).getChildAt(i), R.id.remark_content));
		online.onBackPressed();
		waitFor(() -> cachedComments() == 10);
		server.stop();
		// Cutting both the server and the network forces the page onto the cache.
		setNetwork(null);
		TopicActivity topic = start(TopicActivity.class,
				open(TopicActivity.class, TOPIC, 1).putExtra("info", "ShakeActivity"));
		LinearLayout comments = topic.findViewById(R.id.item_topic_comment_view);
		waitFor(() -> comments.getChildCount() == 10);
		assertEquals("你最喜欢哪一期节目？", text(topic, R.id.topic_text_title));
		// in the order shown online, newest first
		for (int i = 0; i < 10; i++)
			assertEquals(shown.get(i), text(comments.getChildAt(i), R.id.remark_content));
		((TextView) topic.findViewById(R.id.item_topic_mypoint_edit)).setText("离线评论");
		topic.findViewById(R.id.item_topic_submit_button).performClick();
		// Commenting offline shows a network error dialog instead of sending.
		assertEquals("网络连接失败，请确认网络连接", shadowOf(dialog()).getMessage());
		topic.onBackPressed();
		// Back still returns result code 30 when the page was opened with this info extra.
		assertEquals(30, shadowOf(topic).getResultCode());
	}

	@Test
	public void aTopicTheServerDoesNotKnowShowsAnErrorAndCloses() {
		// The server has no such topic; the page shows an error dialog, and OK closes the page.
		TopicActivity topic = start(TopicActivity.class, open(TopicActivity.class, "no-such-topic", 1));
		waitFor(() -> dialog() != null);
		assertEquals("获取话题信息失败", shadowOf(dialog()).getTitle());
		assertEquals("服务器出错", shadowOf(dialog()).getMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(topic::isFinishing);
	}

	/** Runs the steps and waits half a second; no thread of the app may die of an exception meanwhile. */
	static void assertNoThreadDies(Runnable steps) throws InterruptedException {
		// Records every exception that kills a thread while the steps run. The previous default
		// handler comes back even if a step throws.
		List<Throwable> died = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			steps.run();
			// Half a second lets background work started by the steps either fail or finish before
			// the check.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// Comparing against "[]" puts any caught exceptions into the failure message.
		assertEquals("[]", died.toString());
	}

	@Test
	public void withNoAnswerForTheTopicPullingUpOrCommentingDoesNothing() throws Exception {
		logIn();
		// The server stops before the page opens, so no topic ever arrives; pulling and commenting
		// must cope with that.
		server.stop();
		TopicActivity topic = start(TopicActivity.class, open(TopicActivity.class, TOPIC, 1));
		assertNoThreadDies(() -> {
			pull(topic.findViewById(R.id.mListView_pull_refresh_view), -400);
			((TextView) topic.findViewById(R.id.item_topic_mypoint_edit)).setText("没有话题也评论");
			topic.findViewById(R.id.item_topic_submit_button).performClick();
		});
	}

	@Test
	public void videoTopicPlaysPausesAndLeavesFullScreenOnBackFirst() {
		// Preparation takes 1000 ms of looper time, which leaves room to tap play mid-load.
		serveClip(1000, player -> this.player = player);
		// Home item 1 is the video topic.
		TopicActivity topic = start(TopicActivity.class, tapAtHome(1, 3));
		MyMediaPlayerView video = topic.findViewById(R.id.item_topic_web_video);
		CheckBox play = video.findViewById(R.id.playCheckBox);
		// play tapped while the clip still loads: nothing starts yet
		waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARING);
		play.performClick();
		assertFalse(play.isChecked());
		prepared(video);
		assertEquals("节目花絮", text(topic, R.id.topic_text_title));
		// The icon shows while paused and hides while playing.
		assertEquals(View.VISIBLE, video.findViewById(R.id.imageViewIcon).getVisibility());

		play.performClick();
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, video.findViewById(R.id.imageViewIcon).getVisibility());
		play.performClick();
		assertFalse(player.isPlaying());

		CheckBox full = video.findViewById(R.id.fullScreenCheckBox);
		// Full screen hides the title bar and the main content. The first back only leaves full
		// screen and restores both.
		full.performClick();
		assertEquals(View.GONE, topic.findViewById(R.id.item_topic_title_bar).getVisibility());
		assertEquals(View.GONE, topic.findViewById(R.id.item_topic_maincontent).getVisibility());
		topic.onBackPressed();
		assertFalse(topic.isFinishing());
		assertFalse(full.isChecked());
		assertEquals(View.VISIBLE, topic.findViewById(R.id.item_topic_title_bar).getVisibility());
		assertEquals(View.VISIBLE, topic.findViewById(R.id.item_topic_maincontent).getVisibility());

		// loaded again while it plays, then as sound alone (no picture size), then while the surface is gone
		play.performClick();
		// Each reload leaves play unchecked and needs prepared() again before a tap can play.
		topic.loadVideo();
		assertFalse(play.isChecked());
		prepared(video);
		play.performClick();
		assertTrue(player.isPlaying());
		// Zeroing the shadow's fields makes the next preparation report no picture size.
		ReflectionHelpers.setField(shadowOf(player), "videoWidth", 0);
		ReflectionHelpers.setField(shadowOf(player), "videoHeight", 0);
		topic.loadVideo();
		prepared(video);
		// The load runs between surface destruction and creation; readiness is checked only after
		// surfaceCreated passes a holder again.
		video.surfaceDestroyed(null);
		topic.loadVideo();
		video.surfaceCreated(((SurfaceView) video.findViewById(R.id.surfaceView)).getHolder());
		prepared(video);
		play.performClick();
		assertTrue(player.isPlaying());
		// a clip that cannot be opened: the view says so and prepares nothing
		ShadowMediaPlayer.addException(DataSource.toDataSource(server.getBaseUrl() + "video/clip.mp4"), new IOException());
		topic.loadVideo();
		assertEquals("获取视频信息失败", ShadowToast.getTextOfLatestToast());
		// IDLE is the player state before a data source is accepted.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
		// Outside full screen, back closes the page.
		topic.onBackPressed();
		assertTrue(topic.isFinishing());
	}

	/** Lets the clip's preparation time pass and waits until the view shows it ready. */
	private static void prepared(View video) {
		// One second of looper time covers the 1000 ms preparation delay set in serveClip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The loading tip hides once the view has handled the prepared event.
		waitFor(() -> video.findViewById(R.id.loadingtip).getVisibility() == View.GONE);
		assertEquals("/02:05", text(video, R.id.duration));
	}
}
