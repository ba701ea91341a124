/*
 * Runs every test against a fresh local WebApiStandIn server. Before each test it starts the
 * server with seed data, points the "hnds007.server" property at it, drops Conf's cached settings,
 * re-initialises shared preferences and logs out; after the test it stops the server. The static
 * server field is shared by all helpers, and serve swaps it on the same port so the app's address
 * stays valid. The static helpers drive the app on Robolectric. waitFor and nextStarted pump the
 * main looper while the app's worker threads answer, home walks splash to guide to main, pull
 * fakes a drag gesture, and logIn posts the seeded credentials.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh Web API stand-in on loopback, which the app reaches through the
 * "hnds007.server" setting, with no user logged in and the settings cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * logIn posts these as the Account and Password fields.
	 */
	public static final String USER = "13800000001", PASSWORD = "123456";
	/**
	 * Static so the static helpers and subclasses reach it; serve replaces it, so read it afresh
	 * rather than keeping a copy.
	 */
	protected static WebApiStandIn server;

	/** The stand-in's data; a test class may give its own. */
	protected String seed() throws Exception {
		// The path is resolved against the test process's working directory.
		return Files.readString(Path.of("stubs/webapi/seed.json"));
	}

	@Before
	public void startStandIn() throws Exception {
		String url = System.getProperty("hnds007.server");
		int port = url == null ? 0 : Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
		server = WebApiStandIn.start(port, seed());
		// The trailing slash after the port is what the regex at the next test's start relies on.
		System.setProperty("hnds007.server", server.getBaseUrl() + "WebApi/");
		// Conf must reread the new address, so its cached instance is dropped before anything uses
		// it.
		restartConf();
		SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication());
		// Each test starts with no current user; tests that need one call logIn.
		NetDataHelper.getInstance().exitLogin();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Restarts the stand-in, at the app's address, with other data. */
	public static void serve(String seed) throws Exception {
		int port = server.getPort();
		// The old server is stopped first so its port is free for the new one, and the address the
		// app holds keeps working.
		server.stop();
		server = WebApiStandIn.start(port, seed);
	}

	/** As after a restart of the app: Conf reads its settings again. */
	public static void restartConf() throws Exception {
		// Nulls the static mConf field by reflection, so the field name here must match Conf's; a
		// rename makes getDeclaredField throw.
		Field conf = Conf.class.getDeclaredField("mConf");
		conf.setAccessible(true);
		conf.set(null, null);
	}

	/** Turns the network off (null) or back on (the info saved when turning it off). */
	public static NetworkInfo setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous info is returned so the caller can restore the network by passing it back.
		NetworkInfo old = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return old;
	}

	/** Runs the main looper until the condition holds, letting the app's threads answer. */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(10000, condition);
	}

	public static void waitFor(long millis, BooleanSupplier condition) {
		// The deadline is wall-clock time, so the default gives up after 10 s of real time, not
		// looper time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// idle runs everything queued on the main looper, which delivers results that
			// background threads posted back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				// A short sleep gives worker threads time to finish between polls.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Reached only when the condition never held before the deadline.
		fail("condition not met in time");
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		// peek leaves the intent queued; the get on the next line takes it off, so a later call
		// waits for the following start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Builds and sets up the activity. The screens started before it and not taken are forgotten, so that
	 * nextStarted waits for what is started from here on instead of answering one of them. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Without the clear, a leftover intent from an earlier screen would satisfy nextStarted at
		// once.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup drives the activity through create, start, resume and becoming visible before
		// returning it.
		return controller.setup().get();
	}

	/** Launches the app from its launcher activity and follows it, through any guide pages, home. */
	public static MainActivity home() {
		// The splash screen gets a null intent, as from the launcher, and either opens the guide
		// or goes straight on.
		Intent next = nextStarted(start(SplashActivity.class, null));
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			GuideActivity guide = start(GuideActivity.class, next);
			ViewPager pager = guide.findViewById(R.id.guide_viewpager);
			System.out.println("GuideActivity: " + pager.getAdapter().getCount() + " pages");
			// Jumping to the last page may finish the guide by itself; the button is tapped only
			// when it has not.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			if (!guide.isFinishing())
				guide.findViewById(R.id.guide_btn).performClick();
			next = nextStarted(guide);
		}
		// Main is started with the intent that splash or guide built, so its extras carry over.
		return start(MainActivity.class, next);
	}

	/** Taps the view and returns the intent the activity started for a result, checking its request code. */
	public static Intent tapForResult(Activity activity, int viewId, int requestCode) {
		activity.findViewById(viewId).performClick();
		// This takes the queued request off the shadow; if nothing was started for a result, the
		// next line throws a NullPointerException.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	public static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** The latest alert dialog shown, or null. */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String text(View root, int id) {
		// Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
		// it is absent.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity page, int id) {
		// Searching from the decor view reaches views anywhere in the window, including the title
		// bar.
		return text(page.getWindow().getDecorView(), id);
	}

	/** Drags a finger dy pixels down (dy > 0) or up over the pull-to-refresh view and lets go, once the last pull's
	 * indicator has closed (300 ms); its list or ScrollView is first scrolled to the end that is pulled. */
	public static void pull(View pullView, int dy) {
		// idleFor advances the main looper's clock by 300 ms, so a previous pull's indicator
		// finishes closing before the new drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The child at index 1 is taken as the scrolled content; the drag only starts a pull when
		// that content is already at the pulled end.
		View content = ((ViewGroup) pullView).getChildAt(1);
		if (content instanceof ListView)
			((ListView) content).setSelection(dy > 0 ? 0 : ((ListView) content).getCount() - 1);
		else
			content.scrollTo(0, dy > 0 ? 0 : ((ViewGroup) content).getChildAt(0).getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		// The finger starts 10 px inside the edge being pulled away from.
		int from = dy > 0 ? 10 : pullView.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		// All events share one down and event time t, at x 100. For dy 300 from 10, the finger
		// goes down at 10, moves to 40, then 310, and lifts at 310; the small first move lets the
		// view notice the drag before the full distance.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 10 },
				{ MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } })
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, from + e[1], 0));
	}

	/** Logs the seeded user in as the login screen does. */
	public static void logIn() {
		// Posts the credentials synchronously on the calling thread and parses the reply body with
		// Gson. LoginApp then makes the parsed account the current user, bypassing the login
		// screen.
		com.taltevan.bean.AccountEntity user = new com.google.gson.Gson().fromJson(
				com.taltevan.httputil.HttpRequestUtil.sendPostRequest(NetDataHelper.getInstance().getURLforAuth(),
						java.util.Map.of("Account", USER, "Password", PASSWORD), null).strReturns,
				com.taltevan.bean.AccountEntity.class);
		NetDataHelper.getInstance().LoginApp(user);
	}
}
