/*
 * Registers a phone account and logs it in. onClick checks the input and the network, then
 * disables the button. register posts the form on a worker thread and turns the status code into a
 * message. myHandler handles that message on the main thread: it re-enables the button, then logs
 * in and finishes, or shows the error.
 */
package com.taltevan.hnds007.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taltevan.base.BaseActivity;
import com.taltevan.bean.AccountEntity;
import com.taltevan.bean.ErrorMsg;
import com.taltevan.hnds007.R;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.view.CleanableEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Register screen. Checks the phone number and password as the login screen does; the new user is
 * logged in and LoginActivity.REGISTERRESULT is returned.
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {
	TextView title;
	private Button btregister;
	private CleanableEditText edname, edpassword;

	/**
	 * Message codes from the worker thread to myHandler.
	 */
	protected static final int REGISTERERROR = 0x101;
	protected static final int REGISTERSUCCESS = 0x102;
	protected static final int REGISTERSERVESERROR = 0x103;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.register);

		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		edname = (CleanableEditText) findViewById(R.id.register_username_edit);
		edpassword = (CleanableEditText) findViewById(R.id.register_password_edit);
		btregister = (Button) findViewById(R.id.register_button);
		btregister.setOnClickListener(this);
	}

	// 注册结果处理
	Handler myHandler = new Handler() {
		// A Handler built as a field is tied to the main thread that creates the activity, so
		// these dialogs and button changes run on that thread.
		public void handleMessage(Message msg) {
			// Every outcome re-enables the button, which onClick disables before sending.
			btregister.setEnabled(true);
			btregister.setText("注册");
			switch (msg.what) {
			case REGISTERSERVESERROR:
				new AlertDialog.Builder(RegisterActivity.this).setTitle("注册失败").setMessage("服务器出错").setPositiveButton("确定", null).show();
				break;
			case REGISTERSUCCESS:
				// The parsed account becomes the logged-in user before the result goes back.
				NetDataHelper.getInstance().LoginApp((AccountEntity) msg.obj);
				// The result is set before finish so the login screen receives it.
				setResult(LoginActivity.REGISTERRESULT, null);
				finish();
				break;
			case REGISTERERROR:
				// msg.obj holds the error text taken from the server's ErrorMsg body, or the server
				// error text when the body has none.
				new AlertDialog.Builder(RegisterActivity.this).setTitle("注册失败").setMessage(msg.obj.toString()).setPositiveButton("确定", null)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		String name = edname.getText().toString();
		String password = edpassword.getText().toString();
		if (!LoginActivity.checkInput(this, name, password)) {
			return;
		}
		// The network is checked before the button is disabled, so a failed check leaves the
		// button usable.
		if (!NetDataHelper.isConnect(this)) {
			new AlertDialog.Builder(this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接").setPositiveButton("确定", null).show();
		} else {
			// Disabling stops a second tap from sending a second request while one is pending.
			btregister.setEnabled(false);
			btregister.setText("正在注册...");
			register(name, password);
		}
	}

	private void register(final String name, final String password) {
		// Android does not allow network calls on the main thread.
		new Thread(new Runnable() {
			public void run() {
				String requestUrl = NetDataHelper.getInstance().getURLforAppUser();
				Map<String, String> params = new HashMap<String, String>();
				// The form field names the server expects.
				params.put("Account", name);
				params.put("Password", password);
				HttpReturn httpRet = HttpRequestUtil.sendPostRequest(requestUrl, params, null);
				Gson gson = new Gson();
				// No answer is a server error too, so the button is always given back.
				if (httpRet != null && httpRet.responseCode == 200) {
					// The body is parsed on the worker thread, and the account travels to the
					// handler in msg.obj.
					myHandler.obtainMessage(REGISTERSUCCESS, gson.fromJson(httpRet.strReturns, AccountEntity.class)).sendToTarget();
				} else if (httpRet != null && httpRet.responseCode < 500 && httpRet.responseCode >= 400) {
					ErrorMsg error = null;
					try {
						error = gson.fromJson(httpRet.strReturns, ErrorMsg.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// An empty or non-JSON body carries no error text.
					myHandler.obtainMessage(REGISTERERROR, error != null ? error.getErrorMsg() : "服务器出错").sendToTarget();
				} else {
					// Any status outside 200 and 400–499, e.g. 201 or 503, ends here.
					myHandler.obtainMessage(REGISTERSERVESERROR).sendToTarget();
				}
			}
		}).start();
	}
}
