/*
 * A RelativeLayout that inflates a player layout and wraps one MediaPlayer drawing into its
 * SurfaceView, with a cover image, a loading tip and a control bar holding play and full-screen
 * check boxes, a seek bar and time labels. setDataSource resets the player and prepares it
 * asynchronously; onPrepared then sets the prepared flag, fits the surface to the video's aspect
 * ratio and starts a Handler loop that copies the play position into the bar and labels. The
 * check-box listener drives play and pause, which are refused until prepared, and switching
 * between the default layout and a fitted full-screen layout that also hides registered views and
 * the pull-to-refresh footer. The host context must be an Activity.
 */
package com.taltevan.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevan.hnds007.R;

import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerView  extends RelativeLayout implements  View.OnClickListener,
																	CompoundButton.OnCheckedChangeListener,
																	SurfaceHolder.Callback,
																	MediaPlayer.OnPreparedListener,
																	MediaPlayer.OnCompletionListener{
	
	/**
	 * Cover image under the surface; its bitmap is cleared when playback starts.
	 */
	public ImageView imageView;
	private ImageView imageViewIcon;
	/**
	 * Set fully transparent in the constructor and made opaque only on start; nothing here makes
	 * it transparent again.
	 */
	private SurfaceView surfaceView;
	private LinearLayout mediaControl;
	private TextView loadingtip;
	
	private CheckBox playCheckBox=null;
	private CheckBox fullScreenCheckBox=null;
	/**
	 * Counts milliseconds: max is the duration, progress is the current position, and user drags
	 * go straight to seekTo.
	 */
	private SeekBar seekBar=null;		//音乐播放
	private TextView playPositionTextView=null;		//音乐时间
	private TextView durationTextView=null;			//音乐总时间
	private MediaPlayer mediaPlayer = null;
	private Display currDisplay;
    /**
     * Null unless setFooter is called, in which case setFooterVisibleState does nothing.
     */
    private PullToRefreshView mParentPullToRefreshView = null;
	private String URIFileName="";
	
	/**
	 * What values the Handler switches on; MESSAGE_SEEKBAR_KICK re-sends itself,
	 * MESSAGE_MEDIACONTROL_DELAYHIDE hides the control bar.
	 */
	private final int MESSAGE_SEEKBAR_KICK = 1;
	private final int MESSAGE_MEDIACONTROL_DELAYHIDE = 2;
	private final int MESSAGE_CANCEL_PRESSBACK = 3;
	
	/**
	 * Copies taken on first layout and null before it; AdjustSurfaceViewSize changes the surface
	 * copy, so setDefaultScreen restores the fitted size.
	 */
	private LayoutParams defaultImageViewlayoutParams;
	private LayoutParams defaultSurfaceViewlayoutParams;
	private boolean cancelDelayHideMediaControl=false;
	private boolean prepareFinish=false;
	/**
	 * Cleared by setDataSource before each reset, so a new source is not played before its own
	 * onPrepared.
	 */
	private boolean prepared=false;		//onPrepared后才可start、pause
	private Activity parentActivity;
	/**
	 * Empty until setGoneViewListForFullScreen replaces it; hidden on full screen and shown again
	 * on restore.
	 */
	private ArrayList<View> mViewList;
	
	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Throws ClassCastException if the view is inflated with a non-Activity context.
		parentActivity=(Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_mediaplayer, this);
		
		imageView=(ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(this);
		mediaControl=(LinearLayout) findViewById(R.id.mediacontrol);
		loadingtip=(TextView) findViewById(R.id.loadingtip);
		imageViewIcon=(ImageView) findViewById(R.id.imageViewIcon);
		surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(this); //设置Surface生命周期回调
		surfaceView.setOnClickListener(this);
		surfaceView.setAlpha(0);
		// One player per view, created here and released in onDetachedFromWindow.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		
		seekBar=(SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress from the Handler loop also calls this method; without the check each
				// tick would seek to where playback already is.
				if (fromUser) {
					mediaPlayer.seekTo(progress);
				}
			}
		});
		
		playCheckBox = (CheckBox) findViewById(R.id.playCheckBox);
		playCheckBox.setOnCheckedChangeListener(this);
		
		fullScreenCheckBox = (CheckBox) findViewById(R.id.fullScreenCheckBox);
		fullScreenCheckBox.setOnCheckedChangeListener(this);
		
		playPositionTextView=(TextView) findViewById(R.id.playPosition);
		durationTextView=(TextView) findViewById(R.id.duration);
		
		//获取SurfaceView的默认尺寸
		ViewTreeObserver vto2 = surfaceView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so the defaults come from the first layout pass
				// only.
				surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				surfaceviewDefaultHeight = surfaceView.getHeight();
				surfaceviewDefaultWidth = surfaceView.getWidth();
				defaultImageViewlayoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
				defaultSurfaceViewlayoutParams = new RelativeLayout.LayoutParams(surfaceView.getLayoutParams());
			}
			
		});
		
		//吸顶
		mViewList = new ArrayList<View>();  //需要全屏后再隐藏的控件列表
	}
	/**
	 * Converts milliseconds to mm:ss with truncating division: 125400 gives 125 s, "02:05".
	 * Minutes are not wrapped at 60, so 3725000 gives "62:05".
	 */
	public String toTime(int time) {
		
		int minute;
		int second;
		time = time/1000;
		minute = time/60;
		second = time%60;
		return String.format("%02d:%02d", minute, second);
	}
	
	int surfaceviewDefaultWidth=0;
	int surfaceviewDefaultHeight=0;
	
	/**
	 * Bound to the looper of the thread that builds the view; the kick case re-queues itself with
	 * no delay for as long as mediaPlayer is non-null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MESSAGE_SEEKBAR_KICK:{
				if(mediaPlayer!=null)
				{
					int playPosition = mediaPlayer.getCurrentPosition();
					seekBar.setProgress(playPosition);
					playPositionTextView.setText(toTime(playPosition));
					this.sendEmptyMessage(MESSAGE_SEEKBAR_KICK);
				}
			}break;
			case MESSAGE_MEDIACONTROL_DELAYHIDE:
			{
				mediaControl.setVisibility(INVISIBLE);
			}
			break;
			case MESSAGE_CANCEL_PRESSBACK:
			{
				prepareFinish=false;
			}
			default:break;
			}
		}
	};
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		System.out.println("syx test callflow onPrepared before");
		prepared=true;
		loadingtip.setVisibility(View.GONE);
		imageViewIcon.setVisibility(View.VISIBLE);
		AdjustSurfaceViewSize();				//调整为自适应比例

		seekBar.setMax(mp.getDuration());
		handler.sendEmptyMessage(MESSAGE_SEEKBAR_KICK);

			int pos = mp.getCurrentPosition();
			playPositionTextView.setText(toTime(pos));
			durationTextView.setText("/"+toTime(mp.getDuration()));

		mediaPlayer.seekTo(pos);
	}
	/**
	 * Fits the surface to the video aspect inside its current size. With a surface of 1080x600 and
	 * a 1280x720 video, 600*1280=768000 <= 1080*720=777600, so width becomes 600*1280/720=1066 and
	 * the surface is centred horizontally. With a surface of 1080x800, height becomes
	 * 1080*720/1280=607 and the surface is centred vertically. Audio-only media report 0x0 and
	 * leave the size unchanged.
	 */
	private void AdjustSurfaceViewSize(){
		//实现surface自适应
		int vw = mediaPlayer.getVideoWidth();   //当前音视频分辨率
		int vh = mediaPlayer.getVideoHeight();
		if(vw<=0 || vh<=0) //无视频流时不调整
			return;
		surfaceviewDefaultWidth = surfaceView.getWidth();   //获取到当前surfaceview布局大小
		surfaceviewDefaultHeight = surfaceView.getHeight();
		int adjsurfaceviewWidth = this.surfaceviewDefaultWidth;
		int adjsurfaceviewHeight = this.surfaceviewDefaultHeight;
        // Compares the aspect ratios by cross-multiplying, which avoids floating-point division.
        if(surfaceviewDefaultHeight*vw <= surfaceviewDefaultWidth*vh) //SurfaceView的高*视频宽 <= SurfaceView的宽*视频高
        {
            //冗余屏靠左右对齐
            adjsurfaceviewWidth = surfaceviewDefaultHeight * vw / vh;
            defaultSurfaceViewlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else if(surfaceviewDefaultHeight*vw > surfaceviewDefaultWidth*vh)
        {
            //冗余屏靠上下对齐
        	adjsurfaceviewHeight = surfaceviewDefaultWidth * vh / vw;
        	defaultSurfaceViewlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
               
        //SurfaceView适应布局
        defaultSurfaceViewlayoutParams.width = adjsurfaceviewWidth;
        defaultSurfaceViewlayoutParams.height = adjsurfaceviewHeight;
        surfaceView.setLayoutParams(defaultSurfaceViewlayoutParams);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("syx test callflow surfaceCreated before");
		// The player can only render once a surface exists, so the display is attached here and
		// not in the constructor.
		mediaPlayer.setDisplay(holder);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		System.out.println("syx test callflow surfaceChanged " + width + " : " + height);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("syx test callflow surfaceDestroyed");
		//播放停留时间点，下次点击播放从此位置开始播放
		if (mediaPlayer.isPlaying()) {
			int pos=mediaPlayer.getCurrentPosition();		//获取时间点
			mediaPlayer.pause();
		}
		playCheckBox.setChecked(false);
		fullScreenCheckBox.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		
		 switch (v.getId()) {
		 case R.id.imageView:
		 case R.id.surfaceView:
			 if(mediaControl.isShown()){
	            	mediaControl.setVisibility(INVISIBLE);
	            }else {
	            	mediaControl.setVisibility(VISIBLE);      //首次弹起控制面板
	            	handler.removeMessages(MESSAGE_MEDIACONTROL_DELAYHIDE);
	                handler.sendEmptyMessageDelayed(MESSAGE_MEDIACONTROL_DELAYHIDE,4000);  //发送消息延迟隐藏控制面板
	            }
			 break;
		 default:
			 break;
		 }
		
	}
	
	//全屏播放
	void setFullScreen(){	
		// Puts the orientation in the video's shape, square counting as landscape, and stretches
		// the surface to MATCH_PARENT without fitting the aspect; the screen metrics are only
		// logged.
		parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		//获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int SurfaceViewWidth = dm.widthPixels;
        int SurfaceViewHeight = dm.heightPixels;
        System.out.println("log SurfaceViewWidth: "+SurfaceViewWidth+"  SurfaceViewHeight: "+SurfaceViewHeight);
        //获取当前视频分辨率
		int VideoWidth = mediaPlayer.getVideoWidth();   
		int VideoHeight = mediaPlayer.getVideoHeight();
		if(VideoWidth>0 && VideoHeight>0){ //　若有视频流存在
			if (VideoWidth >= VideoHeight) {
				//横屏
					parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} 
			else if (VideoWidth < VideoHeight) {
					//竖屏
					parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
			
			//设置为全屏  
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);  
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(layoutParams);  
			parentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置Activity全屏
		}
		else{
			Toast.makeText(parentActivity, "\u95bf\u71b8\u67bb\u93b7\u5cf0\u5f47\u95bf\u71b8\u67bb\u93b7\u70fd\ue576\u95bf\u71b8\u67bb\u93b7\u950b\u4f05\u6fb6\u904d\u6553\u93c2\u3086\u5af9", Toast.LENGTH_SHORT).show();
		}
	}

	//吸顶全屏
	void setAdjustFullScreen(){
		//吸顶隐藏其它控件
		if(!mViewList.isEmpty()){
			for(View view:mViewList){
				view.setVisibility(View.GONE);
			}
		}
		// Views and the footer are hidden before the stream check, so with no video they stay
		// hidden until setDefaultScreen runs.
		setFooterVisibleState(false);

		//获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//屏幕尺寸
		int surfaceViewWidth = dm.widthPixels;
		int surfaceViewHeight = dm.heightPixels;
		//获取当前视频分辨率
		int VideoWidth = mediaPlayer.getVideoWidth();
		int VideoHeight = mediaPlayer.getVideoHeight();

		if(VideoWidth>0 && VideoHeight>0){ //　若有视频流存在
			if (VideoWidth >= VideoHeight) {
				//横屏
				surfaceViewWidth = dm.heightPixels;
				surfaceViewHeight = dm.widthPixels;
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else if (VideoWidth < VideoHeight) {
				//竖屏
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}

			int vw = VideoWidth;   //当前音视频分辨率
			int vh = VideoHeight;
			int adjsurfaceviewWidth = surfaceViewWidth;
			int adjsurfaceviewHeight = surfaceViewHeight;
			if(surfaceViewHeight*vw <= surfaceViewWidth*vh) //屏幕高*视频宽 <= 屏幕宽*视频高
			{
				//冗余屏靠左右对齐
				adjsurfaceviewWidth = adjsurfaceviewHeight * vw / vh;
			}
			else
			{
				//冗余屏靠上下对齐
				adjsurfaceviewHeight = adjsurfaceviewWidth * vh / vw;
			}

			//图标 设置为全屏
			RelativeLayout.LayoutParams imageViewlayoutParams = new RelativeLayout.LayoutParams(this.imageView.getLayoutParams());
			imageViewlayoutParams.width = LayoutParams.MATCH_PARENT;
			imageViewlayoutParams.height = LayoutParams.MATCH_PARENT;
			this.imageView.setLayoutParams(imageViewlayoutParams);

			//播放窗口 设置为全屏 ,调整视频显示区域比例
			RelativeLayout.LayoutParams surfaceViewlayoutParams = new RelativeLayout.LayoutParams(adjsurfaceviewWidth,adjsurfaceviewHeight);
			surfaceViewlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(surfaceViewlayoutParams);
			parentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置Activity全屏
		}
		else{
			Toast.makeText(parentActivity, "\u95bf\u71b8\u67bb\u93b7\u5cf0\u5f47\u95bf\u71b8\u67bb\u93b7\u70fd\ue576\u95bf\u71b8\u67bb\u93b7\u950b\u4f05\u6fb6\u904d\u6553\u93c2\u3086\u5af9", Toast.LENGTH_SHORT).show();
		}
	}

	//取消全屏
	void setDefaultScreen(){
		//恢复吸顶隐藏的控件
		if(!mViewList.isEmpty()){
			for(View view : mViewList){
				view.setVisibility(View.VISIBLE);
			}
		}
		setFooterVisibleState(true);
		
		// The null checks cover a restore before the first layout has captured the defaults.
		if(defaultSurfaceViewlayoutParams!=null){
			surfaceView.setLayoutParams(defaultSurfaceViewlayoutParams);
		}
		if(defaultImageViewlayoutParams!=null){
			imageView.setLayoutParams(defaultImageViewlayoutParams);
		}
		parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		WindowManager.LayoutParams attrs = parentActivity.getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		parentActivity.getWindow().setAttributes(attrs);
		parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayer.seekTo(0);
		playCheckBox.setChecked(false);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 switch (buttonView.getId()) {
		 	case R.id.playCheckBox:
		 		processPlayPauseAction(isChecked);
		 		break;
		 	case R.id.fullScreenCheckBox:
		 		processFullDefaultScreenAction(isChecked);
		 		break;
		 	default:
		 		break;
		 }	
	}

	void processPlayPauseAction(boolean isChecked){
		if(isChecked && prepared){
			// The surface becomes opaque on start so the video shows over the cover image.
			surfaceView.setAlpha(1);
			mediaPlayer.start();
			imageViewIcon.setVisibility(View.GONE);
			imageView.setImageBitmap(null);   //清除播放后的视频保留帧。
		}
		else if(isChecked){
			// Still loading: the box goes back until onPrepared has run.
			playCheckBox.setChecked(false);
		}
		else if(prepared){
			mediaPlayer.pause();
			imageViewIcon.setVisibility(View.VISIBLE);
		}
	}
	
	void processFullDefaultScreenAction(boolean isChecked){
		if(isChecked){
			setAdjustFullScreen(); //吸顶全屏模式
		}
		else{
			setDefaultScreen();
		}
	}

	/**
	 * Returns true only when it left full screen, so the host can treat back as handled; false
	 * means nothing changed.
	 */
	public boolean onBack(){
		boolean bBack=false;
		if(fullScreenCheckBox.isChecked()){
			setDefaultScreen();
			fullScreenCheckBox.setChecked(false);
			bBack=true;
		}
		return bBack;
	}
	/**
	 * Unchecking the play box pauses through the listener, and reset takes the player back to idle
	 * for the new source. When the source cannot be set, exceptions are only printed and nothing is
	 * prepared. The loading tip stays until onPrepared hides it.
	 */
	public void setDataSource(String url){
		URIFileName = url;
		if(mediaPlayer!=null)
		{
			playCheckBox.setChecked(false);
			mediaPlayer.reset();
			// With prepared false and no onPrepared after a failed source, the play box keeps
			// snapping back.
			prepared=false;
		}
		try {
			mediaPlayer.setDataSource(URIFileName);
			mediaPlayer.prepareAsync();
			loadingtip.setVisibility(View.VISIBLE);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view is gone with its screen: the player is released, which also ends the
		// MESSAGE_SEEKBAR_KICK loop.
		mediaPlayer.release();
		mediaPlayer=null;
	}
	/**
	 * 通知详情页视频全屏时，吸顶控件隐藏
	 */
	public void setGoneViewListForFullScreen(ArrayList<View> viewList){
		// The caller's list itself is kept, so later changes to it take effect on the next switch.
		mViewList = viewList;
	}
	/**
	 * Shows or hides the pull-up footer of the registered PullToRefreshView; full screen passes
	 * false and restore passes true.
	 */
	public void setFooterVisibleState(boolean bVisible){
		if(mParentPullToRefreshView!=null)
			mParentPullToRefreshView.setPullUpVisibleState(bVisible);
	}
	
	public void setFooter(PullToRefreshView pullToRefreshView){
		mParentPullToRefreshView = pullToRefreshView;
	}
	
}
