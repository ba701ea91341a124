/*
 * Lets the signed-in user edit their profile: the form is filled from a deep copy of the current
 * user held by NetDataHelper, the head picture is replaced through the gallery or camera plus a
 * square crop, and zodiac animal, constellation and city are picked in child screens whose answers
 * come back through onActivityResult. On the "完成" tap the text fields are POSTed on one worker
 * thread and, if a new head was cropped, header.jpg is uploaded on another; both report to
 * myHandler on the UI thread. The flags bheaduploadfinished and btextmodifyfinished must both be
 * true before modifyFinished shows success and the screen closes. The live user object is updated
 * field by field only after each server success.
 */
package com.taltevan.hnds007.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taltevan.base.Conf;
import com.taltevan.bean.AccountEntity;
import com.taltevan.hnds007.R;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;
import com.taltevan.httputil.UploadUtil;
import com.taltevan.tool.Options;
import com.taltevan.view.imageshow.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the upload listener that initData registers on the UploadUtil singleton; onBackPressed
 * and modifyFinished set that listener back to null.
 */
public class AcountInfoEditActivity extends FragmentActivity implements View.OnClickListener,UploadUtil.OnUploadProcessListener
{
	private CircularImage userinforedit_head_btn;
	private EditText nikename;
	private RadioButton radiomale;	
	private RadioButton radiofemale;
	private TextView signtext;
	private ImageView signedit;
	private TextView constellationtext;
	private ImageView constellationedit;
	private EditText phonenumber;
	private EditText email;
	private TextView cityname;
	private ImageView cityedit;
	private EditText description;
	
	TextView back;
	TextView title;
	TextView righttext;
	
    /**
     * Seeds the form and passes the current choices to the picker screens; saving reads the
     * widgets, not this object, so picker results change only the widgets.
     */
    private AccountEntity userEdit; // current userInfo  	
	
	/**
	 * True means no head upload is pending: setPicToView sets it false after a new crop, and
	 * UPLOADHEADSUCCESS sets it true again.
	 */
	private Boolean bheaduploadfinished;
	/**
	 * Stays false until the text POST answers 200, so the success dialog cannot appear before the
	 * server accepted the fields.
	 */
	private Boolean btextmodifyfinished;
	
    /* 请求识别码 */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request codes must differ so onActivityResult can route each result: 0, 1 and 2 belong to
     * the image flow, 10, 20 and 30 to the picker screens.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESIZE_REQUEST_CODE = 2;
    private static final int SHUXIANGEDIT_REQUEST_CODE = 10;
    private static final int XINGZUOEDIT_REQUEST_CODE = 20;
    private static final int CITYEDIT_REQUEST_CODE = 30;
    
    // 裁剪后图片的宽(X)和高(Y),320 X 320的正方形
    private static final int output_X = 320;
    /**
     * Sent to the crop screen as outputX and outputY, together with a 1:1 aspect.
     */
    private static final int output_Y = 320;
    
    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "header.jpg";
    
	/**
	 * Handler message codes; a failed head upload shows the same dialog as a failed save.
	 */
	protected static final int MODIFYINFOERROR = 0x101;
	protected static final int MODIFYINFOSUCCESS = 0x102;
	protected static final int UPLOADHEADERROR = 0x103;
	protected static final int UPLOADHEADSUCCESS = 0x104;

