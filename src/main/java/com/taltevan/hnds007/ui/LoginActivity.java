/*
 * Runs the login screen: it gives early hints on input length when a field loses focus, checks the
 * input on submit, and posts the account and password from a worker thread. myHandler turns each
 * reply into a dialog or a finished login back on the main thread. The HTTP status picks the path:
 * 200 parses an AccountEntity and finishes with MainActivity.LOGINRESULT, 4xx shows the server's
 * error text, and anything else or no reply shows a generic server error. The login button is
 * disabled while a request runs, and every reply path in the handler enables it again. A
 * registration opened from here that returns REGISTERRESULT also closes this screen as logged in.
 */
package com.taltevan.hnds007.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taltevan.base.BaseActivity;
import com.taltevan.bean.AccountEntity;
import com.taltevan.bean.ErrorMsg;
import com.taltevan.hnds007.R;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.tool.SharedPreUtil;
import com.taltevan.view.CleanableEditText;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements OnClickListener {
	public static final int REGISTERREQUEST = 1;
	public static final int REGISTERRESULT = 10;
	TextView title;
	private Button register_link_btn, btlogin;
	private CleanableEditText edname, edpassword;

	protected static final int LOGINERROR = 0x101;
	protected static final int LOGINSUCCESS = 0x102;
	protected static final int LOGINSERVESERROR = 0x103;

	/** Set by onDestroy; a screen left or turned while the request ran has no window for a dialog. */
	private boolean mDestroyed;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.login);

		initView();
		initData();
	}

	private void initView() {

		title = (TextView) findViewById(R.id.title);

		edname = (CleanableEditText) findViewById(R.id.username_edit);
		edname.setFocusableInTouchMode(true);
		edpassword = (CleanableEditText) findViewById(R.id.password_edit);
		edpassword.setFocusableInTouchMode(true);
		edname.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					String username = edname.getText().toString().trim();
					// The text is trimmed first, so "1380000000 " with a trailing space counts 10
					// characters and shows the hint; this is only a toast and does not block
					// submitting.
					if (username.length() != 11) {
						Toast.makeText(LoginActivity.this, "不是正确的手机号", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
		edpassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String password = edpassword.getText().toString().trim();
					// For example, a trimmed length of 5 shows the "under 6" hint and 21 shows the
					// "over 20" hint; 6 through 20 pass silently.
					if (password.length() < 6) {
						Toast.makeText(LoginActivity.this, "密码不能小于6个字符", Toast.LENGTH_SHORT).show();
					} else if (password.length() > 20) {
						Toast.makeText(LoginActivity.this, "密码不能大于20个字符", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btlogin = (Button) this.findViewById(R.id.login_botton);
		btlogin.setOnClickListener(new LoginListener());

		register_link_btn = (Button) findViewById(R.id.register_link);
		register_link_btn.setOnClickListener(this);
	}

	private void initData() {
		title.setText("登陆举手");

		// Fills in the account of a stored user so a returning user only has to type the password.
		AccountEntity user = SharedPreUtil.getInstance().getUser();
		if (user != null) {
			edname.setText(user.getAccount());
		}
	}

	// 登录结果处理
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGINSERVESERROR:
				if (!mDestroyed) {
					new AlertDialog.Builder(LoginActivity.this).setTitle("登录失败").setMessage("服务器出错").setPositiveButton("确定", null).show();
				}
				btlogin.setEnabled(true);
				btlogin.setText(R.string.login_label_login);
				break;
			case LOGINSUCCESS:
				AccountEntity userinfo = (AccountEntity) msg.obj;
				btlogin.setEnabled(true);
				btlogin.setText(R.string.login_label_login);
				// 更新登录数据
				NetDataHelper.getInstance().LoginApp(userinfo);
				setResult(MainActivity.LOGINRESULT, null);
				finish();
				break;
			case LOGINERROR:
				// msg.obj holds the error text taken from the server's ErrorMsg body, or the server
				// error text when the body has none.
				if (!mDestroyed) {
					new AlertDialog.Builder(LoginActivity.this).setTitle("登录失败").setMessage(msg.obj.toString()).setPositiveButton("确定", null)
							.show();
				}
				btlogin.setEnabled(true);
				btlogin.setText(R.string.login_label_login);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		// Connectivity is checked before the view id, so every click routed here needs a network;
		// the login button has its own listener and does not come through this method.
		Boolean bConnected = NetDataHelper.isConnect(this);
		if (!bConnected) {
			new AlertDialog.Builder(this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接").setPositiveButton("确定", null).show();
			return;
		}
		switch (v.getId()) {
		case R.id.register_link:
			// 跳转至注册界面
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, REGISTERREQUEST);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished registration counts as a login, so this screen returns the same LOGINRESULT
		// as a normal login and closes.
		if (requestCode == REGISTERREQUEST && resultCode == REGISTERRESULT) {
			setResult(MainActivity.LOGINRESULT, null);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

	}

	/**
	 * The register screen checks with this too. Returns true when the input passes.
	 */
	static boolean checkInput(Activity activity, String name, String password) {
		// The checks run in order and only the first failure is shown, so name "" and password ""
		// show only the empty-phone dialog. The text is not trimmed here, unlike the focus hints,
		// so "12345678901" with 11 characters and a 6-character password passes.
		if (name.equals("")) {
			new AlertDialog.Builder(activity).setTitle("手机号不能为空").setMessage("请重新输入").setPositiveButton("确定", null).show();
		} else if (password.equals("")) {
			new AlertDialog.Builder(activity).setTitle("密码不能为空").setMessage("请重新输入").setPositiveButton("确定", null).show();
		} else if (name.length() != 11) {
			new AlertDialog.Builder(activity).setTitle("手机号格式错误").setMessage("请重新输入").setPositiveButton("确定", null).show();
		} else if (password.length() < 6) {
			new AlertDialog.Builder(activity).setTitle("密码不能小于6个字符").setMessage("请重新输入").setPositiveButton("确定", null).show();
		} else if (password.length() > 20) {
			new AlertDialog.Builder(activity).setTitle("密码不能大于20个字符").setMessage("请重新输入").setPositiveButton("确定", null).show();
		} else {
			return true;
		}
		return false;
	}

	class LoginListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			String name = edname.getText().toString();
			String password = edpassword.getText().toString();
			if (checkInput(LoginActivity.this, name, password)) {
				System.out.println("Begin Logining ****");
				// Disabling the button keeps repeated taps from starting parallel requests until
				// the handler replies.
				btlogin.setEnabled(false);
				btlogin.setText(R.string.login_label_logining);
				Logining();
			}

		}

		public void Logining() {
			Boolean bConnected = NetDataHelper.isConnect(LoginActivity.this);
			if (!bConnected) {
				new AlertDialog.Builder(LoginActivity.this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接").setPositiveButton("确定", null).show();
				btlogin.setEnabled(true);
				btlogin.setText(R.string.login_label_login);
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					System.out.println("Logining ===");
					String requestUrl = NetDataHelper.getInstance().getURLforAuth();
					Map<String, String> params = new HashMap<String, String>();
					// The fields are read again on the worker thread; they hold what was just
					// checked because the button stays disabled until the reply.
					params.put("Account", edname.getText().toString());
					params.put("Password", edpassword.getText().toString());
					HttpReturn httpRet = null;
					httpRet = HttpRequestUtil.sendPostRequest(requestUrl, params, null);
					if (httpRet != null) {
						// Status routing: 200 leads to LOGINSUCCESS, 400 to 499 (for example 401)
						// to LOGINERROR, and any other code such as 302 or 503 to
						// LOGINSERVESERROR.
						if (httpRet.responseCode == 200) {
							System.out.println("Post Success!");
							Gson gson = new Gson();
							AccountEntity userinfo = gson.fromJson(httpRet.strReturns, AccountEntity.class);
							Message message = new Message();
							message.what = LOGINSUCCESS;
							message.obj = userinfo;
							myHandler.sendMessage(message);
						} else if (httpRet.responseCode < 500 && httpRet.responseCode >= 400) {
							System.out.println("Error===" + httpRet.responseCode);
							Gson gson = new Gson();
							ErrorMsg error = null;
							try {
								error = gson.fromJson(httpRet.strReturns, ErrorMsg.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = LOGINERROR;
							// An empty or non-JSON body carries no error text.
							message.obj = (error != null) ? error.getErrorMsg() : "服务器出错";
							myHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = LOGINSERVESERROR;
							myHandler.sendMessage(message);
						}
					} else {
						// No answer at all is reported as a server error, which gives the button back.
						Message message = new Message();
						message.what = LOGINSERVESERROR;
						myHandler.sendMessage(message);
					}

				}
			}).start();
		}
	}
}
