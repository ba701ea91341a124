/*
 * Lets the user pick a province, city and district from three linked spinners filled from a local
 * database, and returns the choice to the caller as one semicolon-joined string. When started with
 * type "city", the incoming "selected" extra is split into the three names so each spinner can
 * start on them. Picking a province rebuilds the two lower spinners with its code, and picking a
 * city rebuilds the district spinner. Pressing back returns the current three names in the same
 * "a;b;c;" form.
 */
package com.taltevan.hnds007.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevan.base.BaseActivity;
import com.taltevan.bean.CityListEntity;
import com.taltevan.db.CityListDBManager;
import com.taltevan.hnds007.R;
import com.taltevan.hnds007.adapter.CityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends BaseActivity{

	/**
	 * Each init method opens the manager and database anew and closes both before building the
	 * adapter, so no connection stays open between spinner rebuilds.
	 */
	private CityListDBManager dbm;
	private SQLiteDatabase db;
	private TextView title;
	
	private Spinner spinner1 = null;
	private Spinner spinner2 = null;
	private Spinner spinner3 = null;
	
	/**
	 * Names currently chosen at each level. Before the lists are built they hold the preselected
	 * names parsed from the intent, and each is cleared once its row is found.
	 */
	private String province = null;
	private String city = null;
	private String district = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // This must run before setContentView, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.citylist);
        
        spinner1 = (Spinner)findViewById(R.id.spinner1);
        spinner2 = (Spinner)findViewById(R.id.spinner2);
        spinner3 = (Spinner)findViewById(R.id.spinner3);
        // Prompts shown as the title of each spinner's dropdown dialog.
        spinner1.setPrompt("省");
        spinner2.setPrompt("城市");
        spinner3.setPrompt("地区");
        
        title = (TextView) findViewById(R.id.title);
		title.setText("所在地选择");
        
        // This reads the "type" extra without a null check, so the launching intent must carry it;
        // only the "city" type parses a preselection.
        if(getIntent().getStringExtra("type").equals("city")){
    		String selectname = getIntent().getStringExtra("selected");
        	// For example, "A;B;C;" gives separator positions 1, 3 and 5, so province is A, city
        	// is B and district is C. The >0 checks reject a missing separator (-1) and an empty
        	// province, which leaves all three names null so every spinner starts at its first
        	// row.
        	int nFirstSpace = selectname.indexOf(";", 0);
        	int nSecondSpace = selectname.indexOf(";", nFirstSpace+1);
        	int nThirdSpace = selectname.indexOf(";", nSecondSpace+1);
        	if(nFirstSpace>0 && nSecondSpace>0 && nThirdSpace>0
        			){
        		province = selectname.substring(0, nFirstSpace);
        		city = selectname.substring(nFirstSpace+1, nSecondSpace);
        		district = selectname.substring(nSecondSpace+1, nThirdSpace);
        	}
        }
        // Only the province list is built here; the city and district lists follow from its
        // selection listener.
        initSpinner1();
    }

    public void initSpinner1()
    {
        dbm = new CityListDBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        
        List<CityListEntity> list = new ArrayList<CityListEntity>();
		int i = 0, npos = 0;
		Cursor cursor = null;
        try
        {
        	// Each row yields one entity whose pcode field holds that row's own code, and the
        	// level below uses it as its pcode filter.
        	String sql = "select * from province";
    		cursor = db.rawQuery(sql,null); 
    		// The loop adds every row but the last, and the last row is read once more after the
    		// loop. An empty result throws inside the try and ends in the catch with an empty
    		// list. Any other exception also keeps the rows already added.
    		cursor.moveToFirst();
            while (!cursor.isLast())
            {
            	
        		String code = cursor.getString(cursor.getColumnIndex("code"));
                // names are stored as GBK-encoded blobs in column 2
                byte[] blb = cursor.getBlob(2);
                String name = new String(blb, "gbk");
            	CityListEntity myListItem = new CityListEntity();
            	myListItem.setName(name);
                myListItem.setPcode(code);
            	list.add(myListItem);
            	cursor.moveToNext();
				// npos records the row index of the preselected name, and i counts the rows added
				// before this one, so a match on the third row gives npos 2. Clearing province
				// makes the match apply only once.
				if(province!=null && province.compareTo(name)==0){
					npos = i;
					province = null;
				}
				i++;
            }
    		String code = cursor.getString(cursor.getColumnIndex("code"));
            byte[] blb = cursor.getBlob(2);
            String name = new String(blb, "gbk");
        	CityListEntity myListItem = new CityListEntity();
        	myListItem.setName(name);
            myListItem.setPcode(code);
        	list.add(myListItem);
			// After the loop, i equals the number of rows already added, which is the last row's
			// index.
			if(province!=null && province.compareTo(name)==0){
				npos = i;
				province = null;
			}
        }
        catch (Exception ex)
        {
        }
        if (cursor != null)
        	cursor.close();
        dbm.closeDatabase();
        db.close();
        // The adapter and listener are replaced only when rows were read, so a failed query leaves
        // the previous list in place.
        if (list.size() > 0)
        {
        	CityListAdapter myAdapter = new CityListAdapter(this, list);
        	spinner1.setAdapter(myAdapter);
        	spinner1.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
        	// Selects npos, which is 0 when nothing matched, and the listener can then react by
        	// rebuilding the levels below.
        	spinner1.setSelection(npos, true);
        }
    }

    /**
     * Same pattern as initSpinner1, but limited to cities whose pcode is the chosen province's
     * code, and it preselects the stored city name.
     */
    public void initSpinner2(String pcode)
    {
        dbm = new CityListDBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        
        List<CityListEntity> list = new ArrayList<CityListEntity>();
		int i = 0, npos = 0;
		Cursor cursor = null;
        try
        {
        	String sql = "select * from city where pcode=?";
    		cursor = db.rawQuery(sql,new String[]{pcode}); 
    		cursor.moveToFirst();
            while (!cursor.isLast())
            {
        		String code = cursor.getString(cursor.getColumnIndex("code"));
                byte[] blb = cursor.getBlob(2);
                String name = new String(blb, "gbk");
            	CityListEntity myListItem = new CityListEntity();
            	myListItem.setName(name);
                myListItem.setPcode(code);
            	list.add(myListItem);
            	cursor.moveToNext();
				if(city!=null && city.compareTo(name)==0){
					npos = i;
					city = null;
				}
				i++;
            }
    		String code = cursor.getString(cursor.getColumnIndex("code"));
            byte[] blb = cursor.getBlob(2);
            String name = new String(blb, "gbk");
        	CityListEntity myListItem = new CityListEntity();
        	myListItem.setName(name);
            myListItem.setPcode(code);
        	list.add(myListItem);
			if(city!=null && city.compareTo(name)==0){
				npos = i;
				city = null;
			}
        }
        catch (Exception ex)
        {
        }
        if (cursor != null)
        	cursor.close();
        dbm.closeDatabase();
        db.close();
        if (list.size() > 0)
        {
        	CityListAdapter myAdapter = new CityListAdapter(this, list);
        	spinner2.setAdapter(myAdapter);
        	spinner2.setOnItemSelectedListener(new SpinnerOnSelectedListener2());
        	spinner2.setSelection(npos, true);
        }
    }

    /**
     * Same pattern again for districts matching pcode. It is called with a province code from
     * listener 1 and with a city code from listener 2.
     */
    public void initSpinner3(String pcode)
    {
        dbm = new CityListDBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        
        List<CityListEntity> list = new ArrayList<CityListEntity>();
		int i = 0, npos = 0;
		Cursor cursor = null;
        try
        {
        	String sql = "select * from district where pcode=?";
    		cursor = db.rawQuery(sql,new String[]{pcode}); 
    		cursor.moveToFirst();
            while (!cursor.isLast())
            {
        		String code = cursor.getString(cursor.getColumnIndex("code"));
                byte[] blb = cursor.getBlob(2);
                String name = new String(blb, "gbk");
            	CityListEntity myListItem = new CityListEntity();
            	myListItem.setName(name);
                myListItem.setPcode(code);
            	list.add(myListItem);
            	cursor.moveToNext();
				if(district!=null && district.compareTo(name)==0){
					npos = i;
					district = null;
				}
				i++;
            }
        	String code = cursor.getString(cursor.getColumnIndex("code"));
            byte[] blb = cursor.getBlob(2);
            String name = new String(blb, "gbk");
        	CityListEntity myListItem = new CityListEntity();
        	myListItem.setName(name);
            myListItem.setPcode(code);
        	list.add(myListItem);
			if(district!=null && district.compareTo(name)==0){
				npos = i;
				district = null;
			}
        }
        catch (Exception ex)
        {
        }
        if (cursor != null)
        	cursor.close();
        dbm.closeDatabase();
        db.close();
        if (list.size() > 0)
        {
        	CityListAdapter myAdapter = new CityListAdapter(this, list);
        	spinner3.setAdapter(myAdapter);
        	spinner3.setOnItemSelectedListener(new SpinnerOnSelectedListener3());
        	spinner3.setSelection(npos, true);
        }
    }

    class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener
    {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id)
		{
			// Stores the chosen name for the result string and passes the row's code down to both
			// lower spinners.
			province = ((CityListEntity)adapterView.getItemAtPosition(position)).getName();//获取当前View对象的数据值
			province.trim();
			String pcode = ((CityListEntity)adapterView.getItemAtPosition(position)).getPcode();
			initSpinner2(pcode);
			// Here districts are filtered by the province code. The district list for the chosen
			// city comes from listener 2 once the city spinner selects a row.
			initSpinner3(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
    }

    class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener
    {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id)
		{
			// Rebuilds only the district spinner, filtered by the chosen city's code.
			city = ((CityListEntity)adapterView.getItemAtPosition(position)).getName();//获取当前View对象的数据值
			city.trim();
			String pcode = ((CityListEntity)adapterView.getItemAtPosition(position)).getPcode();
			initSpinner3(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
    }

    class SpinnerOnSelectedListener3 implements AdapterView.OnItemSelectedListener
    {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id)
		{
			district = ((CityListEntity)adapterView.getItemAtPosition(position)).getName();//获取当前View对象的数据值
			district.trim();
			// Shows the full current choice as a toast each time a district is picked.
			Toast.makeText(CityListActivity.this, province + " " + city + " " + district, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
    }
    
    @Override
	public void onBackPressed() {
		// Reuses the launching intent so that its original extras travel back with the updated
		// "selected" value, in the format onCreate parses. A level that was never chosen appears
		// as the text null.
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        bundle.putString("selected", province+";"+city+";"+district+";");
        intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		
		// The result must be set before super.onBackPressed finishes the activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	@Override
	public void doBack(View view) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
