/*
 * Feeds accelerometer events to ShakeActivity and checks what one shake does. Logged out, it asks
 * the user to log in; logged in, it fetches an item and opens TopicActivity or VoteActivity for
 * it. Fetch or network failures show dialogs. A shake is ignored while its dialog is open or after
 * it has opened a screen, until the dialog closes or the screen resumes. So the tests close
 * dialogs with close() or pause and resume the controller between shakes.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.ui.LoginActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.ShakeActivity;
import com.taltevan.hnds007.ui.TopicActivity;
import com.taltevan.hnds007.ui.VoteActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

public class ShakeTest extends AppTestBase {

	/** The phone's accelerometer reports x, y, z (m/s², gravity included). */
	static void sense(ShakeActivity shake, float x, float y, float z) {
		// Requires the activity to be registered with the sensor manager, so the event reaches it
		// only while it listens.
		SensorManager sm = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sm).hasListener(shake));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
	}

	static void shakeOnce(ShakeActivity shake) {
		// 14 and 10 on x and y on top of gravity counts as a shake; 0, 0, 9.8 does not.
		sense(shake, 14, 10, 9.8f);
	}

	/** Closes the dialog; its dismiss listener runs from the main looper. */
	static void close(AlertDialog dialog) {
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shakeLoggedOutOffersLoginThenOpensWhatServerGives() {
		MainActivity main = home();
		// Shake opens from main for request code 11.
		Intent opened = tapForResult(main, R.id.main_shake, 11);
		ShakeActivity shake = start(ShakeActivity.class, opened);

		shakeOnce(shake);
		assertEquals("请登录...", shadowOf(dialog()).getTitle());
		// The negative button leads to login for request code 21.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult toLogin = shadowOf(shake).getNextStartedActivityForResult();
		assertOpens(LoginActivity.class, toLogin.intent);
		assertEquals(21, toLogin.requestCode);
		LoginActivity login = start(LoginActivity.class, toLogin.intent);
		((EditText) login.findViewById(R.id.username_edit)).setText(USER);
		((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
		login.findViewById(R.id.login_botton).performClick();
		waitFor(login::isFinishing);
		// Login's own result code goes back to shake, which then treats the user as logged in.
		shadowOf(shake).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);

		shakeOnce(shake);
		Intent topic = nextStarted(shake);
		assertOpens(TopicActivity.class, topic);
		assertEquals("你最喜欢哪一期节目？", ((NewsEntity) topic.getSerializableExtra("news")).getInfoIndex().getTitle());
		// The topic learns through "info" that the shake opened it.
		assertEquals("ShakeActivity", topic.getStringExtra("info"));

		shake.onBackPressed();
		// Back returns LOGINRESULT, so main shows the exit button for the user who logged in on
		// the way.
		assertEquals(MainActivity.LOGINRESULT, shadowOf(shake).getResultCode());
		shadowOf(main).receiveResult(opened, shadowOf(shake).getResultCode(), null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.exitlogin_botton).getVisibility());
	}

	@Test
	public void oneShakeCountsUntilItsDialogClosesOrTheScreenReturns() {
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
		ShakeActivity shake = c.get();
		sense(shake, 0, 0, 9.8f); // lying still
		assertNull(dialog());
		shakeOnce(shake);
		AlertDialog ask = dialog();
		assertEquals("请登录...", shadowOf(ask).getTitle());
		shakeOnce(shake);
		// A second shake while the dialog is up shows no new dialog.
		assertSame(ask, dialog());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 以后再说
		shadowOf(Looper.getMainLooper()).idle();
		shakeOnce(shake);
		assertNotSame(ask, dialog());
		close(dialog());

		logIn();
		shakeOnce(shake);
		assertOpens(TopicActivity.class, nextStarted(shake));
		// Pausing and resuming frees the shake after it opened a screen.
		c.pause().resume(); // back from the topic
		shakeOnce(shake);
		Intent vote = nextStarted(shake);
		assertOpens(VoteActivity.class, vote);
		assertEquals("本周最佳嘉宾", ((NewsEntity) vote.getSerializableExtra("news")).getInfoIndex().getTitle());
	}

	@Test
	public void otherTypesOpenNothingAndErrorsShowDialogs() throws Exception {
		logIn();
		// An InfoType 3 item without a title, then a topic.
		serve("{\"Items\": [{\"InfoBase\": {\"InfoID\": \"3\", \"InfoType\": 3, \"PublishTime\": \"2015-04-05 08:00:00\"}},"
				+ " {\"InfoBase\": {\"InfoID\": \"1\", \"InfoType\": 1, \"Title\": \"话题\", \"PublishTime\": \"2015-04-06 08:00:00\"}}]}");
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
		ShakeActivity shake = c.get();
		// the first answer opens nothing and frees the next shake, which opens the topic
		waitFor(() -> {
			shakeOnce(shake);
			return shadowOf(shake).peekNextStartedActivity() != null;
		});
		Intent topic = nextStarted(shake);
		assertEquals("话题", ((NewsEntity) topic.getSerializableExtra("news")).getInfoIndex().getTitle());

		// With no "Items" in the answer the fetch fails with the server error.
		serve("{}");
		c.pause().resume();
		shakeOnce(shake);
		waitFor(() -> dialog() != null);
		assertEquals("获取信息失败", shadowOf(dialog()).getTitle());
		assertEquals("服务器出错", shadowOf(dialog()).getMessage());
		AlertDialog error = dialog();
		close(error);
		shakeOnce(shake);
		// After close, the next shake counts again and shows a fresh dialog.
		waitFor(() -> dialog() != error);
		close(dialog());

		setNetwork(null);
		shakeOnce(shake);
		// With no network the dialog appears at once, so no wait is needed.
		assertEquals("网络错误", shadowOf(dialog()).getTitle());
	}
}
