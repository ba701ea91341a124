package com.taltevan.hnds007;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.view.ViewPager;

import com.taltevan.base.Conf;
import com.taltevan.hnds007.ui.GuideActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.SplashActivity;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.tool.SharedPreUtil;
import com.taltevan.webapi.WebApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh Web API stand-in on loopback, which the app reaches through the
 * "hnds007.server" setting, with no user logged in and the settings cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String USER = "13800000001", PASSWORD = "123456";
	protected static WebApiStandIn server;

	/** The stand-in's data; a test class may give its own. */
	protected String seed() throws Exception {
		return Files.readString(Path.of("stubs/webapi/seed.json"));
	}

	@Before
	public void startStandIn() throws Exception {
		String url = System.getProperty("hnds007.server");
		int port = url == null ? 0 : Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
		server = WebApiStandIn.start(port, seed());
		System.setProperty("hnds007.server", server.getBaseUrl() + "WebApi/");
		Field conf = Conf.class.getDeclaredField("mConf");
		conf.setAccessible(true);
		conf.set(null, null);
		SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication());
		NetDataHelper.getInstance().exitLogin();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, letting the app's threads answer. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("condition not met in time");
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Launches the app from its launcher activity and follows it, through any guide pages, home. */
	public static MainActivity home() {
		Intent next = nextStarted(start(SplashActivity.class, null));
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			GuideActivity guide = start(GuideActivity.class, next);
			ViewPager pager = guide.findViewById(R.id.guide_viewpager);
			System.out.println("GuideActivity: " + pager.getAdapter().getCount() + " pages");
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			if (!guide.isFinishing())
				guide.findViewById(R.id.guide_btn).performClick();
			next = nextStarted(guide);
		}
		return start(MainActivity.class, next);
	}

	/** Logs the seeded user in as the login screen does. */
	public static void logIn() {
		com.taltevan.bean.AccountEntity user = new com.google.gson.Gson().fromJson(
				com.taltevan.httputil.HttpRequestUtil.sendPostRequest(NetDataHelper.getInstance().getURLforAuth(),
						java.util.Map.of("Account", USER, "Password", PASSWORD), null).strReturns,
				com.taltevan.bean.AccountEntity.class);
		NetDataHelper.getInstance().LoginApp(user);
	}
}
