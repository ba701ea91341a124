/*
 * Lets the user pick one entry from one of two fixed lists in Constants, chosen by the "type"
 * extra, and shows the current choice in the title. The list uses a pinned section header, with
 * the adapter also acting as the scroll listener. A tap writes the chosen name into the launching
 * intent as "selected" and returns it with RESULT_OK. getData must run before initData, which uses
 * type and selectname.
 */
package com.taltevan.hnds007.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taltevan.base.BaseActivity;
import com.taltevan.bean.CityEntity;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.adapter.CityAdapter;
import com.taltevan.tool.Constants;
import com.taltevan.view.HeadListView;

import java.util.ArrayList;

/**
 *  星座、属相选择所有条目展示
 */
public class InfoListActivity extends BaseActivity {
	private HeadListView mListView;
	private CityAdapter mAdapter;
	private ArrayList<CityEntity> cityList;
	private String selectname;
	private int type;
	private static final int SHUXIANG = 0;
	private static final int XINGZUO = 1;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city);
		getData();
		initView();
		initData();
	}

	private void initData() {
		title.setText("当前选择-"+selectname);
		// If the type string matched neither value, type keeps its default 0, so the SHUXIANG list
		// is shown.
		if(type==SHUXIANG)
			cityList = Constants.getShuXiangList();
		else if(type == XINGZUO)
			cityList = Constants.getXingZuoList();
		mAdapter = new CityAdapter(this, cityList);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		// Inflated against the list only for its layout params, not attached; HeadListView draws
		// it as the pinned header.
		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.city_item_section, mListView, false));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				title.setText("当前选择-"+mAdapter.getItem(position).getName());
				// getExtras returns a copy, so the changed bundle has to be put back with
				// putExtras; the caller gets its own extras back with "selected" overwritten.
				Intent intent = getIntent();   
			    Bundle bundle = intent.getExtras();
				bundle.putString("selected",mAdapter.getItem(position).getName());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent); 
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	private void initView() {
		title = (TextView)findViewById(R.id.title);
		mListView = (HeadListView) findViewById(R.id.cityListView);
	}

	
	private void getData() {
		String strtype = getIntent().getStringExtra("type");
		// Any other value leaves type at 0.
		if(strtype.equals("shuxiang"))
			type = SHUXIANG;
		else if(strtype.equals("xingzuo"))
			type = XINGZUO;
		selectname = getIntent().getStringExtra("selected");
	}
}
