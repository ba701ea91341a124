/*
 * Shows one checkbox bound to the shared Conf setting that limits the app to Wi-Fi. It reads the
 * stored value on open and writes it back on every change. Changes made by the user also raise a
 * dialog saying the app must be restarted before they apply.
 */
package com.taltevan.hnds007.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltevan.base.Conf;
import com.taltevan.hnds007.R;

public class ConfigActivity extends FragmentActivity{
    private Conf mConf;
    TextView bartitle;
    private CheckBox mWifi;
    /**
     * This is false while initData sets the box from the stored config, so that programmatic
     * change writes the value back without the restart dialog; it is true afterwards.
     */
    private boolean bNoStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config);
        bNoStart = false;
        // initView must run before initData, which uses the views it finds. The listener is
        // attached before mConf is set, and this works only because initData assigns mConf before
        // it calls setChecked.
        initView();
        initData();
    }

    private void initView() {
    	bartitle = (TextView) findViewById(R.id.title);
    	mWifi = (CheckBox)findViewById(R.id.config_wifi);
    	mWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mConf.setIsOnlyWorkInWifi(true);
                } else {
                	mConf.setIsOnlyWorkInWifi(false);
                }
                
                if(bNoStart)
                {
                	Wrring();
                }
            }
        });
    }
    
    private void Wrring()
    {
		new AlertDialog.Builder(this).setTitle("此功能需要重启应用才有效").setMessage("请退出应用，再次进入应用时，新的设置才生效").setPositiveButton("确定", null).show();
    }

    private void initData() {
        bartitle.setText(R.string.left_drawer_item_setting);
        mConf = Conf.getInstance(this);
        
        if (mConf.getIsOnlyWorkInWifi()) {
        	mWifi.setChecked(true);
        } else {
        	mWifi.setChecked(false);
        }
        bNoStart = true;
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	public void doBack(View view) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
