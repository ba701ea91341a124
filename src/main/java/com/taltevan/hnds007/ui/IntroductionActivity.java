/*
 * Shows one of two server-provided introduction pages in a WebView, picked by the "type" intent
 * extra ("column" or "software"). getData starts a background GET that returns a JSON string, and
 * myHandler passes the result back to the main thread. On success, updateData sets up the WebView
 * and loads that string as a URL; on failure, a dialog appears and the screen closes when it is
 * dismissed. MyWebChromeClient moves the progress bar and swaps the WebView for a fullscreen
 * custom view (such as a video) and back. myView and myCallback track that custom view, and
 * onBackPressed checks them before web history.
 */
package com.taltevan.hnds007.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltevan.hnds007.R;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;

@SuppressLint("JavascriptInterface")
public class IntroductionActivity extends FragmentActivity {

    private TextView bartitle;
    private ProgressBar mProgressBar;
    private WebView mWebContent;

    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallback = null;
    private MyWebChromeClient mWebChromeClient = null;

    private String strbartitle;
    private String strcontent;

    private String requestUrl;

    protected static final int GETINFOERROR = 0x101;
    protected static final int GETINFOSUCCESS = 0x102;

    /** Set by onDestroy; a screen left while the request ran has no window for a dialog. */
    private boolean mDestroyed;

    /**
     * The handler is created while the activity is built on the main thread, so messages sent from
     * the worker thread in getData are handled on the main thread, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETINFOSUCCESS:
                    // This only runs after onCreate has returned, so initView has already set
                    // mWebContent for updateData.
                    updateData();
                    break;
                case GETINFOERROR:
                    // The activity is finished when the dialog is dismissed, so the user sees it.
                    if (!mDestroyed) {
                        new AlertDialog.Builder(IntroductionActivity.this).setTitle("获取信息失败").setMessage("服务器出错").setPositiveButton("确定", null).show()
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        IntroductionActivity.this.finish();
                                    }
                                });
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.protocol);
        // getData runs before initView, but the reply is only handled later through the handler,
        // so the views exist by then; it also sets strbartitle, which initData reads right after.
        getData();
        initView();
        initData();
    }

    private void getData() {

        // When offline nothing is requested, so the page stays empty and no error dialog is shown.
        Boolean bConnected = NetDataHelper.isConnect(this);
        if (bConnected) {
            String strtype = getIntent().getStringExtra("type");
            if (strtype.equals("column")) {
                strbartitle = getString(R.string.left_drawer_item_column);
                requestUrl = NetDataHelper.getInstance().getURLforGetColumnInfo();
            } else if (strtype.equals("software")) {
                strbartitle = getString(R.string.left_drawer_item_software);
                requestUrl = NetDataHelper.getInstance().getURLforGetCopyright();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpReturn httpRet = null;
                    httpRet = HttpRequestUtil.sendGetRequest(requestUrl, null, null);
                    if (httpRet != null) {
                        if (httpRet.responseCode == 200) {
                            Gson gson = new Gson();
                            strcontent = gson.fromJson(httpRet.strReturns, String.class);
                            Message message = new Message();
                            message.what = GETINFOSUCCESS;
                            myHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = GETINFOERROR;
                            myHandler.sendMessage(message);
                        }
                    } else {
                        // No answer at all is reported as a server error too.
                        Message message = new Message();
                        message.what = GETINFOERROR;
                        myHandler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    private void initView() {
        bartitle = (TextView) findViewById(R.id.title);
        mWebContent = (WebView) findViewById(R.id.item_protocol_content);
        mProgressBar = (ProgressBar) findViewById(R.id.item_protocol_progress);
    }

    private void initData() {
        bartitle.setText(strbartitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the WebView so page scripts and media pause and
        // resume along with the screen.
        mWebContent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebContent.onPause();
    }

    /**
     * Back is handled in layers: first it closes a fullscreen custom view, then it goes back in
     * the WebView's history, and only then does it leave the screen with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (inCustomView()) {
            hideCustomView();
        } else if (mWebContent.canGoBack()) {
            mWebContent.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
            // The bar is only hidden here and nothing makes it visible again, so after one page
            // reaches 100 later loads show no progress.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            setFullScreen();
            // Only one custom view can be shown at a time; while one is up, a new request is
            // refused by telling its callback it is already hidden.
            if (myCallback != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The custom view takes the WebView's place in the same parent, so onHideCustomView
            // can restore it by swapping back.
            ViewGroup parent = (ViewGroup) mWebContent.getParent();
            parent.removeView(mWebContent);
            parent.addView(view);
            myView = view;
            myCallback = callback;

        }

        @Override
        public void onHideCustomView() {
            quitFullScreen();
            // If no custom view is showing, only the fullscreen flag is cleared.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(mWebContent);
                myView = null;
                myCallback = null;
            }
        }

    }

    /**
     * This is true only between onShowCustomView and onHideCustomView, which can only happen after
     * updateData has installed mWebChromeClient, so hideCustomView is never reached while that
     * field is still null.
     */
    public boolean inCustomView() {
        return (myView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN is removed from the current attributes, and FLAG_LAYOUT_NO_LIMITS is
        // cleared as well so the layout goes back inside the system bars.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    protected boolean onShare() {
        // This calls the page's own getPageInfo JavaScript function; ReportPageInfo has the
        // signature that such page script would call back with title, content and image source.
        mWebContent.loadUrl("javascript:getPageInfo()");
        return true;
    }

    @JavascriptInterface
    public void ReportPageInfo(String Title, String Content, String ImgSrc) {
    }

    /**
     * This is a view click handler with the standard onClick signature, so the layout's back
     * control follows the same layered back logic.
     */
    public void doBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is read by the handler so that no dialog is built for a window that is gone.
        mDestroyed = true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void updateData() {
        mWebChromeClient = new MyWebChromeClient();
        WebSettings webSettings = mWebContent.getSettings();
        // JavaScript and DOM storage are turned on before loadUrl, so the loaded page and its
        // embedded players can run; gb2312 is used as the default encoding when the page declares
        // none.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("gb2312");
        mWebContent.setWebChromeClient(mWebChromeClient);
        mWebContent.loadUrl(strcontent);
    }

    public class MsgReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("onReceive", "onReceive");
            // On any broadcast it receives, this resumes the WebView, undoing an earlier onPause.
            mWebContent.onResume();
        }
    }

}
