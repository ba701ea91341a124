/*
 * Opens IntroductionActivity from the home drawer and checks that its WebView loads a page under
 * the server's base URL. It also checks that a failed fetch instead shows a dialog whose button
 * closes the screen.
 */
package com.taltevan.hnds007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.taltevan.hnds007.ui.IntroductionActivity;
import com.taltevan.hnds007.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IntroductionTest extends AppTestBase {

	/**
	 * Taps the button on main, then starts IntroductionActivity with the intent that the tap
	 * recorded.
	 */
	static IntroductionActivity open(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return start(IntroductionActivity.class, nextStarted(main));
	}

	@Test
	public void drawerButtonsShowTheServersPages() {
		MainActivity main = home();
		// Each row pairs with the button at the same index: the expected title, then the page path
		// relative to the base URL.
		String[][] cases = { { "专栏", "pages/column.html" }, { "软件介绍", "pages/copyright.html" } };
		int[] buttons = { R.id.column_btn, R.id.software_btn };
		for (int i = 0; i < 2; i++) {
			IntroductionActivity intro = open(main, buttons[i]);
			WebView web = intro.findViewById(R.id.item_protocol_content);
			// The URL is loaded only after the fetch answers, so the test polls for it.
			waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
			assertEquals(cases[i][0], ((TextView) intro.findViewById(R.id.title)).getText().toString());
			assertEquals(server.getBaseUrl() + cases[i][1], shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void serverErrorShowsDialogAndCloses() throws Exception {
		// a page entry the stand-in cannot read as text makes it answer 400; then it does not answer at all
		serve("{\"ColumnPage\": {}}");
		// The first pass gets the 400 answer; after server.stop() the second pass gets no answer;
		// both must show the same dialog and load nothing.
		for (int i = 0; i < 2; i++) {
			IntroductionActivity intro = start(IntroductionActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), IntroductionActivity.class).putExtra("type", "column"));
			waitFor(() -> dialog() != null && dialog().isShowing());
			assertEquals("获取信息失败", shadowOf(dialog()).getTitle());
			assertEquals("服务器出错", shadowOf(dialog()).getMessage());
			assertNull(shadowOf((WebView) intro.findViewById(R.id.item_protocol_content)).getLastLoadedUrl());
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(intro::isFinishing);
			server.stop();
		}
	}
}
