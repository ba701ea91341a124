/*
 * Checks the four cache managers (news lists, topics, votes, user talks) over the app's SQLHelper.
 * First an empty cache must answer null, or an empty list for a topic's talks. Then data fetched
 * from the local server is saved and read back. Then the DAOs overwrite the CONTENT column
 * directly, to check that a null or unparsable row answers a blank object or list instead of null.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevan.bean.NewsEntity;
import com.taltevan.bean.TopicEntity;
import com.taltevan.bean.UserTalkEntity;
import com.taltevan.bean.VoteEntity;
import com.taltevan.dao.NewsListDao;
import com.taltevan.dao.TopicDao;
import com.taltevan.dao.UserTalkDao;
import com.taltevan.dao.VoteDao;
import com.taltevan.db.SQLHelper;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.manage.NewsListManage;
import com.taltevan.manage.TopicManage;
import com.taltevan.manage.UserTalkManage;
import com.taltevan.manage.VoteManage;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** The cache rules the screens don't reach: what missing and unreadable rows answer. */
public class CacheTest extends AppTestBase {
	/**
	 * These ids must exist in the seed data; TALK1 and TALK2 are the two talks under TOPIC.
	 */
	static final String TOPIC = "10000000-0000-0000-0000-000000000001", VOTE = "20000000-0000-0000-0000-000000000001",
			TALK1 = "c0000000-0000-0000-0000-000000000001", TALK2 = "c0000000-0000-0000-0000-000000000002";

	static <T> T get(String url, Type type) {
		// Sends a synchronous GET and lets Gson parse the body into whatever type the caller
		// names, so T follows the call site.
		return new Gson().fromJson(HttpRequestUtil.sendGetRequest(url, null, null).strReturns, type);
	}

	@Test
	public void missingRowsAnswerNullAndUnreadableRowsBlank() {
		AppApplication app = AppApplication.getApp();
		NewsListManage news = NewsListManage.getManage(app.getSQLHelper());
		TopicManage topics = TopicManage.getManage(app.getSQLHelper());
		VoteManage votes = VoteManage.getManage(app.getSQLHelper());
		UserTalkManage talks = UserTalkManage.getManage(app.getSQLHelper());
		assertNull(news.getNewsList("info"));
		assertNull(topics.getTopic(TOPIC));
		assertNull(votes.getVote(VOTE));
		assertNull(talks.getUserTalk(TALK1));
		assertEquals(0, talks.getUserTalkList(TOPIC).size());

		NetDataHelper net = NetDataHelper.getInstance();
		// The anonymous TypeToken subclass keeps List<NewsEntity> at runtime, which a plain class
		// literal cannot express.
		news.saveNewsList(get(net.getURLforLatestColumnInfo(), new TypeToken<List<NewsEntity>>() {
		}.getType()), "info");
		topics.saveTopic(get(net.getURLforTopic(TOPIC), TopicEntity.class));
		votes.saveVote(get(net.getURLforVote(VOTE), VoteEntity.class));
		List<UserTalkEntity> comments = get(net.getURLforGetUserTalk(TOPIC, "", 10), new TypeToken<List<UserTalkEntity>>() {
		}.getType());
		comments.forEach(talks::saveTopicTalk);
		// The saves are not read back at once; polling until all four answer covers writes that
		// finish later.
		waitFor(() -> news.getNewsList("info") != null && topics.getTopic(TOPIC) != null && votes.getVote(VOTE) != null
				&& talks.getUserTalkList(TOPIC).size() == 2);
		assertEquals("你最喜欢哪一期节目？", topics.getTopic(TOPIC).getInfoBase().getTitle());
		assertEquals("同意", talks.getUserTalk(TALK2).getComment());

		// rows whose content is gone or unreadable answer blank, not null
		ContentValues gone = new ContentValues(), junk = new ContentValues();
		// One row's content is set to NULL and another's to text that is no JSON object, so both
		// failure paths are covered.
		gone.putNull(SQLHelper.CONTENT);
		junk.put(SQLHelper.CONTENT, "no object");
		// updateCache writes the values into every row whose infoid matches the given id.
		new NewsListDao(app).updateCache(gone, "infoid= ?", new String[] { "info" });
		new TopicDao(app).updateCache(junk, "infoid= ?", new String[] { TOPIC });
		new VoteDao(app).updateCache(gone, "infoid= ?", new String[] { VOTE });
		new UserTalkDao(app).updateCache(junk, "infoid= ?", new String[] { TALK1 });
		// An unreadable news list answers an empty list, while an unreadable topic or vote answers
		// an object whose InfoBase is null.
		assertEquals(0, news.getNewsList("info").size());
		assertNull(topics.getTopic(TOPIC).getInfoBase());
		assertNull(votes.getVote(VOTE).getInfoBase());
		assertEquals("", talks.getUserTalk(TALK1).getComment());
		// a list keeps an entry for each row, blank for the unreadable one
		assertEquals(Set.of("", TALK2), talks.getUserTalkList(TOPIC).stream().map(UserTalkEntity::getTopicTalkID)
				.collect(Collectors.toSet()));
	}
}
