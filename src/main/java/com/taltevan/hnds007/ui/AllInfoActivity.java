/*
 * Shows the full info list under a fixed title by hosting NewsFragment. On every exit it sends the
 * login result to its caller.
 */
package com.taltevan.hnds007.ui;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.taltevan.base.BaseActivity;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.fragment.NewsFragment;

/**
 * All-info list: hosts NewsFragment, which loads, refreshes and opens the items itself.
 */
public class AllInfoActivity extends BaseActivity {
	TextView bartitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_allinfo);
		bartitle = (TextView) findViewById(R.id.title);
		bartitle.setText("全部信息");
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			NewsFragment fragment = new NewsFragment();
			Bundle bundle = new Bundle();
			// The fragment gets its title through the "text" argument.
			bundle.putString("text", "全部信息");
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.allinfo_content, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// A login may have happened in a topic or vote screen opened from the list, so back always
		// asks the home screen to refresh the user.
		setResult(MainActivity.LOGINRESULT, null);
		super.onBackPressed();
		// Runs after the finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
