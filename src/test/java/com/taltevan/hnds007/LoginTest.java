/*
 * Exercises LoginActivity and RegisterActivity: the field checks in order, login and register
 * against the local server, and the result codes passed back to the opener. It also covers how a
 * refusal, a 400 with no body and no answer at all are reported. NetDataHelper holds the current
 * user and SharedPreUtil the saved one, and the tests check both after each step.
 * answer400WithNoBody stops the server, so after its replacement is stopped nothing answers.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.taltevan.bean.AccountEntity;
import com.taltevan.hnds007.ui.LoginActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.RegisterActivity;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.tool.SharedPreUtil;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;

public class LoginTest extends AppTestBase {

	/**
	 * Replaces the text of the EditText with that id under screen.
	 */
	static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens the login screen from the drawer's head of a logged-out home screen. */
	static LoginActivity openLogin(MainActivity main) {
		// A head tap while logged out is expected to start its activity for request code 2.
		Intent opened = tapForResult(main, R.id.user_head, 2);
		assertOpens(LoginActivity.class, opened);
		return start(LoginActivity.class, opened);
	}

	@Test
	public void loginSavesUserShowsItAndLogsItInAtNextStart() {
		MainActivity main = home();
		View exit = main.findViewById(R.id.exitlogin_botton);
		// The exit-login button stays hidden while nobody is logged in.
		assertEquals(View.GONE, exit.getVisibility());
		LoginActivity login = openLogin(main);
		View screen = login.getWindow().getDecorView();
		type(screen, R.id.username_edit, USER);
		type(screen, R.id.password_edit, PASSWORD);
		screen.findViewById(R.id.login_botton).performClick();
		waitFor(login::isFinishing);
		// Result 20 is the code main treats as a login; passing it on makes the exit button
		// visible.
		assertEquals(20, shadowOf(login).getResultCode());
		assertEquals("小明", NetDataHelper.getInstance().getCurrentUser().getNickName());
		assertEquals(USER, SharedPreUtil.getInstance().getUser().getAccount());
		shadowOf(main).receiveResult(login.getIntent(), 20, null);
		assertEquals(View.VISIBLE, exit.getVisibility());

		// the app ends with the user saved and starts again with nobody logged in
		AccountEntity saved = SharedPreUtil.getInstance().getUser();
		// exitLogin clears the current user; putUser writes the saved account back, so the next
		// start finds it stored with nobody current and logs it in.
		NetDataHelper.getInstance().exitLogin();
		SharedPreUtil.getInstance().putUser(saved);
		main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.exitlogin_botton).getVisibility());
		assertEquals(USER, NetDataHelper.getInstance().getCurrentUser().getAccount());
	}

	/** Puts a server that answers every call with 400 and no body in the stand-in's place. */
	static HttpServer answer400WithNoBody() throws IOException {
		int port = server.getPort();
		server.stop();
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		bare.createContext("/", ex -> {
			ex.sendResponseHeaders(400, -1);
			ex.close();
		});
		bare.start();
		return bare;
	}

	@Test
	public void loginChecksInOrderThenShowsServersError() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		View screen = login.getWindow().getDecorView();
		// Each row is phone, password, expected dialog title. The checks run in this order, so an
		// earlier bad field hides later ones: 10 digits fail the phone format, 5 characters are
		// too short and 21 are too long.
		String[][] cases = { { "", "", "手机号不能为空" }, { "1", "", "密码不能为空" }, { "1380000000", "1", "手机号格式错误" },
				{ USER, "12345", "密码不能小于6个字符" }, { USER, "123456789012345678901", "密码不能大于20个字符" } };
		for (String[] c : cases) {
			type(screen, R.id.username_edit, c[0]);
			type(screen, R.id.password_edit, c[1]);
			screen.findViewById(R.id.login_botton).performClick();
			assertEquals(c[2], shadowOf(dialog()).getTitle());
			dialog().dismiss();
		}
		// The phone is still USER from the last row; only the password changes, so the request
		// reaches the server and is refused.
		type(screen, R.id.password_edit, "654321");
		screen.findViewById(R.id.login_botton).performClick();
		waitFor(() -> dialog().isShowing());
		assertEquals("登录失败", shadowOf(dialog()).getTitle());
		assertEquals("密码错误", shadowOf(dialog()).getMessage());
		// After a failure the button is enabled again, the screen stays open and nobody is logged
		// in.
		assertTrue(screen.findViewById(R.id.login_botton).isEnabled());
		assertFalse(login.isFinishing());
		assertNull(NetDataHelper.getInstance().getCurrentUser());

		// a 400 with no body, then no answer at all: each is the server's error and gives the button back
		HttpServer bare = answer400WithNoBody();
		// The first pass hits the 400 server; the finally block stops it, so the second pass gets
		// no answer at all.
		for (int i = 0; i < 2; i++) {
			dialog().dismiss();
			screen.findViewById(R.id.login_botton).performClick();
			try {
				waitFor(() -> dialog().isShowing());
			} finally {
				bare.stop(0);
			}
			assertEquals("服务器出错", shadowOf(dialog()).getMessage());
			assertTrue(screen.findViewById(R.id.login_botton).isEnabled());
		}
	}

	@Test
	public void registerLogsInAndClosesLoginOrShowsServersError() throws Exception {
		LoginActivity login = openLogin(home());
		// Register opens from login for request code 1.
		Intent opened = tapForResult(login, R.id.register_link, 1);
		RegisterActivity register = start(RegisterActivity.class, opened);
		View screen = register.getWindow().getDecorView();
		// USER already has an account, so this first attempt fails with a dialog.
		type(screen, R.id.register_username_edit, USER);
		type(screen, R.id.register_password_edit, "abcdef");
		screen.findViewById(R.id.register_button).performClick();
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("注册失败", shadowOf(dialog()).getTitle());
		assertEquals("账号已存在", shadowOf(dialog()).getMessage());

		// Only the phone changes; the new account registers and is logged in.
		type(screen, R.id.register_username_edit, "13700000003");
		screen.findViewById(R.id.register_button).performClick();
		waitFor(register::isFinishing);
		assertEquals(10, shadowOf(register).getResultCode());
		assertEquals("13700000003", NetDataHelper.getInstance().getCurrentUser().getAccount());
		assertEquals("13700000003", SharedPreUtil.getInstance().getUser().getAccount());
		// Register's result 10 makes login finish with 20, the same code a normal login gives
		// main.
		shadowOf(login).receiveResult(opened, 10, null);
		assertTrue(login.isFinishing());
		assertEquals(20, shadowOf(login).getResultCode());

		// a 400 with no body is the server's error
		HttpServer bare = answer400WithNoBody();
		// A fresh RegisterActivity, started without an intent because the first one has finished.
		View again = start(RegisterActivity.class, null).getWindow().getDecorView();
		type(again, R.id.register_username_edit, "13700000004");
		type(again, R.id.register_password_edit, "abcdef");
		again.findViewById(R.id.register_button).performClick();
		try {
			waitFor(() -> "服务器出错".equals(shadowOf(dialog()).getMessage()));
		} finally {
			bare.stop(0);
		}
	}
}
