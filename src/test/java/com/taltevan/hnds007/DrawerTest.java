/*
 * Tests the home screen's drawer, a SlidingMenu found as the first child of the content view. The
 * top-left icon toggles it and back closes it. Its items start their screens, and the head opens
 * login or the profile depending on whether a user is logged in. Logout clears the user in memory
 * and in shared preferences, hides the logout button and restores the default head pictures.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevan.hnds007.ui.AcountInfoEditActivity;
import com.taltevan.hnds007.ui.ConfigActivity;
import com.taltevan.hnds007.ui.FeedbackActivity;
import com.taltevan.hnds007.ui.IntroductionActivity;
import com.taltevan.hnds007.ui.LoginActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.slidingmenu.SlidingMenu;
import com.taltevan.tool.SharedPreUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The drawer of the home screen: opening it, its items, and logout. */
public class DrawerTest extends AppTestBase {

	/** The seeded user has a head picture. */
	@Override
	protected String seed() throws Exception {
		// The replacement only works while the seed holds this exact NickName text; if the seed
		// changes, the user silently gets no head picture.
		return super.seed().replace("\"NickName\": \"小明\",", "\"NickName\": \"小明\", \"HeadPic\": \"{base}files/head.jpg\",");
	}

	static SlidingMenu drawer(MainActivity main) {
		// A ClassCastException here means the drawer is no longer the content view's first child.
		return (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	static int picture(View image) {
		// Reads, through the drawable's shadow, which resource the image was created from, so
		// pictures are compared by resource id.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** Taps the drawer item and returns the screen it opened. */
	static Intent tap(MainActivity main, int item) {
		main.findViewById(item).performClick();
		// getNextStartedActivity takes the intent off the queue, so each tap is checked against
		// its own screen.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void iconOpensAndClosesDrawerAndBackClosesIt() {
		MainActivity main = home();
		View icon = main.findViewById(R.id.topLeftIcon);
		icon.performClick();
		assertTrue(drawer(main).isMenuShowing());
		icon.performClick();
		assertFalse(drawer(main).isMenuShowing());
		icon.performClick();
		// Back with the drawer open only closes it: no toast is shown and the activity does not
		// finish.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(drawer(main).isMenuShowing());
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	@Test
	public void itemsOpenTheirScreens() {
		MainActivity main = home();
		main.findViewById(R.id.topLeftIcon).performClick();
		// Logged out, the logout button is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.exitlogin_botton).getVisibility());
		Intent column = tap(main, R.id.column_btn);
		assertOpens(IntroductionActivity.class, column);
		assertEquals("column", column.getStringExtra("type"));
		Intent software = tap(main, R.id.software_btn);
		assertOpens(IntroductionActivity.class, software);
		assertEquals("software", software.getStringExtra("type"));
		assertOpens(ConfigActivity.class, tap(main, R.id.setting_btn));
		assertOpens(FeedbackActivity.class, tap(main, R.id.feedback_btn));
		// Logged out, the head starts login for a result under LOGINREQUEST.
		assertOpens(LoginActivity.class, tapForResult(main, R.id.user_head, MainActivity.LOGINREQUEST));
	}

	@Test
	public void loggedInHeadOpensProfileAndLogoutForgetsUser() {
		// Logging in before home lets the main screen see the user from its first frame.
		logIn();
		MainActivity main = home();
		View avatar = main.findViewById(R.id.topLeftIcon), head = main.findViewById(R.id.user_head);
		avatar.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.exitlogin_botton).getVisibility());
		// Right after start, both images show the placeholder rather than the default user_head
		// picture.
		assertEquals(R.drawable.image_placeholder, picture(avatar));
		assertEquals(R.drawable.image_placeholder, picture(head));
		assertOpens(AcountInfoEditActivity.class, tapForResult(main, R.id.user_head, MainActivity.ACOUNTINFOEDITREQUEST));

		main.findViewById(R.id.exitlogin_botton).performClick();
		// Logout clears both the current user and the copy kept in shared preferences.
		assertNull(NetDataHelper.getInstance().getCurrentUser());
		assertNull(SharedPreUtil.getInstance().getUser());
		assertEquals(View.GONE, main.findViewById(R.id.exitlogin_botton).getVisibility());
		// Both images return to the default user_head picture at once.
		assertEquals(R.drawable.user_head, picture(avatar));
		assertEquals(R.drawable.user_head, picture(head));
		head.performClick();
		assertOpens(LoginActivity.class, shadowOf(main).getNextStartedActivity());
	}
}
