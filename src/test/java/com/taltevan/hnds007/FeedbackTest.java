/*
 * Tests the feedback screen. The seed gains 20 older notes, so that with the two seeded messages
 * there are 22 in all and one page of 20 leaves two older ones out. The tests cover the first
 * load, sending a note, pulling down for older notes and up for newer ones until none remain, and
 * the dialogs for a server error and for no network. pullAndKeepSizeUntilAnswered holds the
 * server's monitor during a pull, so the test can check the list before the answer lands.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltevan.bean.FeedbackEntity;
import com.taltevan.hnds007.ui.FeedbackActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class FeedbackTest extends AppTestBase {
	/**
	 * The AppUserID given to the added notes and to the note sent from elsewhere.
	 */
	static final String UID = "a0000000-0000-0000-0000-000000000001";

	/** The seeded user also sent 20 older notes, 旧意见1 (oldest) to 旧意见20. */
	@Override
	protected String seed() throws Exception {
		JsonObject seed = JsonParser.parseString(super.seed()).getAsJsonObject();
		// Note i gets day i of one month as its CreateTime, so number order equals time order,
		// 旧意见1 being the oldest.
		for (int i = 1; i <= 20; i++) {
			JsonObject b = new JsonObject();
			b.addProperty("FeedbackID", "old" + i);
			b.addProperty("AppUserID", UID);
			b.addProperty("Content", "旧意见" + i);
			b.addProperty("CreateTime", String.format("2015-03-%02d 08:00:00", i));
			seed.getAsJsonArray("Feedback").add(b);
		}
		return seed.toString();
	}

	static String content(ListView list, int position) {
		return ((FeedbackEntity) list.getAdapter().getItem(position)).getContent();
	}

	static String rowText(ListView list, int position, int textId) {
		// Builds a fresh row view with no view to reuse, so the text comes from the adapter's
		// current item.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	@Test
	public void feedbackFromDrawerShowsOldestFirstAndAddsWhatIsSentAtTheEnd() {
		logIn();
		MainActivity main = home();
		main.findViewById(R.id.feedback_btn).performClick();
		FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(main));
		ListView list = feedback.findViewById(R.id.item_feedback_list);
		waitFor(() -> list.getAdapter() != null);
		// The first page holds 20 of the 22 notes, the newest ones: it starts at 旧意见3, and the two
		// seeded messages sit at 18 and 19.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("旧意见3", content(list, 0));
		assertEquals("希望增加回看功能", rowText(list, 18, R.id.feedbacklist_text_me));
		assertEquals("感谢建议，我们会考虑。", rowText(list, 19, R.id.feedbacklist_text_other));

		EditText box = feedback.findViewById(R.id.feedback_mypoint_edit);
		box.setText("希望能看直播");
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		// The sent note is appended at position 20, after the newest one.
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals("希望能看直播", rowText(list, 20, R.id.feedbacklist_text_me));
		assertEquals("", box.getText().toString());
		assertEquals("成功发表反馈", ShadowToast.getTextOfLatestToast());
	}

	/** Pulls; the stand-in answers once the main thread is idle, and the list shown keeps its size until the
	 * answer reaches the main thread. */
	static void pullAndKeepSizeUntilAnswered(ListView list, PullToRefreshView pulls, int dy) throws Exception {
		int count = list.getAdapter().getCount();
		// While the test holds the server's monitor, the pull's request cannot be answered, so the
		// pull and its main-thread work finish first.
		synchronized (server) {
			pull(pulls, dy);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Then it waits up to 10 s for the looper to get work, which is the answer arriving, and
		// checks that the list has not grown before that.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void pullDownAddsOlderFirstAndPullUpNewerLastUntilNoMore() throws Exception {
		logIn();
		FeedbackActivity feedback = start(FeedbackActivity.class, null);
		ListView list = feedback.findViewById(R.id.item_feedback_list);
		PullToRefreshView pulls = feedback.findViewById(R.id.mListView_pull_refresh_view);
		waitFor(() -> list.getAdapter() != null);
		// A pull down (dy 300) puts the two notes left out by the first page at the front: 20
		// becomes 22.
		pullAndKeepSizeUntilAnswered(list, pulls, 300);
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals("旧意见1", content(list, 0));
		assertEquals("旧意见2", content(list, 1));
		assertEquals("旧意见3", content(list, 2));
		// A second pull down finds nothing older and shows the toast instead.
		pull(pulls, 300);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("没有更多的信息", ShadowToast.getTextOfLatestToast());

		// the user sent a note from elsewhere meanwhile
		HttpRequestUtil.sendPostRequest(NetDataHelper.getInstance().getURLforFeedback(),
				Map.of("AppUserID", UID, "Content", "另一台手机发的", "Contact", ""), null);
		// A pull up (dy -300) appends the newer note at the end: 22 becomes 23.
		pullAndKeepSizeUntilAnswered(list, pulls, -300);
		waitFor(() -> list.getAdapter().getCount() == 23);
		assertEquals("另一台手机发的", content(list, 22));
		// A second pull up finds nothing newer and leaves the count at 23.
		pull(pulls, -300);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("没有更多的信息", ShadowToast.getTextOfLatestToast());
		assertEquals(23, list.getAdapter().getCount());
	}

	@Test
	public void serverErrorAndNoNetworkShowTheirDialogs() throws Exception {
		logIn();
		// notes the server cannot sort make it answer 400
		String bad = "{\"AppUserID\": \"" + UID + "\", \"CreateTime\": \"不是时间\"}";
		// The server is restarted with only these two notes, whose CreateTime is not a time.
		serve("{\"Feedback\": [" + bad + ", " + bad + "]}");
		FeedbackActivity feedback = start(FeedbackActivity.class, null);
		// The failed fetch shows the error dialog, and the list never gets an adapter.
		waitFor(() -> dialog() != null);
		assertEquals("获取信息失败", shadowOf(dialog()).getTitle());
		assertEquals("服务器出错", shadowOf(dialog()).getMessage());
		assertNull(((ListView) feedback.findViewById(R.id.item_feedback_list)).getAdapter());
		// a note is still sent
		EditText box = feedback.findViewById(R.id.feedback_mypoint_edit);
		box.setText("列表没出来");
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		waitFor(() -> "成功发表反馈".equals(ShadowToast.getTextOfLatestToast()));

		// With the network off, the error dialog is shown at once, with no waiting, and the unsent
		// text stays in the box.
		setNetwork(null);
		box.setText("希望能看直播");
		feedback.findViewById(R.id.feedback_submit_button).performClick();
		assertEquals("网络错误", shadowOf(dialog()).getTitle());
		assertEquals("希望能看直播", box.getText().toString());
	}
}
