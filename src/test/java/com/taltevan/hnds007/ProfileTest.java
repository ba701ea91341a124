/*
 * Edits the logged-in user's profile through AcountInfoEditActivity and saves it to the server.
 * The sign, constellation and city pickers return their choices through activity results, and a
 * head picture passes through the gallery and crop results. Robolectric records started activities
 * without running them. So pick() and pickHead() play those screens and hand their results back to
 * the form with receiveResult. Failed saves must leave the form open with a dialog, whether the
 * account is refused, the server is stopped or the head file cannot be written.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.taltevan.bean.AccountEntity;
import com.taltevan.hnds007.ui.AcountInfoEditActivity;
import com.taltevan.hnds007.ui.CityListActivity;
import com.taltevan.hnds007.ui.InfoListActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.NetDataHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Map;
import java.util.function.Consumer;

public class ProfileTest extends AppTestBase {

	/** Taps a row of the profile form, runs the list screen it opens and hands its answer back. */
	static Intent pick(AcountInfoEditActivity edit, int row, Consumer<Activity> choose) {
		// Reads the for-result intent the tap recorded and starts the matching list screen by its
		// component name. It lets choose act, then requires RESULT_OK before passing the result to
		// edit.
		edit.findViewById(row).performClick();
		IntentForResult opened = shadowOf(edit).getNextStartedActivityForResult();
		Class<? extends Activity> type = opened.intent.getComponent().getClassName().equals(CityListActivity.class.getName())
				? CityListActivity.class : InfoListActivity.class;
		Activity list = start(type, opened.intent);
		choose.accept(list);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent answer = shadowOf(list).getResultIntent();
		shadowOf(edit).receiveResult(opened.intent, Activity.RESULT_OK, answer);
		return answer;
	}

	/**
	 * Both list screens show their rows in R.id.cityListView; the row view comes from the adapter,
	 * and position serves as both position and id.
	 */
	static void tapRow(Activity list, int position) {
		ListView view = list.findViewById(R.id.cityListView);
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** Head picture: the gallery's pick goes to the crop, whose bitmap comes back as "data". */
	static void pickHead(AcountInfoEditActivity edit) {
		// The head tap asks with a dialog; its negative button leads to the gallery, and idling
		// the looper lets that click start it.
		edit.findViewById(R.id.userinfoedit_head).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		// A content URI from the gallery makes the form start the crop action.
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap head = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.RED);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
	}

	@Test
	public void editProfileWithPickersAndHeadPicture() {
		logIn();
		MainActivity main = home();
		// A head tap while logged in starts the edit form for request code 5, unlike 2 when logged
		// out.
		Intent opened = tapForResult(main, R.id.user_head, 5);
		AcountInfoEditActivity edit = start(AcountInfoEditActivity.class, opened);
		// The form is filled in from the user that logIn() made current.
		assertEquals("小明", text(edit, R.id.userinfoedit_nikename_edit));
		assertTrue(((RadioButton) edit.findViewById(R.id.userinforedit_radio_male)).isChecked());
		assertEquals("13800000001", text(edit, R.id.userinforedit_phonenumber_edit));
		assertEquals("xm@example.com", text(edit, R.id.userinforedit_email_edit));
		assertEquals("北京", text(edit, R.id.userinforedit_city_text));

		// Row 2 is chosen in each list; the returned "selected" extra is also what the form then
		// shows.
		assertEquals("虎", pick(edit, R.id.userinforedit_sign_text, l -> tapRow(l, 2)).getStringExtra("selected"));
		assertEquals("双子座", pick(edit, R.id.userinforedit_constellation_edit, l -> tapRow(l, 2)).getStringExtra("selected"));
		pick(edit, R.id.userinforedit_city_text, l -> {
			((Spinner) l.findViewById(R.id.spinner1)).setSelection(2);
			waitFor(() -> ((Spinner) l.findViewById(R.id.spinner3)).getCount() == 3);
			l.onBackPressed();
		});
		assertEquals("虎", text(edit, R.id.userinforedit_sign_text));
		assertEquals("双子座", text(edit, R.id.userinforedit_constellation_text));
		// The city choice is stored as province;city;district; with a trailing semicolon.
		assertEquals("湖南省;长沙市;芙蓉区;", text(edit, R.id.userinforedit_city_text));

		pickHead(edit);
		((EditText) edit.findViewById(R.id.userinfoedit_nikename_edit)).setText("小明明");
		edit.findViewById(R.id.right_text).performClick();
		waitFor(() -> "修改信息成功".equals(shadowOf(dialog()).getTitle()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(edit::isFinishing);
		// 50 is the result main receives after a profile has been saved.
		assertEquals(50, shadowOf(edit).getResultCode());
		AccountEntity user = NetDataHelper.getInstance().getCurrentUser();
		assertEquals("小明明", user.getNickName());
		assertEquals("虎", user.getShuXiang());
		assertEquals("湖南省;长沙市;芙蓉区;", user.getPosition());
		// The uploaded head is stored under files/head- on the server, and the user's HeadPic
		// points there.
		assertTrue(user.getHeadPic().startsWith(server.getBaseUrl() + "files/head-"));
		// Logs in again straight over HTTP, so the server's stored copy is read rather than the
		// app's.
		AccountEntity stored = new Gson().fromJson(HttpRequestUtil.sendPostRequest(NetDataHelper.getInstance().getURLforAuth(),
				Map.of("Account", USER, "Password", PASSWORD), null).strReturns, AccountEntity.class);
		assertEquals("小明明", stored.getNickName());
		assertEquals("双子座", stored.getXingZuo());
		assertEquals(user.getHeadPic(), stored.getHeadPic());

		// Passing 50 to main reloads the drawer head; it must show the same bitmap that
		// ImageLoader caches for the new URL.
		shadowOf(main).receiveResult(opened, 50, null);
		waitFor(() -> main.mSetttingsView.getDrawable() instanceof BitmapDrawable
				&& MemoryCacheUtils.findCachedBitmapsForImageUri(user.getHeadPic(), ImageLoader.getInstance().getMemoryCache())
						.contains(((BitmapDrawable) main.mSetttingsView.getDrawable()).getBitmap()));
	}

	@Test
	public void cityListStartsAtTheSavedChoice() {
		// "selected" carries the saved choice; the list must start there and return it unchanged
		// on back.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class).putExtra("type", "city");
		CityListActivity city = start(CityListActivity.class, intent.putExtra("selected", "河南省;洛阳市;西工区;"));
		shadowOf(Looper.getMainLooper()).idle();
		city.onBackPressed();
		assertEquals("河南省;洛阳市;西工区;", shadowOf(city).getResultIntent().getStringExtra("selected"));
	}

	@Test
	public void serverErrorShowsDialog() {
		// Gson reads the single-quoted JSON; Sex 2 must check the female button, and saving this
		// account ends in the server error.
		NetDataHelper.getInstance().LoginApp(new Gson().fromJson(
				"{'Account':'13800000009','AppUserID':'gone','NickName':'无名','HeadPic':'','Sex':2}", AccountEntity.class));
		AcountInfoEditActivity edit = start(AcountInfoEditActivity.class, null);
		assertTrue(((RadioButton) edit.findViewById(R.id.userinforedit_radio_female)).isChecked());
		((EditText) edit.findViewById(R.id.userinfoedit_nikename_edit)).setText("有名");
		edit.findViewById(R.id.right_text).performClick();
		waitFor(() -> dialog() != null);
		assertEquals("修改信息失败", shadowOf(dialog()).getTitle());
		assertEquals("服务器出错", shadowOf(dialog()).getMessage());
		assertFalse(edit.isFinishing());
		// A failed save leaves the current user's nickname as it was.
		assertEquals("无名", NetDataHelper.getInstance().getCurrentUser().getNickName());

		// no answer at all is shown the same way
		dialog().dismiss();
		// With the server stopped, the same save gets no answer and shows the same message.
		server.stop();
		edit.findViewById(R.id.right_text).performClick();
		waitFor(() -> dialog().isShowing());
		assertEquals("服务器出错", shadowOf(dialog()).getMessage());
	}

	@Test
	public void headThatCannotBeWrittenEndsInAFailedSave() {
		// a folder where the head file goes: the crop cannot be saved there and the upload fails
		assertTrue(new File(Environment.getExternalStorageDirectory(), "header.jpg").mkdirs());
		logIn();
		AcountInfoEditActivity edit = start(AcountInfoEditActivity.class, null);
		pickHead(edit);
		edit.findViewById(R.id.right_text).performClick();
		waitFor(() -> dialog().isShowing());
		assertEquals("修改信息失败", shadowOf(dialog()).getTitle());
		assertFalse(edit.isFinishing());
	}
}
