/*
 * Sub screens inherit doBack, which sends a back-control tap into onBackPressed, so any override
 * of that also runs.
 */
package com.taltevan.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's sub screens; the title bar's back control calls doBack through android:onClick.
 */
public class BaseActivity extends FragmentActivity {

	public void doBack(View view) {
		onBackPressed();
	}
}
