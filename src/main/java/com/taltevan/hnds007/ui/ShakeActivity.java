/*
 * Turns a phone shake into an item fetched from the server. onSensorChanged detects the shake,
 * sets bShaking and then shows a dialog, offers the login screen or starts getShakeInfo. myHandler
 * opens the item as a topic or a vote, or shows a failure dialog. Every dialog clears bShaking
 * when it is dismissed. A screen opened on success returns through onResume, which clears the flag
 * as well.
 */
package com.taltevan.hnds007.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltevan.base.BaseActivity;
import com.taltevan.bean.NewsEntity;
import com.taltevan.hnds007.R;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;

/**
 * Shake screen. A shake of the phone asks the server for an item and opens it; logged out, a
 * shake offers the login screen instead.
 */
public class ShakeActivity extends BaseActivity implements SensorEventListener {
	/**
	 * Gravity alone gives about 9.8 m/s², so only a shake takes the acceleration past this.
	 */
	private static final double SHAKETHRESHOLD = 15;
	/**
	 * Message codes from the fetch thread to myHandler.
	 */
	protected static final int GETSHAKEINFOSUCCESS = 0x101;
	protected static final int GETSHAKEINFOERROR = 0x102;

	TextView bartitle;
	private SensorManager mSensorManager;
	/**
	 * Set by a shake and cleared when its dialog closes or the screen comes back, so one shake is
	 * handled once however many sensor events it gives.
	 */
	private boolean bShaking;

	/**
	 * Shared by every dialog this screen shows, so closing any of them allows the next shake.
	 */
	private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			bShaking = false;
		}
	};

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETSHAKEINFOSUCCESS:
				NewsEntity news = (NewsEntity) msg.obj;
				// Type 1 opens the topic screen and type 2 the vote screen.
				int type = news.getInfoIndex().getInfoType();
				// Any other type opens nothing, and the next shake counts.
				if (type != 1 && type != 2) {
					bShaking = false;
					break;
				}
				Intent intent = new Intent(ShakeActivity.this, type == 1 ? TopicActivity.class : VoteActivity.class);
				// The whole entity is passed as a Serializable extra. "info" tells the opened
				// screen which screen opened it.
				intent.putExtra("news", news);
				intent.putExtra("info", "ShakeActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case GETSHAKEINFOERROR:
				new AlertDialog.Builder(ShakeActivity.this).setTitle("获取信息失败").setMessage("服务器出错")
						.setPositiveButton("确定", null).show().setOnDismissListener(mDismissListener);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shake);
		bartitle = (TextView) findViewById(R.id.title);
		bartitle.setText("摇一摇");
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bShaking = false;
		// Listening only between onResume and onPause keeps the sensor off while another screen is
		// in front.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each value is the acceleration along one axis in m/s². At rest, (0, 0, 9.8) has a
		// magnitude of 9.8 and is ignored. A shake of (12, 5, 9.8) gives √265 ≈ 16.3, which passes
		// 15.
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (bShaking || Math.sqrt(x * x + y * y + z * z) < SHAKETHRESHOLD)
			return;
		// Set before any dialog or request, so events that arrive in the meantime return early.
		bShaking = true;
		if (!NetDataHelper.isConnect(this)) {
			new AlertDialog.Builder(this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定", null).show().setOnDismissListener(mDismissListener);
		} else if (!NetDataHelper.getInstance().getLoginStatus()) {
			// Both buttons close the dialog, so the dismiss listener frees the next shake either
			// way.
			new AlertDialog.Builder(this).setTitle("请登录...")
					.setNegativeButton("进入登录界面", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request code lets onActivityResult tell this login apart.
							startActivityForResult(new Intent(ShakeActivity.this, LoginActivity.class),
									MainActivity.SHAKELOGINREQUEST);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}).setPositiveButton("以后再说", null).show().setOnDismissListener(mDismissListener);
		} else {
			getShakeInfo();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void getShakeInfo() {
		// The fetch is blocking and must stay off the main thread.
		new Thread(new Runnable() {
			public void run() {
				String requestUrl = NetDataHelper.getInstance().getURLforShakeInfo();
				HttpReturn httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
				// No answer counts as a failure too, so its dialog frees the screen for the next
				// shake.
				if (httpRet != null && httpRet.responseCode == 200) {
					Gson gson = new Gson();
					// Parsed on the worker thread; the entity reaches the handler in msg.obj.
					NewsEntity news = gson.fromJson(httpRet.strReturns, NewsEntity.class);
					myHandler.obtainMessage(GETSHAKEINFOSUCCESS, news).sendToTarget();
				} else {
					myHandler.obtainMessage(GETSHAKEINFOERROR).sendToTarget();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login made here is reported to the home screen, which then refreshes the user.
		if (requestCode == MainActivity.SHAKELOGINREQUEST && resultCode == MainActivity.LOGINRESULT) {
			// Passed on to whichever screen opened this one.
			setResult(MainActivity.LOGINRESULT, null);
		}
	}
}
