/*
 * Drives the launch flow under Robolectric: each test starts SplashActivity, follows the intent it
 * starts, and checks where that leads. The outcome depends on the install state, on how many home
 * pictures the server holds, or on the server being stopped. The TestName rule records which test
 * runs, and seed() uses it to reshape the base seed JSON, so method names starting with onePicture
 * or noPictures select one or zero pictures. assertDotChecked tells which guide page is shown by
 * reading each dot's background resource.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltevan.hnds007.ui.GuideActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Start: SplashActivity to the guide pages, the home ad pages or straight home. */
public class StartTest extends AppTestBase {
	/**
	 * seed() reads the running method's name from this rule; JUnit applies only public rule
	 * fields.
	 */
	@Rule
	public TestName test = new TestName();

	/** The seed's two home pictures, or one / none for the tests named so. */
	@Override
	protected String seed() throws Exception {
		// Gson's getAsJsonArray returns the array inside seed itself, so edits to pictures change
		// the JSON that is returned.
		JsonObject seed = JsonParser.parseString(super.seed()).getAsJsonObject();
		JsonArray pictures = seed.getAsJsonArray("HomePictures");
		// Removing index 1 keeps only the first of the two seeded pictures, so the guide gets a
		// single page.
		if (test.getMethodName().startsWith("onePicture"))
			pictures.remove(1);
		// An empty array replaces the whole list, so this works whatever count the base seed
		// holds.
		if (test.getMethodName().startsWith("noPictures"))
			seed.add("HomePictures", new JsonArray());
		return seed.toString();
	}

	/**
	 * Dot i must show the checked drawable exactly when i equals checked. For example, with 3 dots
	 * and checked 2, dots 0 and 1 must be unchecked. The check compares the resource id that
	 * Robolectric's shadow records for each background.
	 */
	static void assertDotChecked(LinearLayout dots, int checked) {
		for (int i = 0; i < dots.getChildCount(); i++)
			assertEquals(i == checked ? R.drawable.group_radiobutton_checked : R.drawable.group_radiobutton_unchecked,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
	}

	@Test
	public void firstLaunchShowsGuideThenLaterLaunchShowsAdPages() {
		Application app = RuntimeEnvironment.getApplication();
		// Pinning lastUpdateTime gives the install a fixed value, and both launches below share
		// it. The first launch expects the three guide pages and the second expects the picture
		// pages.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000;
		Intent next = nextStarted(start(SplashActivity.class, null));
		assertOpens(GuideActivity.class, next);
		GuideActivity guide = start(GuideActivity.class, next);
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		LinearLayout dots = guide.findViewById(R.id.guide_dots);
		View button = guide.findViewById(R.id.guide_btn);
		// First launch: three pages, one dot per page, with the first dot checked.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertDotChecked(dots, 0);
		// The button shows on the last page and hides again on page 1, so it follows the current
		// page, not whether the last page was ever reached.
		pager.setCurrentItem(2);
		assertDotChecked(dots, 2);
		assertEquals(View.VISIBLE, button.getVisibility());
		pager.setCurrentItem(1);
		assertDotChecked(dots, 1);
		assertEquals(View.GONE, button.getVisibility());
		// Paging alone never leaves the guide on the first launch.
		assertNull(shadowOf(guide).peekNextStartedActivity());
		pager.setCurrentItem(2);
		// Only the button on the last page opens MainActivity, and it also finishes the guide.
		button.performClick();
		assertOpens(MainActivity.class, nextStarted(guide));
		assertTrue(guide.isFinishing());

		// The next launch of the same install: the server's two home pictures, last page leads home.
		next = nextStarted(start(SplashActivity.class, null));
		assertOpens(GuideActivity.class, next);
		guide = start(GuideActivity.class, next);
		pager = guide.findViewById(R.id.guide_viewpager);
		dots = guide.findViewById(R.id.guide_dots);
		assertEquals(2, dots.getChildCount());
		// Nothing starts on arrival; only moving to page 1, the last of two, opens home.
		assertNull(shadowOf(guide).peekNextStartedActivity());
		pager.setCurrentItem(1);
		assertDotChecked(dots, 1);
		assertOpens(MainActivity.class, nextStarted(guide));
	}

	@Test
	public void onePictureOpensHomeAfterThreeSeconds() {
		Intent next = nextStarted(start(SplashActivity.class, null));
		GuideActivity guide = start(GuideActivity.class, next);
		assertEquals(1, ((ViewPager) guide.findViewById(R.id.guide_viewpager)).getAdapter().getCount());
		// A single page gets no dot row.
		assertEquals(View.GONE, guide.findViewById(R.id.guide_dots).getVisibility());
		// 2900 ms falls short of the three-second delay, so nothing has started yet. The next 100
		// ms reaches exactly 3000 ms, and home opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(guide).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertOpens(MainActivity.class, shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void onePictureQuitWithinThreeSecondsOpensNoHome() {
		GuideActivity guide = start(GuideActivity.class, nextStarted(start(SplashActivity.class, null)));
		// The quit is confirmed before the delay ends. Idling the full 3000 ms afterwards proves
		// the pending move home was dropped.
		guide.onBackPressed();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).peekNextStartedActivity());
	}

	@Test
	public void noPicturesOrNoServerOpensHomeAtOnce() {
		// Here the seed's picture list is empty, so the splash goes straight to home.
		SplashActivity splash = start(SplashActivity.class, null);
		assertOpens(MainActivity.class, nextStarted(splash));
		assertTrue(splash.isFinishing());
		// Even with no server answering, the splash still opens home rather than stalling.
		server.stop();
		assertOpens(MainActivity.class, nextStarted(start(SplashActivity.class, null)));
	}

	@Test
	public void guideBackAsksBeforeQuitting() {
		GuideActivity guide = start(GuideActivity.class, nextStarted(start(SplashActivity.class, null)));
		guide.onBackPressed();
		AlertDialog dialog = dialog();
		assertEquals("确定退出程序？", shadowOf(dialog).getMessage());
		// The negative button keeps the guide open; idling runs the click's queued work before the
		// check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(guide.isFinishing());
		guide.onBackPressed();
		// The positive button finishes the guide without opening home.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).peekNextStartedActivity());
	}
}
