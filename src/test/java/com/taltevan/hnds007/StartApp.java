package com.taltevan.hnds007;


import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.ui.GuideActivity;
import com.taltevan.hnds007.ui.MainActivity;
import com.taltevan.hnds007.ui.SplashActivity;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The README's start command: launches the app from its launcher activity under Robolectric
 * against the Web API stand-in (seeded from -Dseed, default stubs/webapi/seed.json), follows it to
 * the home screen and prints what that screen shows.
 */
public class StartApp extends AppTestBase {

	@Override
	protected String seed() throws Exception {
		return Files.readString(Path.of(System.getProperty("seed", "stubs/webapi/seed.json")));
	}

	@Test
	public void run() {
		System.out.println("Web API stand-in at " + System.getProperty("hnds007.server"));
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
		MainActivity main = start(MainActivity.class, next);
		ViewPager hot = main.findViewById(R.id.adv_pager);
		ListView list = main.findViewById(R.id.listview);
		waitFor(() -> hot.getAdapter() != null && list.getAdapter() != null);
		System.out.println("MainActivity: " + hot.getAdapter().getCount() + " hot pages");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  " + ((NewsEntity) list.getAdapter().getItem(i)).getInfoIndex().getTitle());
	}
}
