/*
 * A video player view that inflates its own controls, plays one URL through a MediaPlayer drawn on
 * a SurfaceView, and switches between an inline layout and a full-screen one. setDataSource resets
 * the player and starts preparing it in the background. onPrepared then fits the surface to the
 * video's aspect ratio, sets the seek bar range and starts a 200 ms handler loop that updates the
 * bar and the time text. Play and full screen are driven by two check boxes, and their listener
 * also fires when the code itself calls setChecked, which several paths rely on. The player is
 * released when the surface is destroyed and rebuilt, seeking back to the saved position, when the
 * surface is created again.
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

/**
 * Acts as its own listener for clicks, check boxes, surface lifecycle and player events, so one
 * instance coordinates all of them through the fields below.
 */
public class MyMediaPlayerView extends RelativeLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private CheckBox playCheckBox = null;
    private CheckBox fullScreenCheckBox = null;
    private SeekBar seekBar = null;
    private TextView playPositionTextView = null;
    private TextView durationTextView = null;
    /**
     * Set to null by surfaceDestroyed and rebuilt by surfaceCreated, so code that runs between
     * those two callbacks checks it for null first.
     */
    private MediaPlayer mediaPlayer = null;
    private PullToRefreshView mParentPullToRefreshView = null; // 若有弹性下拉刷新控件，则全屏时隐藏上下部分

    // 当前播放位置
    private int currentPosition = 0;
    /**
     * The last URL given to setDataSource, kept so that surfaceCreated can prepare it again on a
     * new player.
     */
    private String URIFileName = "";

    /**
     * Message codes for the handler below. SEEKBAR_KICK drives the progress loop and
     * MEDIACONTROL_DELAYHIDE hides the control bar.
     */
    private final int MESSAGE_SEEKBAR_KICK = 1;
    private final int MESSAGE_MEDIACONTROL_DELAYHIDE = 2;
    private final int MESSAGE_CANCEL_PRESSBACK = 3;
    private boolean cancelDelayHideMediaControl = false;

    private boolean prepareFinish = false;
    // Set by onPrepared; start and pause are only valid on a prepared player.
    private boolean prepared = false;

    /**
     * Surface size from the first layout pass, measured again each time AdjustSurfaceViewSize
     * runs.
     */
    int surfaceviewDefaultWidth = 0;
    int surfaceviewDefaultHeight = 0;

    public ImageView imageView;
    private ImageView imageViewIcon;
    private LinearLayout mediaControl;
    private TextView loadingtip;
    private SurfaceView surfaceView;

    /**
     * Copies of the layout params taken on the first layout pass. The surface copy is resized by
     * AdjustSurfaceViewSize and later restored by setDefaultScreen. The fixed copy stays unchanged
     * so that setDataSource can undo the sizing done for a previous video.
     */
    private RelativeLayout.LayoutParams defaultImageViewlayoutParams;
    private RelativeLayout.LayoutParams defaultSurfaceViewlayoutParams;
    private RelativeLayout.LayoutParams defaultFixedSurfaceViewlayoutParams;
    private Display currDisplay;
    private Activity parentActivity = null;

    /**
     * Views hidden in full screen and shown again in the inline mode, replaced by
     * setGoneViewListForFullScreen.
     */
    private ArrayList<View> mViewList;

    public MyMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, since orientation, window flags and toasts all go
        // through parentActivity. Any other context makes this cast throw.
        parentActivity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_mediaplayer, this);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        mediaControl = (LinearLayout) findViewById(R.id.mediacontrol);
        loadingtip = (TextView) findViewById(R.id.loadingtip);
        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(this);
        // The surface stays fully transparent, leaving the poster imageView visible, until the
        // first successful play sets alpha to 1.
        surfaceView.setAlpha(0.0f);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The handler's setProgress calls also arrive here with fromUser false, so only a
                // drag seeks. Progress is in milliseconds, because the max is set to the duration
                // in onPrepared.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }
        });
        playCheckBox = (CheckBox) findViewById(R.id.playCheckBox);
        playCheckBox.setOnCheckedChangeListener(this);
        fullScreenCheckBox = (CheckBox) findViewById(R.id.fullScreenCheckBox);
        fullScreenCheckBox.setOnCheckedChangeListener(this);

        playPositionTextView = (TextView) findViewById(R.id.playPosition);
        durationTextView = (TextView) findViewById(R.id.duration);

        ViewTreeObserver viewTreeObserver = surfaceView.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener on its first call means the default sizes and
                        // params are captured once, from the first layout pass.
                        surfaceView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        surfaceviewDefaultHeight = surfaceView.getHeight();
                        surfaceviewDefaultWidth = surfaceView.getWidth();
                        defaultImageViewlayoutParams = new RelativeLayout.LayoutParams(
                                imageView.getLayoutParams());
                        defaultSurfaceViewlayoutParams = new RelativeLayout.LayoutParams(
                                surfaceView.getLayoutParams());
                        defaultFixedSurfaceViewlayoutParams = new RelativeLayout.LayoutParams(
                                surfaceView.getLayoutParams());
                    }
                });

        mViewList = new ArrayList<View>();
    }

    /**
     * Converts milliseconds to mm:ss, truncating the partial second. For example, 125999 becomes
     * 125 seconds, shown as 02:05. Times of 100 minutes or more show three minute digits.
     */
    public String toTime(int time) {

        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        System.out.println("syx test callflow onPrepared before");
        // From here, processPlayPauseAction lets start and pause reach the player.
        prepared = true;
        loadingtip.setVisibility(View.GONE);
        imageViewIcon.setVisibility(View.VISIBLE);
        AdjustSurfaceViewSize();
        seekBar.setMax(mp.getDuration());
        // Starts the progress loop. A loop that is already running is not cancelled first.
        handler.sendEmptyMessage(MESSAGE_SEEKBAR_KICK);
        playPositionTextView.setText(toTime(currentPosition));
        durationTextView.setText("/" + toTime(mp.getDuration()));
        // Resumes at the position saved by surfaceDestroyed, or at 0 after setDataSource cleared
        // it.
        mediaPlayer.seekTo(currentPosition);

        System.out.println("syx test callflow onPrepared after currentPosition is："+currentPosition);
    }

    /**
     * Depends on the global-layout listener having run, because it writes into
     * defaultSurfaceViewlayoutParams, which is created there. Adds centring rules to that same
     * object, so setDefaultScreen later restores this fitted size.
     */
    private void AdjustSurfaceViewSize() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        surfaceviewDefaultWidth = surfaceView.getWidth();
        surfaceviewDefaultHeight = surfaceView.getHeight();

        int adjsurfaceviewWidth = surfaceviewDefaultWidth;
        int adjsurfaceviewHeight = surfaceviewDefaultHeight;

        // Fits the video inside the surface by comparing cross-products instead of dividing
        // ratios. Surface 1080x600 with video 1920x1080: 1152000 <= 1166400, so width =
        // 600*1920/1080 = 1066, centred horizontally.
        // An audio-only or unknown size (0) keeps the surface as it is.
        if (videoHeight > 0 && surfaceviewDefaultHeight * videoWidth <= surfaceviewDefaultWidth * videoHeight)
        {
            adjsurfaceviewWidth = surfaceviewDefaultHeight * videoWidth / videoHeight;
            defaultSurfaceViewlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else if (surfaceviewDefaultHeight * videoWidth > surfaceviewDefaultWidth * videoHeight)
        {
            // Letterbox case. A 600x1080 surface with 1920x1080 video gives 1080*1920 > 600*1080,
            // so the height becomes 600*1080/1920 = 337, centred vertically.
            adjsurfaceviewHeight = surfaceviewDefaultWidth * videoHeight / videoWidth;
            defaultSurfaceViewlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        defaultSurfaceViewlayoutParams.width = adjsurfaceviewWidth;
        defaultSurfaceViewlayoutParams.height = adjsurfaceviewHeight;
        surfaceView.setLayoutParams(defaultSurfaceViewlayoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("syx test callflow surfaceCreated before");
        // A player exists here only if this is the first surface since the constructor or
        // setDataSource ran. After surfaceDestroyed nulls it, a new one is built and, if a URL was
        // set, prepared again.
        if (mediaPlayer == null && !URIFileName.isEmpty()) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            try {
                mediaPlayer.setDataSource(URIFileName);
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException
                    | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        } else if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
        // Attaches the player in every branch, including the constructor's player on the first
        // call.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        System.out.println("syx test callflow surfaceChanged " + width + " : " + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("syx test callflow surfaceDestroyed");
        // Saves the position before release, so onPrepared on the next player can seek back to it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        currentPosition = mediaPlayer.getCurrentPosition();
        // Unchecking runs the check box listener, which pauses through processPlayPauseAction and
        // leaves full screen, so these calls must come before release and the null assignment
        // below.
        playCheckBox.setChecked(false);
        fullScreenCheckBox.setChecked(false);
        mediaPlayer.release();
        mediaPlayer = null;
        // Once mediaPlayer is null, the handler's progress loop stops rescheduling itself.
        prepared = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView:
            case R.id.surfaceView:
                // Tapping the video or poster toggles the control bar. Showing it removes any
                // pending hide first, so the 4 s timer restarts on each tap.
                if (mediaControl.isShown()) {
                    mediaControl.setVisibility(View.INVISIBLE);
                }
                else {
                    mediaControl.setVisibility(View.VISIBLE);
                    handler.removeMessages(MESSAGE_MEDIACONTROL_DELAYHIDE);
                    handler.sendEmptyMessageDelayed(MESSAGE_MEDIACONTROL_DELAYHIDE, 4000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the surface to fill the screen for the video's orientation, hides the registered views
     * and the footer, and sets the fullscreen window flag.
     */
    void setAdjustFullScreen() {
        int VideoWidth = 0;
        int VideoHeight = 0;
        int SurfaceViewWidth = 0;
        int SurfaceViewHeight = 0;

        if (!mViewList.isEmpty())
        {
            for (View view : mViewList)
            {
                view.setVisibility(View.GONE);
            }
        }

        setFooterVisibleState(false);

        DisplayMetrics dm = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        SurfaceViewWidth = dm.widthPixels;
        SurfaceViewHeight = dm.heightPixels;

        VideoWidth = mediaPlayer.getVideoWidth();
        VideoHeight = mediaPlayer.getVideoHeight();

        int marginT = 0;
        int marginB = 0;
        if (VideoWidth > 0 && VideoHeight > 0) {
            // 视频全屏操作
            if (VideoWidth >= VideoHeight) {
                // 横屏视频
                int temp = SurfaceViewWidth;
                // The metrics were read before the landscape request takes effect. Swapping width
                // and height computes the size for the rotated screen, which assumes the activity
                // was in portrait, as setDefaultScreen leaves it.
                SurfaceViewWidth = SurfaceViewHeight;
                SurfaceViewHeight = temp;
                parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (VideoWidth < VideoHeight) {
                // 竖屏视频
                parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Same cross-product fit as AdjustSurfaceViewSize. With 1280x720 video on a 1080x2340
            // screen, after the swap 1280*1080 <= 720*2340, so the width becomes 1080*1280/720 =
            // 1920.
            if (VideoWidth * SurfaceViewHeight <= VideoHeight * SurfaceViewWidth) {
                SurfaceViewWidth = SurfaceViewHeight * VideoWidth / VideoHeight;
            } else {
                // Otherwise the height shrinks, and the leftover space is split into margins. With
                // 1080x1350 video on 1080x2340, the height is 1350 and the 990 left over gives 495
                // above and 495 below. An odd remainder puts the extra pixel at the bottom.
                int marginAll = SurfaceViewHeight;
                SurfaceViewHeight = SurfaceViewWidth * VideoHeight / VideoWidth;
                marginAll -= SurfaceViewHeight;
                marginT = marginAll / 2;
                marginB = marginAll - marginT;
            }

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    imageView.getLayoutParams());
            // The poster fills the full-screen area.
            layoutParams1.width = LayoutParams.MATCH_PARENT;
            layoutParams1.height = LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(layoutParams1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    SurfaceViewWidth, SurfaceViewHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins(0, marginT, 0, marginB);
            surfaceView.setLayoutParams(layoutParams);

            parentActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Toast.makeText(parentActivity, "获取视频信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves full screen by showing the registered views and footer again and restoring the saved
     * params. The null checks cover a call made before the first layout pass.
     */
    void setDefaultScreen() {
        if (!mViewList.isEmpty())
        {
            for (View view : mViewList)
            {
                view.setVisibility(View.VISIBLE);
            }
        }

        setFooterVisibleState(true);

        if (defaultSurfaceViewlayoutParams != null)
        {
            surfaceView.setLayoutParams(defaultSurfaceViewlayoutParams);
        }
        if (defaultImageViewlayoutParams != null)
        {
            imageView.setLayoutParams(defaultImageViewlayoutParams);
        }

        parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        final WindowManager.LayoutParams attrs = parentActivity.getWindow().getAttributes();
        // Clears the fullscreen bit through the window attributes, then removes
        // FLAG_LAYOUT_NO_LIMITS as well.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        parentActivity.getWindow().setAttributes(attrs);
        parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mediaPlayer.seekTo(0);
        // Unchecking the box runs processPlayPauseAction(false), which pauses and shows the play
        // icon again.
        playCheckBox.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also runs for programmatic setChecked calls, but only when the checked state actually
        // changes.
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

    void processPlayPauseAction(boolean isChecked) {
        // The first play makes the surface visible and clears the poster bitmap, so the poster
        // does not return after a pause.
        if (isChecked && prepared) {
            surfaceView.setAlpha(1.0f);
            mediaPlayer.start();
            imageViewIcon.setVisibility(View.GONE);
            imageView.setImageBitmap(null);
        } else if (isChecked) {
            // Still loading: the box goes back until onPrepared has run.
            playCheckBox.setChecked(false);
        } else if (prepared) {
            mediaPlayer.pause();
            imageViewIcon.setVisibility(View.VISIBLE);
        }
    }

    void processFullDefaultScreenAction(boolean isChecked) {
        // 旋屏操作
        if (isChecked) {
            // Only the case where both dimensions are 0 is refused here. Unchecking the box
            // re-enters this method with false and restores the inline layout.
            int VideoWidth = mediaPlayer.getVideoWidth();
            int VideoHeight = mediaPlayer.getVideoHeight();

            // 获取视频信息失败时，取消全屏勾选
            if (VideoWidth == 0 && VideoHeight == 0) {
                Toast.makeText(parentActivity, "获取视频信息失败", Toast.LENGTH_SHORT).show();
                fullScreenCheckBox.setChecked(false);
            } else {
                setAdjustFullScreen();
            }
        } else {
            setDefaultScreen();
        }
    }

    /**
     * Returns true when a back press was used to leave full screen, and false when the view has
     * nothing to undo.
     */
    public boolean onBack() {
        if (fullScreenCheckBox.isChecked()) {
            setDefaultScreen();
            // Changing the box fires the listener, which runs setDefaultScreen a second time.
            fullScreenCheckBox.setChecked(false);
            return true;
        }
        return false;
    }

    /**
     * Loads a new URL from position 0. If the surface is gone, only the URL is stored and
     * surfaceCreated prepares it later.
     */
    public void setDataSource(String url) {

        URIFileName = url;
        // 置视频播放位置为0
        currentPosition = 0;
        // Unchecking play runs processPlayPauseAction(false), which pauses a playing video; reset
        // then takes the player back to idle, the one state that takes a new source.
        if (mediaPlayer != null) {
            playCheckBox.setChecked(false);
            mediaPlayer.reset();
            prepared = false;
        }

        if (surfaceView != null && defaultFixedSurfaceViewlayoutParams != null)
        {
            // Restores the first-layout params so the next onPrepared fits the new video starting
            // from the original surface size.
            surfaceView.setLayoutParams(defaultFixedSurfaceViewlayoutParams);
        }
        // The surface is gone: surfaceCreated prepares URIFileName on a new player.
        if (mediaPlayer == null)
            return;

        try {

            mediaPlayer.setDataSource(URIFileName);
            mediaPlayer.prepareAsync();
            // The loading tip stays visible until onPrepared hides it.
            loadingtip.setVisibility(View.VISIBLE);
        } catch (IllegalArgumentException | SecurityException
                | IllegalStateException | IOException e) {
            e.printStackTrace();
            Toast.makeText(parentActivity, "获取视频信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the default Handler constructor, so messages run on the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SEEKBAR_KICK:
                    if (mediaPlayer != null) {
                        // This local shadows the field, so the tick leaves the saved resume
                        // position untouched.
                        int currentPosition = mediaPlayer
                                .getCurrentPosition();
                        seekBar.setProgress(currentPosition);
                        playPositionTextView.setText(toTime(currentPosition));
                        // Reschedules itself every 200 ms for as long as a player exists.
                        handler.sendEmptyMessageDelayed(
                                MESSAGE_SEEKBAR_KICK, 200);
                    }
                    break;
                case MESSAGE_MEDIACONTROL_DELAYHIDE:
                    mediaControl.setVisibility(View.INVISIBLE);
                    break;
                case MESSAGE_CANCEL_PRESSBACK:
                    prepareFinish = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The list must not be null, since both screen modes call isEmpty on it.
     */
    public void setGoneViewListForFullScreen(ArrayList<View> viewList)
    {
        mViewList = viewList;
    }

    /**
     * Does nothing until setFooter has supplied a PullToRefreshView.
     */
    public void setFooterVisibleState(boolean bVisible)
    {
        if (mParentPullToRefreshView != null)
        {
            mParentPullToRefreshView.setPullUpVisibleState(bVisible);
        }
    }

    public void setFooter(PullToRefreshView pullToRefreshView)
    {
        mParentPullToRefreshView = pullToRefreshView;
    }
}
