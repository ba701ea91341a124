/*
 * Tests the wifi-only setting. The ConfigActivity check box stores the setting in Conf and warns
 * only when the user changes it. Conf.IsPhySicalStateSupportJob decides per job type from the
 * shadowed connectivity state and the setting. Upload, video loading and image fetching follow
 * that check at run time. connect fakes each network type's state on the ConnectivityManager
 * shadow, and restartConf forces Conf to reload its stored value.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevan.base.Conf;
import com.taltevan.hnds007.ui.AcountInfoEditActivity;
import com.taltevan.hnds007.ui.ConfigActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.TopicActivity;
import com.taltevan.httputil.NetDataHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Settings: the wifi-only box, Conf's network check that the setting steers, and the jobs that follow it. */
public class ConfigTest extends AppTestBase {

	@Test
	public void wifiOnlyBoxStoresTheSettingAndWarnsOnUserChangesOnly() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.topLeftIcon).performClick();
		main.findViewById(R.id.setting_btn).performClick();
		// The settings intent is taken once and reused to start the screen again after the reload.
		Intent settings = shadowOf(main).getNextStartedActivity();
		ConfigActivity config = start(ConfigActivity.class, settings);
		CheckBox wifi = config.findViewById(R.id.config_wifi);
		assertFalse(wifi.isChecked());
		// Opening the screen with the box off shows no dialog.
		assertEquals(0, ShadowAlertDialog.getShownDialogs().size());
		wifi.performClick();
		assertEquals("此功能需要重启应用才有效", shadowOf(dialog()).getTitle());
		// The click alone stored the setting, before any restart.
		assertTrue(Conf.getInstance(config).getIsOnlyWorkInWifi());

		// Reloading Conf and rebuilding the screen checks that the stored value survives and is
		// shown in the box.
		restartConf();
		config = start(ConfigActivity.class, settings);
		wifi = config.findViewById(R.id.config_wifi);
		assertTrue(wifi.isChecked());
		// The count is still 1: checking the box from the stored value on start shows no warning.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		wifi.performClick();
		assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
		// After another reload the second click's value reads back as false.
		restartConf();
		assertFalse(Conf.getInstance(config).getIsOnlyWorkInWifi());
	}

	@Test
	public void networkCheckFollowsJobTypeConnectionAndWifiSetting() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Conf conf = Conf.getInstance(app);
		// Transfer jobs are restricted by the setting; the other job types only need some
		// connection.
		int[] transfers = { Conf.JOB_TYPE_UPLOAD, Conf.JOB_TYPE_DOWNLOAD, Conf.JOB_TYPE_PREVIEW_ONLINE };
		int[] others = { Conf.JOB_TYPE_COMPRESS_VIDEO, Conf.JOB_TYPE_TRANSCODEC_VIDEO, Conf.JOB_TYPE_LITTLE_DATA };
		// {wifi, mobile, wifi only} -> transfers allowed, other jobs allowed
		boolean[][] cases = { { true, false, true, true, true }, { false, true, true, false, true },
				{ false, true, false, true, true }, { false, false, false, false, false } };
		// For example, the second row has mobile only with wifi-only on: transfers are refused
		// while the other jobs run. With the setting off (third row) both run, and with no
		// connection (last row) neither does.
		for (boolean[] c : cases) {
			connect(cm, ConnectivityManager.TYPE_WIFI, c[0]);
			connect(cm, ConnectivityManager.TYPE_MOBILE, c[1]);
			conf.setIsOnlyWorkInWifi(c[2]);
			for (int job : transfers)
				assertEquals(c[3], conf.IsPhySicalStateSupportJob(app, job));
			for (int job : others)
				assertEquals(c[4], conf.IsPhySicalStateSupportJob(app, job));
		}
		// a device without wifi has no wifi network info; mobile data serves
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		connect(cm, ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(conf.IsPhySicalStateSupportJob(app, Conf.JOB_TYPE_DOWNLOAD));
		connect(cm, ConnectivityManager.TYPE_WIFI, true);
		// Job types just outside the JOB_TYPE_BEGIN to JOB_TYPE_END range are refused even on
		// wifi.
		assertFalse(conf.IsPhySicalStateSupportJob(app, Conf.JOB_TYPE_BEGIN - 1));
		assertFalse(conf.IsPhySicalStateSupportJob(app, Conf.JOB_TYPE_END + 1));

		ConfigActivity config = start(ConfigActivity.class, null);
		conf.setIsOnlyWorkInWifi(true);
		// With wifi-only on, setNetwork opens the app's own settings screen; with it off, the
		// system settings.
		Conf.setNetwork(config);
		assertOpens(ConfigActivity.class, shadowOf(config).getNextStartedActivity());
		conf.setIsOnlyWorkInWifi(false);
		Conf.setNetwork(config);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(config).getNextStartedActivity().getAction());
	}

	@Test
	public void wifiOnlyKeepsUploadVideoAndPicturesOffMobileDataAndOpensTheSettings() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data only, with the wifi-only setting on, for the first half of the test.
		connect(cm, ConnectivityManager.TYPE_WIFI, false);
		connect(cm, ConnectivityManager.TYPE_MOBILE, true);
		Conf.getInstance(app).setIsOnlyWorkInWifi(true);
		TopicTest.serveClip(0, player -> {
		});
		// The same topic intent is used for both visits, off and on wifi.
		Intent videoTopic = TopicTest.open(TopicActivity.class, "10000000-0000-0000-0000-000000000002", 1);
		logIn();
		AcountInfoEditActivity edit = start(AcountInfoEditActivity.class, null);
		ProfileTest.pickHead(edit);
		((TextView) edit.findViewById(R.id.userinfoedit_nikename_edit)).setText("小明明");

		// mobile data only: the text is saved, the head waits, the video is not loaded
		shadowOf(app).clearNextStartedActivities();
		edit.findViewById(R.id.right_text).performClick();
		// The save tap opens the settings screen because the head upload is refused, yet the
		// nickname change still goes through.
		assertOpens(ConfigActivity.class, shadowOf(edit).getNextStartedActivity());
		waitFor(() -> "小明明".equals(NetDataHelper.getInstance().getCurrentUser().getNickName()));
		assertFalse(edit.isFinishing());
		// The head picture stays empty and the screen stays open until the upload can run.
		assertEquals("", NetDataHelper.getInstance().getCurrentUser().getHeadPic());
		TopicActivity topic = start(TopicActivity.class, videoTopic);
		waitFor(() -> "节目花絮".equals(text(topic, R.id.topic_text_title)));
		assertOpens(ConfigActivity.class, shadowOf(topic).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		// The clip's duration text is not filled in, so the video was not loaded over mobile data.
		assertNotEquals("/02:05", text(topic.findViewById(R.id.item_topic_web_video), R.id.duration));

		// on wifi both run
		connect(cm, ConnectivityManager.TYPE_WIFI, true);
		edit.findViewById(R.id.right_text).performClick();
		// On wifi the same tap uploads the head and ends with the success dialog, whose button
		// closes the screen.
		waitFor(() -> "修改信息成功".equals(shadowOf(dialog()).getTitle()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(edit::isFinishing);
		String head = NetDataHelper.getInstance().getCurrentUser().getHeadPic();
		// The new head URL points into the local server's files.
		assertTrue(head.startsWith(server.getBaseUrl() + "files/head-"));
		TopicActivity onWifi = start(TopicActivity.class, videoTopic);
		waitFor(() -> "/02:05".equals(text(onWifi.findViewById(R.id.item_topic_web_video), R.id.duration)));
		// On wifi the topic screen starts no settings screen.
		assertNull(shadowOf(onWifi).getNextStartedActivity());
		// ShadowMediaPlayer's create listener is a static hook; clearing it keeps it from reaching
		// later tests.
		ShadowMediaPlayer.setCreateListener(null);

		// pictures: from the app's start on, fetched only where Conf allows downloads (a query no cache holds)
		head += "?start";
		connect(cm, ConnectivityManager.TYPE_WIFI, false);
		// onCreate is rerun so the image loader is set up again under the current network state.
		// The synchronous load then answers null while downloads are refused, and a bitmap once
		// wifi is back.
		app.onCreate();
		assertNull(ImageLoader.getInstance().loadImageSync(head));
		connect(cm, ConnectivityManager.TYPE_WIFI, true);
		app.onCreate();
		assertNotNull(ImageLoader.getInstance().loadImageSync(head));
	}

	static void connect(ConnectivityManager cm, int type, boolean connected) {
		// The shadow info is marked available in both cases, and connected only when asked; its
		// subtype is 0.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
	}
}
