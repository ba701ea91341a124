/*
 * Plain holder pairing a label, two bitmaps and a click listener.
 */
package com.taltevan.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public View.OnClickListener listener;
}