	/** Set by onDestroy; a screen left while a request ran has no window for a dialog. */
	private boolean mDestroyed;
	    

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acountinfo_edit);
		
		// initView must come before initData, because initData writes into the widgets that
		// initView looks up.
		getData();
		initView();
		initData();
	}
	
	private void getData()
	{		
	}
	
	private void initView()
	{    	
    	back = (TextView) findViewById(R.id.back);
    	title = (TextView) findViewById(R.id.title);
    	righttext = (TextView) findViewById(R.id.right_text);
    	righttext.setOnClickListener(this);

    	userinforedit_head_btn = (CircularImage)findViewById(R.id.userinfoedit_head);
    	userinforedit_head_btn.setOnClickListener(this);
    	nikename = (EditText)findViewById(R.id.userinfoedit_nikename_edit);
    	radiomale = (RadioButton)findViewById(R.id.userinforedit_radio_male);
    	radiofemale = (RadioButton)findViewById(R.id.userinforedit_radio_female);        
    	signtext = (TextView)findViewById(R.id.userinforedit_sign_text);
    	signtext.setOnClickListener(this);
    	signedit = (ImageView)findViewById(R.id.userinforedit_sign_edit);
    	signedit.setOnClickListener(this);        
    	constellationtext = (TextView)findViewById(R.id.userinforedit_constellation_text);  
    	constellationtext.setOnClickListener(this);
    	constellationedit = (ImageView)findViewById(R.id.userinforedit_constellation_edit);
    	constellationedit.setOnClickListener(this);
    	phonenumber = (EditText)findViewById(R.id.userinforedit_phonenumber_edit);
    	email = (EditText)findViewById(R.id.userinforedit_email_edit);
    	cityname = (TextView)findViewById(R.id.userinforedit_city_text);
    	cityname.setOnClickListener(this);
    	cityedit = (ImageView)findViewById(R.id.userinforedit_city_edit);
    	cityedit.setOnClickListener(this);
    	description = (EditText)findViewById(R.id.userinforedit_self_description_edit);

    	// Starting with the head marked finished means a save with no new picture waits only for
    	// the text POST.
    	bheaduploadfinished = true;
    	btextmodifyfinished = false;
	}
	
	private void initData()
	{ 		
		// Init Title
    	back.setText("取消");
    	title.setText("编辑资料");
    	righttext.setText("完成");
		

        // The copy keeps edits on this screen away from the shared user until the server accepts
        // them.
        AccountEntity current_login_user = NetDataHelper.getInstance().getCurrentUser();
        
        try {
        	userEdit = (AccountEntity) current_login_user.deepCopy();
		} catch (Exception e) {		
			e.printStackTrace();
		}
        
        String headimg = userEdit.getHeadPic();
        // An empty head URL shows the bundled default image; otherwise ImageLoader fetches it into
        // the circular view with the shared list options.
        if (headimg.equals("")) {
        	userinforedit_head_btn.setImageResource(R.drawable.user_head);
        }
    	else {
    		ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = Options.getListOptions();
			imageLoader.displayImage(headimg, userinforedit_head_btn, options);	           	
    	}
    	nikename.setText(userEdit.getNickName());

    	// Sex 1 checks male and any other value checks female, matching the "1" or "2" that the
    	// save sends.
    	if (userEdit.getSex() == 1) {
    		radiomale.setChecked(true);
        }
    	else {
    		radiofemale.setChecked(true);
        }
    	
    	signtext.setText(userEdit.getShuXiang());
    	
    	constellationtext.setText(userEdit.getXingZuo());
    	
    	phonenumber.setText(userEdit.getPhoneNumber());

    	email.setText(userEdit.getEmail());

    	cityname.setText(userEdit.getPosition());

    	description.setText(userEdit.getDescription());
    	
		// Registered here so onUploadDone, onUploadProcess and initUpload on this activity receive
		// upload events.
		UploadUtil.getInstance().setOnUploadProcessListener(this);
	}	
	

	public void onClick(View v) 
	{   	
		// The connectivity check gates every click, pickers included; with no network only the
		// error dialog appears.
		Boolean bConnected = NetDataHelper.isConnect(this);
		if (!bConnected) {
			new AlertDialog.Builder(this)
			.setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
			.setPositiveButton("确定",null).show();
		} 
		else {	
		switch (v.getId()) {
		// 修改头像
		case R.id.userinfoedit_head: {		
		    // The negative button opens the gallery and the positive button the camera; both paths
		    // end in the crop screen.
		    new AlertDialog.Builder(AcountInfoEditActivity.this)
		    .setTitle("设置头像...")
		    .setNegativeButton("相册", 
		    	new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();	
		        	Intent intent;
		            // The picked image comes back as data.getData() under IMAGE_REQUEST_CODE and
		            // is handed straight to the crop.
		            intent = new Intent(Intent.ACTION_PICK, null);
		            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		            startActivityForResult(intent, IMAGE_REQUEST_CODE);
		        }
		    })
		    .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	dialog.dismiss();	
		            // 判断存储卡是否可用，存储照片文件
		            if (isSdcardExisting()) {
		            	Intent intentFromCapture = new Intent(
		            		MediaStore.ACTION_IMAGE_CAPTURE);
		                // EXTRA_OUTPUT makes the camera write the photo to header.jpg, so
		                // onActivityResult rebuilds that URI instead of reading the result intent.
		                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
		                intentFromCapture.putExtra("android.intent.extra.videoQuality", 0);
		                startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
		            } else {
		            	Toast.makeText(AcountInfoEditActivity.this, "请插入sd卡", Toast.LENGTH_LONG).show();
		            }
		        }
		    })
		    .show();
			}
			break;

		case R.id.userinforedit_sign_text:
		case R.id.userinforedit_sign_edit:
		{				
			Intent intentsign = new Intent(AcountInfoEditActivity.this, InfoListActivity.class); 
			// Each picker gets its list type and the current value under "selected" and answers
			// under the same key.
			intentsign.putExtra("type", "shuxiang");
			intentsign.putExtra("selected", userEdit.getShuXiang());
			startActivityForResult(intentsign, SHUXIANGEDIT_REQUEST_CODE);  
		}
		break;

		case R.id.userinforedit_constellation_text:
		case R.id.userinforedit_constellation_edit:{	
			Intent intentxingzuo = new Intent(AcountInfoEditActivity.this, InfoListActivity.class);
			intentxingzuo.putExtra("type", "xingzuo");
			intentxingzuo.putExtra("selected", userEdit.getXingZuo());
			startActivityForResult(intentxingzuo, XINGZUOEDIT_REQUEST_CODE);  
		}
		break;

		case R.id.userinforedit_city_text:
		case R.id.userinforedit_city_edit:{	
			Intent intentcity = new Intent(AcountInfoEditActivity.this, CityListActivity.class);
			intentcity.putExtra("type", "city");
			intentcity.putExtra("selected", userEdit.getPosition());
			startActivityForResult(intentcity, CITYEDIT_REQUEST_CODE);  
		}
		break;

		case R.id.right_text:	       	
	        // The head upload runs on its own thread, alongside the text POST, and both report
	        // back through myHandler. Where the connection may not upload, it waits and the
	        // network settings open instead.
	        if (!bheaduploadfinished && !Conf.getInstance(this).IsPhySicalStateSupportJob(this, Conf.JOB_TYPE_UPLOAD)){
	        	Conf.setNetwork(this);
	        }else if (!bheaduploadfinished){  
		        new Thread(new Runnable() {
		            public void run() {
		            	String requestHeadUrl = NetDataHelper.getInstance().getURLforUserHeader();	        			            	
						// This is the file saveBitmap2file wrote from the last crop.
						File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME); 
						UploadUtil.getInstance().uploadFile( file,requestHeadUrl,null);								  		            	
		            }
		        }).start();
	        }
			// The text POST starts in every case, even when the settings screen was opened; the
			// head then stays pending, so success is not shown until a later tap uploads it.
			new Thread(new Runnable() {
	            public void run() {
	            	
			  	  	System.out.println("AppUserModifying ===");
			  	    String requestUrl = NetDataHelper.getInstance().getURLforAppUserModify();
			  	    Map<String, String> params = new HashMap<String, String>();
			  	    // The worker thread reads widget text directly, so the request carries what is
			  	    // on screen at the tap; PhoneNo and BirthDay are always sent empty.
			  	    params.put("NickName", nikename.getText().toString()); 
			  	    params.put("Sex", radiomale.isChecked()?"1":"2"); 
			  	    params.put("Email", email.getText().toString());			  	    	
			  	    params.put("PhoneNumber", phonenumber.getText().toString());			  	    	
			  	    params.put("Position", cityname.getText().toString());
			  	    params.put("PhoneNo", "");			  	    	
			  	    params.put("Description", description.getText().toString());
			  	    params.put("BirthDay", "");			  	    	
			  	    params.put("ShuXiang", signtext.getText().toString()); 
			  	    params.put("XingZuo", constellationtext.getText().toString()); 			  	    	
			  	    	
		  	    	HttpReturn httpRet = HttpRequestUtil.sendPostRequest(requestUrl, params,null);
			  	    // Any status other than 200, or no answer at all, is reported as
			  	    // MODIFYINFOERROR.
			  	    if (httpRet !=null){
				  	    if (httpRet.responseCode == 200){
   		  	    			System.out.println("AppUserModify Post Success!");
			  	    			
		  				// Results are posted as messages because this runs off the UI thread,
		  				// while dialogs and widgets must be touched on it.
		  				Message message = new Message();
		  				message.what = MODIFYINFOSUCCESS; 	               
		  				myHandler.sendMessage(message);	  	  	  	           			            		
		  			}
		  			else{
		  				Message message = new Message();
		  				message.what = MODIFYINFOERROR; 	               
		  				myHandler.sendMessage(message);	  	  	  	           			            		
		  			}	
	  			}
	  			else{
	  				Message message = new Message();
	  				message.what = MODIFYINFOERROR;
	  				myHandler.sendMessage(message);
	  			}
	            }
	        }).start();
			
			break;

		default: 
			break;
		}
	  }
	}
	
	  @Override  
	  public void onBackPressed() { 	
		// Removes this activity as the UploadUtil listener before the screen is left.
		UploadUtil.getInstance().setOnUploadProcessListener(null);
	    super.onBackPressed();	  
	    // Called after super.onBackPressed has finished the activity, so the slide animation
	    // replaces the default exit transition.
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
	  }  	
	
   	/**
   	 * Has the public void method taking a View that an android:onClick attribute in a layout
   	 * needs.
   	 */
   	public void doBack(View view)
   	{
   		AcountInfoEditActivity.this.onBackPressed();
   	}
   	  
	protected void onDestroy() {
	    super.onDestroy();
	    mDestroyed = true;
	}	  
	  
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, the
	 * main thread, so handleMessage runs there.
	 */
	Handler myHandler = new Handler(){
	    @Override
	    public void handleMessage(android.os.Message msg) 
	    {
	        switch(msg.what)
	        {
	        case MODIFYINFOERROR:
	        case UPLOADHEADERROR:{
	        	if (!mDestroyed) {
	        	new AlertDialog.Builder(AcountInfoEditActivity.this)
	    	    .setTitle("修改信息失败")
	    	    .setMessage("服务器出错")
	    	    .setPositiveButton("确定",null)
	    		.show();	        			        		
	        	}
	        }
	        break;

	        case MODIFYINFOSUCCESS:{
	        	
	        	// The widget values are copied into the live user only now, after a 200 reply, so
	        	// a failed save leaves the shared user unchanged.
	        	NetDataHelper.getInstance().getCurrentUser().setNickName(nikename.getText().toString());
	        	NetDataHelper.getInstance().getCurrentUser().setSex(radiomale.isChecked()?1:2);
	        	NetDataHelper.getInstance().getCurrentUser().setShuXiang(signtext.getText().toString());
	        	NetDataHelper.getInstance().getCurrentUser().setXingZuo(constellationtext.getText().toString());
	        	NetDataHelper.getInstance().getCurrentUser().setPhoneNumber(phonenumber.getText().toString());
	        	NetDataHelper.getInstance().getCurrentUser().setEmail(email.getText().toString());
	        	NetDataHelper.getInstance().getCurrentUser().setPosition(cityname.getText().toString());
	        	NetDataHelper.getInstance().getCurrentUser().setDescription(description.getText().toString());
	        		        		        	
	        	btextmodifyfinished = true;
	        	modifyFinished();
	        } 	
	         break;

	        case UPLOADHEADSUCCESS:{
	        	
	        	// msg.obj is the AccountEntity parsed in onUploadDone; only its head picture URL
	        	// is taken.
	        	AccountEntity userhead = (AccountEntity)msg.obj; 
	        	NetDataHelper.getInstance().getCurrentUser().setHeadPic(userhead.getHeadPic());

	        	bheaduploadfinished = true;
	        	modifyFinished();	        
	        } 	
	         break;

	        default: break; 
	        }
	        super.handleMessage(msg);
	    }
	};
	
	/**
	 * Both the text save and the head upload call this; whichever finishes second shows the
	 * success dialog and sets result code 50; the screen closes when the dialog is dismissed.
	 */
	protected void modifyFinished() {
		// Example: the text POST succeeds first with a head upload pending, so true and false
		// means nothing happens; the later UPLOADHEADSUCCESS makes both true and the dialog shows.
		if (btextmodifyfinished && bheaduploadfinished)
		{
			if (!mDestroyed) {
        	new AlertDialog.Builder(AcountInfoEditActivity.this)
    	    .setTitle("修改信息成功")
    	    .setMessage("修改信息成功")
    	    .setPositiveButton("确定",null)
    		.show()
    		.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			public void onDismiss(DialogInterface dialog) {
    				finish();
    			}
    		});
			}
		
		// Runs whether or not the dialog could be shown, so the listener is cleared and the result
		// set even after the screen is gone.
		UploadUtil.getInstance().setOnUploadProcessListener(null);
		
		setResult(MainActivity.ACOUNTINFOEDITRESULT, null);
		}
	}		
	
	
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // Each picker result is shown in a toast and written into its TextView, which the save
	    // reads later.
	    if (requestCode == SHUXIANGEDIT_REQUEST_CODE && resultCode == RESULT_OK) { 			     
		    Bundle bundle = data.getExtras(); 			     
		    Toast.makeText(AcountInfoEditActivity.this, bundle.getString("selected"), Toast.LENGTH_SHORT).show();	    
		    
		    signtext.setText(bundle.getString("selected"));
	    }	
	    
	    if (requestCode == XINGZUOEDIT_REQUEST_CODE && resultCode == RESULT_OK) { 			     
		    Bundle bundle = data.getExtras(); 			     
		    Toast.makeText(AcountInfoEditActivity.this, bundle.getString("selected"), Toast.LENGTH_SHORT).show();	    
		    
		    constellationtext.setText(bundle.getString("selected"));
	    }
	    
	    if (requestCode == CITYEDIT_REQUEST_CODE && resultCode == RESULT_OK) { 			     
		    Bundle bundle = data.getExtras(); 			     
		    Toast.makeText(AcountInfoEditActivity.this, bundle.getString("selected"), Toast.LENGTH_SHORT).show();	    
		    
		    cityname.setText(bundle.getString("selected"));
	    }	    
	    
	    
	    // Only the image flow checks for cancellation here: camera (1) or gallery (0) leads to the
	    // crop (2), and the crop leads to setPicToView.
	    if (resultCode != RESULT_CANCELED) {
	 
	    // 拍照
	    if (requestCode == CAMERA_REQUEST_CODE) {
	 
	        // 判断存储卡是否可以用，可用进行存储
	        if (isSdcardExisting()) {
	            // The camera result is taken from the file it was told to write, not from the
	            // returned intent.
	            startPhotoZoom(getImageUri());
	        } else {
	            Toast.makeText(AcountInfoEditActivity.this, "未找到存储卡，无法存储照片！",
	                    Toast.LENGTH_LONG).show();
	        }
	 
	    }
	 
	    else if (requestCode == IMAGE_REQUEST_CODE) {
	 
	        startPhotoZoom(data.getData());
	    } else if (requestCode == RESIZE_REQUEST_CODE) {
	        // With return-data set, the crop returns the bitmap in the "data" extra of this
	        // intent.
	        if (data != null) {
	            setPicToView(data);
	        }
	    }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}		
	
    // 判断sdcard是否存在
    private boolean isSdcardExisting() {
        // Only a read-write mount counts; a read-only state differs from MEDIA_MOUNTED and yields
        // false.
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    } 	
    
    public void startPhotoZoom(Uri uri) {
 
        // The crop is asked for a 1:1 square at output_X by output_Y, returned as a bitmap inside
        // the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");         
        // 设置裁剪         
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", output_X);         
        intent.putExtra("outputY", output_Y);         
        intent.putExtra("return-data", true);         
        startActivityForResult(intent, RESIZE_REQUEST_CODE);
    }	
    
    /**      
     * 保存裁剪之后的图片数据     
     * @param picdata    
     */   
    private void setPicToView(Intent picdata) 
    {         
        Bundle extras = picdata.getExtras();         
        if (extras != null) 
        {             
            // The cropped bitmap is written to header.jpg and shown at once, but it only reaches
            // the server when the user taps "完成".
            Bitmap photo = extras.getParcelable("data");             
            @SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(getResources(), photo);
            saveBitmap2file(photo);

		    // Marking the head pending makes the next save upload the file and hold the success
		    // dialog until that upload answers.
		    bheaduploadfinished = false;	             
            
            userinforedit_head_btn.setImageDrawable(drawable); 

            // save the head temporarily, until user click save button
            
        }    
    }     
            
   /** 
     * 头像图片文件的Uri 
     */
   private Uri getImageUri() {
       // The same external-storage path serves as camera output, crop input, saved file and upload
       // source.
       return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
   }   	
   
   /**
    * Writes JPEG at quality 100 over the same header.jpg each time; false when it cannot be written.
    */
   private boolean saveBitmap2file(Bitmap bmp){      
   	    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        // Built by string joining but points at the same file as getImageUri.
        String filename=Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME;         
        try {
        	stream = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// compress reports failure as false; a failed close also turns the result into false.
		boolean saved = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
		return saved;   
    }   

	/**
	 * Runs on the upload thread; only responseCode 1 is treated as success, its message parsed as
	 * an AccountEntity JSON and posted to the UI thread. Any other code posts UPLOADHEADERROR.
	 */
	public void onUploadDone(int responseCode, String message) {
		if (responseCode == 1){
	        Gson gson = new Gson();
	        AccountEntity userinfo = gson.fromJson(message, AccountEntity.class);  
		  					
	        // Built off the UI thread and handed to myHandler, which applies the head URL on the
	        // main thread.
	        android.os.Message msg = new android.os.Message();
	        msg.what = UPLOADHEADSUCCESS;
			msg.obj = userinfo;
	        myHandler.sendMessage(msg);         	
		}
		else {
	        android.os.Message msg = new android.os.Message();
	        msg.what = UPLOADHEADERROR;
	        myHandler.sendMessage(msg);
		}
  		System.out.println(String.format("********onUploadDone  responseCode=%d message=%s", responseCode,message));
	}

	/**
	 * Progress callbacks required by the listener interface are left empty.
	 */
	public void onUploadProcess(int uploadSize) {
	}

	public void initUpload(int fileSize) {
	}	
}
