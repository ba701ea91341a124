/*
 * Exercises VoteActivity against the seeded server and reuses TopicTest's helpers to open pages,
 * tap home items and log in from the prompt. The choice, box and percent helpers reach row i of
 * the choice list. shown starts the page and waits for the choices, which arrive after start. BEST
 * has three choices and a limit of 2; on LENGTH, a second seeded account has already voted.
 */
package com.taltevan.hnds007;

import static com.taltevan.hnds007.TopicTest.logInFromPrompt;
import static com.taltevan.hnds007.TopicTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.hnds007.ui.VoteActivity;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.manage.UserTalkManage;
import com.taltevan.manage.VoteManage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The vote page: choices and their limit, results, voting (also through login), comments, back, cache. */
public class VoteTest extends AppTestBase {
	/**
	 * These ids also key the cached vote and its cached comments.
	 */
	static final String BEST = "20000000-0000-0000-0000-000000000001", LENGTH = "20000000-0000-0000-0000-000000000002";

	static View choice(VoteActivity vote, int i) {
		return ((LinearLayout) vote.findViewById(R.id.item_vote_select_content)).getChildAt(i);
	}

	static CheckBox box(VoteActivity vote, int i) {
		return choice(vote, i).findViewById(R.id.item_vote_choice_check);
	}

	static String percent(VoteActivity vote, int i) {
		return text(choice(vote, i), R.id.item_vote_choice_percent_text);
	}

	static VoteActivity shown(Intent intent) {
		VoteActivity vote = start(VoteActivity.class, intent);
		LinearLayout choices = vote.findViewById(R.id.item_vote_select_content);
		// Choices appear only after loading, so a count above zero means the vote is on screen.
		waitFor(() -> choices.getChildCount() > 0);
		return vote;
	}

	@Test
	public void voteFromHomeTakesTheChoicesAndShowsTheResult() {
		// Home item 2 opens this vote with request code 4.
		VoteActivity vote = shown(TopicTest.tapAtHome(2, 4));
		assertEquals("本周最佳嘉宾", text(vote, R.id.topic_text_title));
		// The page shows a limit of 2 and 3 voters, and percentages stay invisible until this user
		// has voted.
		assertEquals("2", text(vote, R.id.item_vote_label_max_choicenumber));
		assertEquals("3", text(vote, R.id.item_vote_votenumber));
		assertEquals(3, ((LinearLayout) vote.findViewById(R.id.item_vote_select_content)).getChildCount());
		assertEquals("嘉宾乙", text(choice(vote, 1), R.id.item_vote_choice_text));
		assertEquals(View.INVISIBLE, choice(vote, 0).findViewById(R.id.item_vote_choice_percent_text).getVisibility());

		logIn();
		box(vote, 0).performClick();
		box(vote, 2).performClick();
		vote.findViewById(R.id.item_vote_submit_button).performClick();
		// showedToast searches every toast shown, not only the latest one.
		waitFor(() -> ShadowToast.showedToast("成功提交投票"));
		// The votes go from 2, 1, 1 to 3, 1, 2, six in all. So 3/6 shows as 50.0%, 1/6 as 16.7%
		// and 2/6 as 33.3%, and the first bar reads 500.
		assertEquals("4", text(vote, R.id.item_vote_votenumber));
		assertEquals(3, ((LinearLayout) vote.findViewById(R.id.item_vote_select_content)).getChildCount());
		assertEquals("50.0%", percent(vote, 0));
		assertEquals("16.7%", percent(vote, 1));
		assertEquals("33.3%", percent(vote, 2));
		assertEquals(500, ((ProgressBar) choice(vote, 0).findViewById(R.id.item_vote_select_progressBar)).getProgress());
		// Once the user has voted, the submit button is gone.
		assertEquals(View.GONE, vote.findViewById(R.id.item_vote_submit_button).getVisibility());

		vote.onBackPressed();
		assertTrue(vote.isFinishing());
		// Back gives result code 40, with a read count of 1 from this single visit.
		assertEquals(40, shadowOf(vote).getResultCode());
		NewsEntity back = (NewsEntity) shadowOf(vote).getResultIntent().getSerializableExtra("NewsEntity");
		assertEquals(BEST, back.getInfoIndex().getInfoID());
		assertEquals(1, (int) back.getInfoStat().getReadCount());
		// cached with the old count when it loaded; back caches it again, from a thread of its own
		VoteManage votes = VoteManage.getManage(AppApplication.getApp().getSQLHelper());
		// Waiting for a count other than 3 skips the first cache write; the second write must hold
		// 4.
		waitFor(() -> votes.getVote(BEST) != null && votes.getVote(BEST).getPersonCount() != 3);
		assertEquals(4, (int) votes.getVote(BEST).getPersonCount());
	}

