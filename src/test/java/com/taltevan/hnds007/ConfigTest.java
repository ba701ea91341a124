package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.CheckBox;

import com.taltevan.base.Conf;
import com.taltevan.hnds007.ui.ConfigActivity;
import com.taltevan.hnds007.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Settings: the wifi-only box, and Conf's network check that the setting steers. */
public class ConfigTest extends AppTestBase {

	@Test
	public void wifiOnlyBoxStoresTheSettingAndWarnsOnUserChangesOnly() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.topLeftIcon).performClick();
		main.findViewById(R.id.setting_btn).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		ConfigActivity config = start(ConfigActivity.class, settings);
		CheckBox wifi = config.findViewById(R.id.config_wifi);
		assertFalse(wifi.isChecked());
		assertEquals(0, ShadowAlertDialog.getShownDialogs().size());
		wifi.performClick();
		assertEquals("此功能需要重启应用才有效", shadowOf(dialog()).getTitle());
		assertTrue(Conf.getInstance(config).getIsOnlyWorkInWifi());

		restartConf();
		config = start(ConfigActivity.class, settings);
		wifi = config.findViewById(R.id.config_wifi);
		assertTrue(wifi.isChecked());
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		wifi.performClick();
		assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
		restartConf();
		assertFalse(Conf.getInstance(config).getIsOnlyWorkInWifi());
	}

	@Test
	public void networkCheckFollowsJobTypeConnectionAndWifiSetting() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Conf conf = Conf.getInstance(app);
		int[] transfers = { Conf.JOB_TYPE_UPLOAD, Conf.JOB_TYPE_DOWNLOAD, Conf.JOB_TYPE_PREVIEW_ONLINE };
		int[] others = { Conf.JOB_TYPE_COMPRESS_VIDEO, Conf.JOB_TYPE_TRANSCODEC_VIDEO, Conf.JOB_TYPE_LITTLE_DATA };
		// {wifi, mobile, wifi only} -> transfers allowed, other jobs allowed
		boolean[][] cases = { { true, false, true, true, true }, { false, true, true, false, true },
				{ false, true, false, true, true }, { false, false, false, false, false } };
		for (boolean[] c : cases) {
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, c[0]));
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, c[1]));
			conf.setIsOnlyWorkInWifi(c[2]);
			for (int job : transfers)
				assertEquals(c[3], conf.IsPhySicalStateSupportJob(app, job));
			for (int job : others)
				assertEquals(c[4], conf.IsPhySicalStateSupportJob(app, job));
		}
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		assertFalse(conf.IsPhySicalStateSupportJob(app, Conf.JOB_TYPE_BEGIN - 1));
		assertFalse(conf.IsPhySicalStateSupportJob(app, Conf.JOB_TYPE_END + 1));

		ConfigActivity config = start(ConfigActivity.class, null);
		conf.setIsOnlyWorkInWifi(true);
		Conf.setNetwork(config);
		assertOpens(ConfigActivity.class, shadowOf(config).getNextStartedActivity());
		conf.setIsOnlyWorkInWifi(false);
		Conf.setNetwork(config);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(config).getNextStartedActivity().getAction());
	}

	static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}
}