	@Test
	public void checkingPastTheMaximumIsUndoneAndNothingCheckedIsNotSent() {
		logIn();
		VoteActivity vote = shown(open(VoteActivity.class, BEST, 2));
		box(vote, 0).performClick();
		box(vote, 1).performClick();
		box(vote, 2).performClick();
		// A third check would exceed the limit of 2, so it is undone and a dialog names the limit.
		assertFalse(box(vote, 2).isChecked());
		assertEquals("选择项目最大个数为2", shadowOf(dialog()).getMessage());
		// Unchecking one choice frees a slot, so the third can now be checked.
		box(vote, 0).performClick();
		box(vote, 2).performClick();
		assertTrue(box(vote, 2).isChecked());
		// With every box unchecked, submitting is refused with a dialog.
		box(vote, 1).performClick();
		box(vote, 2).performClick();
		vote.findViewById(R.id.item_vote_submit_button).performClick();
		assertEquals("选择项目个数不能为0", shadowOf(dialog()).getMessage());
	}

	@Test
	public void loggedOutEachButtonOpensLoginThenItsJobIsDoneAndARepeatVoteIsRefused() {
		VoteActivity vote = shown(open(VoteActivity.class, LENGTH, 2));
		LinearLayout comments = vote.findViewById(R.id.item_vote_comment_view);
		// LENGTH has no comments, so the "no more comments" toast marks the end of loading.
		waitFor(() -> "没有更多的评论".equals(ShadowToast.getTextOfLatestToast()));
		// The choice is checked before any login and is still held when the vote is sent later.
		box(vote, 1).performClick();
		((TextView) vote.findViewById(R.id.item_topic_mypoint_edit)).setText("太短了");
		vote.findViewById(R.id.item_topic_submit_button).performClick();
		// The comment button prompts first, with code 13, and the held comment is sent after
		// login.
		logInFromPrompt(vote, 13, USER, PASSWORD);
		waitFor(() -> comments.getChildCount() == 1);
		assertEquals("太短了", text(comments.getChildAt(0), R.id.remark_content));
		// Reads the comments straight from the server, proving the post was stored and not only
		// shown.
		assertTrue(HttpRequestUtil.sendGetRequest(NetDataHelper.getInstance().getURLforGetUserTalk(LENGTH, "", 10),
				null, null).strReturns.contains("太短了"));
		assertEquals("请登录...", shadowOf(dialog()).getTitle());

		// After logout, the vote button prompts for login too, this time with code 14.
		NetDataHelper.getInstance().exitLogin();
		// Results are already visible here: choice 0 holds every vote.
		assertEquals("100.0%", percent(vote, 0));
		vote.findViewById(R.id.item_vote_submit_button).performClick();
		// The second user has voted here already.
		logInFromPrompt(vote, 14, "13900000002", "654321");
		// The refused vote leaves the count at 1 and the percentages unchanged, unchecks the box
		// and hides submit.
		waitFor(() -> ShadowToast.showedToast("该投票您已经参与过了，刚才投票无效"));
		assertEquals("1", text(vote, R.id.item_vote_votenumber));
		assertEquals("100.0%", percent(vote, 0));
		assertEquals("0.0%", percent(vote, 1));
		assertFalse(box(vote, 1).isChecked());
		assertEquals(View.GONE, vote.findViewById(R.id.item_vote_submit_button).getVisibility());
	}

	@Test
	public void aCommentGoesOnTopAndALikeShowsTheNewCount() {
		logIn();
		VoteActivity vote = shown(open(VoteActivity.class, LENGTH, 2));
		LinearLayout comments = vote.findViewById(R.id.item_vote_comment_view);
		waitFor(() -> "没有更多的评论".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) vote.findViewById(R.id.item_topic_mypoint_edit)).setText("刚刚好");
		vote.findViewById(R.id.item_topic_submit_button).performClick();
		// A new comment starts at 0 likes, and one like raises it to 1.
		waitFor(() -> comments.getChildCount() == 1);
		assertEquals("刚刚好", text(comments.getChildAt(0), R.id.remark_content));
		assertEquals("0", text(comments.getChildAt(0), R.id.support_count));
		comments.getChildAt(0).findViewById(R.id.item_topic_comment_like_layout).performClick();
		waitFor(() -> text(comments.getChildAt(0), R.id.support_count).equals("1"));
	}

	@Test
	public void offlineShowsTheCachedVoteAndItsComments() {
		logIn();
		// Posting online gives BEST one comment, which the offline page must later show from the
		// cache.
		VoteActivity online = shown(open(VoteActivity.class, BEST, 2));
		waitFor(() -> "没有更多的评论".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) online.findViewById(R.id.item_topic_mypoint_edit)).setText("都不错");
		online.findViewById(R.id.item_topic_submit_button).performClick();
		waitFor(() -> ((LinearLayout) online.findViewById(R.id.item_vote_comment_view)).getChildCount() == 1);
		online.onBackPressed();
		// Back caches both the vote and its comment, so the test waits for both before cutting the
		// network.
		waitFor(() -> VoteManage.getManage(AppApplication.getApp().getSQLHelper()).getVote(BEST) != null
				&& UserTalkManage.getManage(AppApplication.getApp().getSQLHelper()).getUserTalkList(BEST).size() == 1);
		server.stop();
		setNetwork(null);
		// Offline, the title and choice texts come from the cache.
		VoteActivity vote = shown(open(VoteActivity.class, BEST, 2).putExtra("info", "AllInfoActivity"));
		assertEquals("本周最佳嘉宾", text(vote, R.id.topic_text_title));
		assertEquals("嘉宾丙", text(choice(vote, 2), R.id.item_vote_choice_text));
		waitFor(() -> ((LinearLayout) vote.findViewById(R.id.item_vote_comment_view)).getChildCount() == 1);
		assertEquals("都不错", text(((LinearLayout) vote.findViewById(R.id.item_vote_comment_view)).getChildAt(0), R.id.remark_content));
		vote.findViewById(R.id.item_vote_submit_button).performClick();
		// Voting offline shows the network error instead of sending.
		assertEquals("网络连接失败，请确认网络连接", shadowOf(dialog()).getMessage());
		vote.onBackPressed();
		// Back here gives result code 10, not the 40 seen online.
		assertEquals(10, shadowOf(vote).getResultCode());
	}

	@Test
	public void aVoteTheServerDoesNotKnowShowsAnErrorAndCloses() {
		// The server has no such vote; the page shows an error dialog, and OK closes the page.
		VoteActivity vote = start(VoteActivity.class, open(VoteActivity.class, "no-such-vote", 2));
		waitFor(() -> dialog() != null);
		assertEquals("获取投票信息失败", shadowOf(dialog()).getTitle());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(vote::isFinishing);
	}

	@Test
	public void withNoAnswerForTheVotePullingUpOrCommentingDoesNothing() throws Exception {
		logIn();
		server.stop();
		// The server stops before the page opens, so no vote arrives; pulling and commenting must
		// not kill a thread.
		VoteActivity vote = start(VoteActivity.class, open(VoteActivity.class, BEST, 2));
		TopicTest.assertNoThreadDies(() -> {
			pull(vote.findViewById(R.id.mListView_pull_refresh_view), -400);
			((TextView) vote.findViewById(R.id.item_topic_mypoint_edit)).setText("没有投票也评论");
			vote.findViewById(R.id.item_topic_submit_button).performClick();
		});
	}
}
