/*
 * Plays a lesson's video stream in a static TXLivePlayer and wraps it with a three-tab pager,
 * download, share and purchase actions. onCreate reads the lesson details from the launching
 * Intent. initView then wires the views and uses the price and purchase state to decide between
 * starting playback and showing the buy button. Player state and views are static so the static
 * startPlayRtmp, stopPlayRtmp and the player listener can drive them, which requires initView to
 * have run first. A floating action button expands or collapses three tab buttons through chained
 * translate and scale animations, and each playback start posts a chapter-state update to the
 * server.
 */
package com.lorratix.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorratix.app.R;
import com.lorratix.app.adapter.LessonVideoFragmentAdapter;
import com.lorratix.app.bean.CommonNew;
import com.lorratix.app.bean.LessonVideo;
import com.lorratix.app.download.DownLoadDialogFragment;
import com.lorratix.app.fragment.IndexLiveFragment;
import com.lorratix.app.fragment.InstractFragment;
import com.lorratix.app.fragment.IntroduceLiveFragment;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.view.DiscountDialog;
import com.lorratix.app.views.NoScrollViewPager;
import com.lorratix.baselib.http.ApiBase;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LessonLiveActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Launching Intent, kept so initView and buy can read the lessonname, lessonrmb, state,
	 * listenernum and imgUrl extras after onCreate returns.
	 */
	private Intent mIntent;
	/**
	 * Set from the lessonId extra in onCreate; static so the static addReviewListData can send it,
	 * and also passed to PayActivity by buy.
	 */
	public static String lessonId;
	private ImageLoader imageLoader;
	//学习界面状态标记,全屏，退出全屏，学习模块切换
	private TextView full;
	//界面控件
	private Button btn_live_buy;
	private CommonNew mCommon;
	//界面控件
	private TextView tv_live_title;
	private TextView iv_live_liveNumber;
	/**
	 * Portrait height of the player area, measured 300 ms after each onResume and written back in
	 * onConfigurationChanged when the screen returns to portrait; 0 until the first measurement
	 * runs.
	 */
	private int height;
	//界面控件
	private Button btn_lessonVideo_back;
	private Button btn_lessonVideo_download;
	private Button btn_lessonVideo_share;
	//申明播放器
	public static TXLivePlayer mLivePlayer = null;
	//界面标记播放对象
	public static boolean mVideoPlay = false;
	//获取课程数据
	private LessonVideo mLessonVideo;
	//界面控件
	public static ImageView iv_lessonVideo_play;
	private static LinearLayout play_progress;
	private static TXCloudVideoView txc_lessonVideo;
	private static ImageView iv_live;
	private static ImageView mLoadingView;
	private static SeekBar mSeekBar;
	private static TextView mTextStart;
	private static TextView mTextDuration;
	/**
	 * True while the user drags the seek bar; the progress event handler returns early then, so
	 * playback updates do not pull the thumb away from the finger.
	 */
	private static boolean mStartSeek = false;
	/**
	 * Time in ms of the last seek release or the last progress-driven UI update; progress events
	 * within 500 ms of it are skipped.
	 */
	private static long mTrackingTouchTS = 0;
	//第三方分享
	private Tencent mTencent;//qq分享
	private IWeiboShareAPI mWeiboShareAPI;//微博分享
	private IWXAPI api;//微信分享
	private RelativeLayout rl_live_main;
	private LinearLayout ll_live_lessonInfo;
	private ProgressDialog mDialog;
	private RelativeLayout rl_live;
	private Button btn_view_action;
	private Button btn_view_introduce;
	private Button btn_view_intdex;
	private Button btn_view_interact;
	/**
	 * Flipped only in scaleListiner.onAnimationEnd, so it changes after the whole slide and scale
	 * sequence finishes, not when the button is tapped.
	 */
	private boolean mActionState = false;//true表示功能键已展开，false反之
	//6.0以下停止时记录是否需要在返回时重新播放
	private boolean mResumePlay = false;
	/**
	 * 0 makes startPlayRtmp play live FLV, any other value plays VOD MP4; kept so onResume below
	 * API 23 restarts with the same type.
	 */
	private static int mPlayType = 0;
	private ScaleAnimation mScaleAnimation;
	private TranslateAnimation mtranslateAnimation;
	private NoScrollViewPager vp_live_general;
	/**
	 * Set to the current instance in onCreate so the static addReviewListData can read and write
	 * cached values through it.
	 */
	private static Context context;
	/**
	 * Not assigned in this class; addReviewListData sends whatever value it holds as the chapterid
	 * parameter.
	 */
	public static String chapterId;
	/**
	 * Stream address used by startPlayRtmp; initView sets it for playable lessons, and onResume on
	 * API 23 and above checks it for null.
	 */
	public static String url=null;
	//下载弹窗使用的课程图片、课程名、老师名
	public static String imageurl, lessonname, teachername;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turn-screen-on and keep-screen-on keep the display lit while a lesson plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_lesson_live);
		//只有4.4以上才可以进行,沉浸式状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Extras and the image loader are set before initView because initView reads mIntent and
		// displays the cover image with imageLoader.
		mIntent = getIntent();
		lessonId = mIntent.getStringExtra("lessonId");
		imageurl = mIntent.getStringExtra("imgUrl");
		lessonname = mIntent.getStringExtra("lessonname");
		imageLoader = ImageLoader.getInstance();

		// Must precede initView: initView may call startPlayRtmp, which calls addReviewListData,
		// and that reads cached values through context.
		context = this;
		initView();
		mDialog = new ProgressDialog(LessonLiveActivity.this);
		mDialog.setMessage("加载中");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Type 1 grows the action button from zero to full size without a listener, so
		// mActionState stays false on entry.
		scaleAnimate(1,btn_view_action);

	}

	/**
	 * Order matters here: the player and the static views must exist before the price check at the
	 * end, because startPlayRtmp dereferences them without null checks.
	 */
	private void initView() {


		tv_live_title = (TextView) findViewById(R.id.tv_live_title);
		iv_live_liveNumber = (TextView) findViewById(R.id.iv_live_liveNumber);

		rl_live_main = (RelativeLayout) findViewById(R.id.rl_live_main);

		ll_live_lessonInfo = (LinearLayout) findViewById(R.id.ll_live_lessonInfo);

		tv_live_title.setText(mIntent.getStringExtra("lessonname"));
		// The listener count is shown exactly as passed in the listenernum extra.
		iv_live_liveNumber.setText("观看人数"+mIntent.getStringExtra("listenernum")+"人");


		rl_live = (RelativeLayout) findViewById(R.id.rl_live);
		btn_view_action = (Button) findViewById(R.id.btn_view_action);
		// Raised above its siblings so the tab buttons, which slide around it, do not cover it.
		btn_view_action.bringToFront();
		btn_view_introduce = (Button) findViewById(R.id.btn_view_introduce);
		btn_view_intdex = (Button) findViewById(R.id.btn_view_intdex);
		btn_view_interact = (Button) findViewById(R.id.btn_view_interact);
		btn_view_action.setOnClickListener(this);
		btn_view_introduce.setOnClickListener(this);
		btn_view_intdex.setOnClickListener(this);
		btn_view_interact.setOnClickListener(this);
		btn_view_action.bringToFront();
		btn_view_action.bringToFront();
		btn_view_action.bringToFront();


		btn_lessonVideo_back = (Button) findViewById(R.id.btn_live_back);
		btn_lessonVideo_download = (Button) findViewById(R.id.btn_live_download);
		btn_lessonVideo_share = (Button) findViewById(R.id.btn_live_share);
		btn_lessonVideo_back.setOnClickListener(this);
		btn_lessonVideo_download.setOnClickListener(this);
		btn_lessonVideo_share.setOnClickListener(this);


		iv_live = (ImageView) findViewById(R.id.iv_live);
		imageLoader.displayImage(mIntent.getStringExtra("imgUrl"),iv_live);

		/**
		 * 选项卡控制
		 */
		vp_live_general = (NoScrollViewPager) findViewById(R.id.vp_live_general);
		// List order fixes the pager indexes: 0 introduce, 1 index, 2 interact. The tab click
		// cases and the labels in scaleListiner both depend on these indexes.
		ArrayList<Fragment> mFragments = new ArrayList<>();
		mFragments.add(new IntroduceLiveFragment());
		mFragments.add(new IndexLiveFragment());
		mFragments.add(new InstractFragment());

		LessonVideoFragmentAdapter adapter = new LessonVideoFragmentAdapter(getSupportFragmentManager(),mFragments);
		vp_live_general.setAdapter(adapter);
		vp_live_general.setCurrentItem(0, false);



		// A new player is created for each activity instance and stored in the static field,
		// replacing any earlier one.
		mLivePlayer = new TXLivePlayer(this);

		iv_lessonVideo_play = (ImageView) findViewById(R.id.iv_lessonVideo_play);
		play_progress = (LinearLayout) findViewById(R.id.play_progress);
		iv_lessonVideo_play.bringToFront();
		iv_lessonVideo_play.setOnClickListener(this);
		txc_lessonVideo = (TXCloudVideoView) findViewById(R.id.txc_lessonVideo);
		txc_lessonVideo.setOnClickListener(this);
		mTextStart = (TextView) findViewById(R.id.play_start);
		mTextDuration = (TextView) findViewById(R.id.duration);
		mTextStart.setTextColor(Color.rgb(255, 255, 255));
		mTextDuration.setTextColor(Color.rgb(255, 255, 255));
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mLoadingView = (ImageView) findViewById(R.id.loadingImageView);
		// 点击全屏按钮，界面按钮隐藏
		full = (TextView) findViewById(R.id.full);
		full.setOnClickListener(this);
		mLoadingView.bringToFront();
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
				// Progress is treated as seconds and shown as mm:ss; for example, 125 becomes
				// 02:05.
				mTextStart.setText(String.format("%02d:%02d", progress/60,  progress%60));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mStartSeek = true;
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mLivePlayer != null){
					// Seeking happens only on release, not on every step of the drag.
					mLivePlayer.seek(seekBar.getProgress());
				}
				// Stamping the release time makes the listener skip progress events for the next
				// 500 ms, so the chosen position is not overwritten by an older report.
				mTrackingTouchTS = System.currentTimeMillis();
				mStartSeek = false;
			}
		});

		btn_live_buy = (Button) findViewById(R.id.btn_live_buy);
		btn_live_buy.setOnClickListener(this);
		btn_live_buy.setText("￥"+mIntent.getStringExtra("lessonrmb")+"听课保证金");


		// The lessonrmb extra must parse as a number, otherwise parseDouble throws. A price of 0,
		// such as "0" or "0.00", hides the buy button and starts live playback immediately.
		if (Double.parseDouble(mIntent.getStringExtra("lessonrmb"))==0) {
			btn_live_buy.setVisibility(View.GONE);
			// The lesson name picks one of two fixed live stream addresses. This calls equals on
			// the extra, so the lessonname extra must be present.
			if (mIntent.getStringExtra("lessonname").equals("天天直播")) {
				url="http://2540.liveplay.myqcloud.com/live/2540_12f9236e314a11e6a2cba4dcbef5e35a.flv";
				startPlayRtmp(0);
			}else {
				url="http://2540.liveplay.myqcloud.com/live/2540_95c8b475685011e6a2cba4dcbef5e35a.flv";
				startPlayRtmp(0);
			}
		}else {
			// For a paid lesson, the state value "未购买" shows the buy button and playback does not
			// start. Any other state plays the lesson the same way a free one does.
			if (mIntent.getStringExtra("state").equals("未购买")) {
				btn_live_buy.setVisibility(View.VISIBLE);
			}else {
				btn_live_buy.setVisibility(View.GONE);
				if (mIntent.getStringExtra("lessonname").equals("天天直播")) {
					url="http://2540.liveplay.myqcloud.com/live/2540_12f9236e314a11e6a2cba4dcbef5e35a.flv";
					startPlayRtmp(0);
				}else {
					url="http://2540.liveplay.myqcloud.com/live/2540_95c8b475685011e6a2cba4dcbef5e35a.flv";
					startPlayRtmp(0);
				}
			}
		}
		
	}
	//控件点击事件
	@Override
	public void onClick(View v) {
		// Dispatches every click in the screen by view id; each tab button also collapses the
		// expanded tab buttons after switching pages.
		switch (v.getId()) {
		case R.id.btn_live_back:
			finish();
			break;
		case R.id.btn_live_download:
			// Download and share need the cached Login_State flag to be true; otherwise the login
			// screen opens instead.
			if (CacheUtils.getBoolean(getApplicationContext(), "Login_State",false)) {
				// The dialog height is the info row height plus the pager height, for example 200
				// + 800 = 1000 px. The dialog reads IndexLiveFragment.mLessonVideo.result, so that
				// fragment's data must already be loaded.
				DownLoadDialogFragment mDialogFragment =new DownLoadDialogFragment(this,ll_live_lessonInfo.getHeight()+vp_live_general.getHeight(),IndexLiveFragment.mLessonVideo.result);
				mDialogFragment.show(getSupportFragmentManager(), null);
			}else {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			break;
		case R.id.btn_live_share:
			if (CacheUtils.getBoolean(getApplicationContext(), "Login_State",false)) {
				showDiscountDialog();
			}else {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			break;
		case R.id.iv_lessonVideo_play:
			// Resume only works after startPlayRtmp has set mVideoPlay; before that, and after
			// stopPlayRtmp, tapping the play icon does nothing.
			if ( mVideoPlay) {
				mLivePlayer.resume();
				iv_lessonVideo_play.setVisibility(View.GONE);
			}
			break;
		case R.id.txc_lessonVideo:
			// Tapping the video surface pauses playback and shows the play icon; tapping the icon
			// reverses this.
			if ( mVideoPlay) {
				mLivePlayer.pause();
				iv_lessonVideo_play.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.full:
			// Toggles only between explicit landscape and portrait requests; if the requested
			// orientation is anything else, the tap changes nothing.
			if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换为竖屏
			}else if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换为横屏
			}
			break;
		case R.id.btn_view_action:
			// When mActionState is true the tab buttons are shown, and isOpen true slides them
			// away and hides them. When it is false they are hidden, and isOpen false slides them
			// back into view.
			if (mActionState) {
				//如果为true
				translateAnimate(1, btn_view_introduce, true);
				// The second and third buttons start 25 ms after the first to stagger the motion;
				// the action button's scale step runs only when the third slide ends.
				btn_view_intdex.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						translateAnimate(2, btn_view_intdex, true);	
						translateAnimate(3, btn_view_interact, true);
					}
				}, 25);
			}else {
				translateAnimate(1,btn_view_introduce,false);
				btn_view_intdex.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						translateAnimate(2,btn_view_intdex,false);
						translateAnimate(3,btn_view_interact,false);
					}
				}, 25);
			}
			break;
		case R.id.btn_view_interact:
			// Jumps to the interact page without animation, then collapses the tab buttons the
			// same way a tap on the expanded action button does.
			vp_live_general.setCurrentItem(2, false);
			translateAnimate(1,btn_view_introduce,true);
			btn_view_intdex.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					translateAnimate(2,btn_view_intdex,true);
					translateAnimate(3,btn_view_interact,true);
					
				}
			}, 25);
			break;
		case R.id.btn_view_introduce:
			vp_live_general.setCurrentItem(0, false);
			translateAnimate(1,btn_view_introduce,true);
			btn_view_intdex.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					translateAnimate(2,btn_view_intdex,true);
					translateAnimate(3,btn_view_interact,true);
					
				}
			}, 25);
			break;
		case R.id.btn_view_intdex:
			vp_live_general.setCurrentItem(1, false);
			translateAnimate(1,btn_view_introduce,true);
			btn_view_intdex.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					translateAnimate(2,btn_view_intdex,true);
					translateAnimate(3,btn_view_interact,true);
					
				}
			}, 25);
			break;
			case R.id.btn_live_buy:
				buy();
				break;
		default:
			break;
		}
	}

	/**
	 * Opens the payment screen with the lesson's name, price and id as extras when the cached
	 * login flag is set, and the login screen otherwise.
	 */
	private void buy() {
		if (CacheUtils.getBoolean(getApplicationContext(), "Login_State",false)) {
			Intent intent = new Intent(getApplicationContext(), PayActivity.class);
			intent.putExtra("name", mIntent.getStringExtra("lessonname"));
			intent.putExtra("price", mIntent.getStringExtra("lessonrmb"));
			intent.putExtra("id", lessonId);
			startActivity(intent);
		} else {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}
	}


	/**
	 * 按钮动画
	 * @param type  type 动画种类
	 * @param button 进行动画的按钮
	 */
	private void scaleAnimate(int type,Button button){
		// Type 1 is the 500 ms entry growth. Types 2 and 3 shrink to 0.8 and restore to 1.0 over
		// 250 ms, and both attach scaleListiner. Types 2 and 3 always animate btn_view_action, not
		// the button argument. setFillAfter keeps the final scale after the animation ends.
		switch (type) {
		case 1://初始化动画
			mScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
			mScaleAnimation.setFillAfter(true);
			mScaleAnimation.setDuration(500);
			button.startAnimation(mScaleAnimation);
			break;
		case 2:
			mScaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
			mScaleAnimation.setFillAfter(true);
			mScaleAnimation.setDuration(250);
			mScaleAnimation.setAnimationListener(scaleListiner);
			btn_view_action.startAnimation(mScaleAnimation);
			break;
		case 3:
			mScaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
			mScaleAnimation.setFillAfter(true);
			mScaleAnimation.setDuration(250);
			mScaleAnimation.setAnimationListener(scaleListiner);
			btn_view_action.startAnimation(mScaleAnimation);
			break;
		default:
			break;
		}
	}
	/**
	 * Disables the action button while it scales so a second tap cannot start overlapping
	 * sequences. At the end it flips mActionState. Going from shown to hidden, it restores the
	 * open drawable and labels the button with the current tab's name. Going from hidden to shown,
	 * it switches to the close drawable and the text x.
	 */
	Animation.AnimationListener scaleListiner = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			btn_view_action.setEnabled(false);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if (mActionState) {
				btn_view_action.setBackgroundResource(R.drawable.button_circle_open);
				switch (vp_live_general.getCurrentItem()) {
				case 0:
					btn_view_action.setText("简介");
					break;
				case 1:
					btn_view_action.setText("目录");
					break;
				case 2:
					btn_view_action.setText("互动");
					break;
				default:
					break;
				}
				mActionState= false;
				}else {
					btn_view_action.setBackgroundResource(R.drawable.button_circle_close);
					btn_view_action.setText("x");
					mActionState= true;
				}
			btn_view_action.setEnabled(true);
			
		}
	};
	/**
	 * 按钮动画
	 * @param type type 动画种类
	 * @param button 进行动画的按钮
	 * @param isOpen 是否为收起动画
	 */
	private void translateAnimate(final int type,Button button, final boolean isOpen){
		// Offsets are in pixels: type 1 moves 250 px along x, type 2 moves +250 x and -250 y, and
		// type 3 moves -250 y. isOpen true starts at the laid-out position, moves by the offset
		// and hides the button at the end. isOpen false starts at the offset, slides back and
		// shows the button. No fill-after is set, so the visibility change alone decides where the
		// button ends up visible.
		switch (type) {
		case 1:
			if (isOpen) {
				mtranslateAnimation = new TranslateAnimation(0f, 250f,0f, 0f );
			}else {
				mtranslateAnimation = new TranslateAnimation(250f, 0f, 0f, 0f );
			}
			mtranslateAnimation.setDuration(250);
			mtranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (isOpen) {
						btn_view_introduce.setVisibility(View.INVISIBLE);
					}else {
						btn_view_introduce.setVisibility(View.VISIBLE);
					}
				}
			});
			button.startAnimation(mtranslateAnimation);
			break;
		case 2:
			if (isOpen) {
				mtranslateAnimation = new TranslateAnimation(0f, 250f,0f, -250f );
			}else {
				mtranslateAnimation = new TranslateAnimation(250f, 0f, -250f, 0f );
			}
			mtranslateAnimation.setDuration(250);
			mtranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (isOpen) {
						btn_view_intdex.setVisibility(View.INVISIBLE);
					}else {
						btn_view_intdex.setVisibility(View.VISIBLE);
					}
				}
			});
			button.startAnimation(mtranslateAnimation);
			break;
		case 3:
			
			if (isOpen) {
				mtranslateAnimation = new TranslateAnimation(0f, 0f,0f, -250f );
			}else {
				mtranslateAnimation = new TranslateAnimation(0f, 0f,-250f, 0f );
			}
			mtranslateAnimation.setDuration(250);
			mtranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Only the third button's slide triggers the scale step, so the action button
					// updates once per sequence, after the last slide: type 3 restores it on
					// collapse and type 2 shrinks it on expand.
					if (isOpen) {
						btn_view_interact.setVisibility(View.INVISIBLE);
						scaleAnimate(3,btn_view_action);
					}else {
						btn_view_interact.setVisibility(View.VISIBLE);
						scaleAnimate(2,btn_view_action);
					}
				}
			});
			button.startAnimation(mtranslateAnimation);
			break;
		default:
			break;
		}
	}

	/**
	 * 播放进度动画
	 */
	public static void startLoadingAnimation() {
		// The null check allows calls before initView has found the view. The cast requires the
		// view's drawable to be an AnimationDrawable.
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			((AnimationDrawable)mLoadingView.getDrawable()).start();
		}
	}
	/**
	 * 暂停进度动画
	 */
	public static void stopLoadingAnimation() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
			((AnimationDrawable)mLoadingView.getDrawable()).stop();
		}
	}
	/**
	 * 点击播放
	 */
	public static void startPlayRtmp(int i) {
		// Static entry point that needs initView to have run, since it uses play_progress,
		// iv_live, iv_lessonVideo_play, mSeekBar and mLivePlayer without null checks. It also
		// needs url to be set first. The player is given the view, the current seek bar value, the
		// shared listener, software decoding, portrait rotation and full-fill rendering before
		// startPlay.
		mPlayType = i;
		play_progress.setVisibility(View.VISIBLE);
		startLoadingAnimation();
		iv_live.setVisibility(View.GONE);
		iv_lessonVideo_play.setVisibility(View.GONE);
		//点击播放设置为true
		mVideoPlay = true;
		//设置播放界面
		mLivePlayer.setPlayerView(txc_lessonVideo);
		//设置播放控制进度
		mLivePlayer.seek(mSeekBar.getProgress());
		mLivePlayer.setPlayListener(listner);
		mLivePlayer.enableHardwareDecode(false);
		mLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
		mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
		if (i==0){
			mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
		}else {
			mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_VOD_MP4);
		}
		// Every start posts the chapter-state update, including the restart that onResume performs
		// below API 23.
		addReviewListData();
	}
	/**
	 * 停止播放
	 */
	public static void stopPlayRtmp(){
		// The listener is cleared before stopping, so no later events update the static views;
		// mVideoPlay false makes the play and pause taps no-ops.
		play_progress.setVisibility(View.INVISIBLE);
		mVideoPlay = false;
		stopLoadingAnimation();
		if (mLivePlayer != null) {
			mLivePlayer.setPlayListener(null);
			mLivePlayer.stopPlay(true);
		}
	}
	
	/**
	 * Shared by every start. A begin event hides the loading spinner. Progress events update the
	 * seek bar and time labels unless the user is dragging. Event -2301 and the end event both
	 * stop playback and reset the position display to 00:00 and 0.
	 */
	static ITXLivePlayListener listner = new ITXLivePlayListener() {
		@Override
		public void onPlayEvent(int event, Bundle param) {
			if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
				stopLoadingAnimation();
			} else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
				if (mStartSeek)
					return;
				int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
				int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
				long curTS   = System.currentTimeMillis();
				// Throttles UI updates to one per 500 ms. For example, after an update at 10000
				// ms, events at 10200 and 10400 are skipped and the event at 10500 updates. With
				// progress 75 and duration 3600, the labels read 01:15 and 60:00.
				if (Math.abs(curTS - mTrackingTouchTS) >= 500) {
					mTrackingTouchTS = curTS;
					if (mSeekBar != null)
						mSeekBar.setProgress(progress);
					if (mTextStart != null)
						mTextStart.setText(String.format("%02d:%02d", progress/60,  progress%60));
					if (mTextDuration != null)
						mTextDuration.setText(String.format("%02d:%02d", duration/60,  duration%60));

					if (mSeekBar != null)
						mSeekBar.setMax(duration);
				}
				// Returning here means progress events never reach the begin check at the end.
				return ;
			} else if (event == -2301 || event == TXLiveConstants.PLAY_EVT_PLAY_END) {
				stopPlayRtmp();
				mVideoPlay = false;
				if (mTextStart != null)
					mTextStart.setText("00:00");
				if (mSeekBar != null)
					mSeekBar.setProgress(0);
			}
			if (event < 0 ) {
			}else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN){
				stopLoadingAnimation();
			}
		}
		@Override
		public void onNetStatus(Bundle status) {
		}
	};
	/**
	 * 生命周期
	 */
	@Override
	public void onStop() {
		// Below API 23, playback is paused, whether it was running is saved in mResumePlay, and
		// the stream is fully stopped. From API 23 the player is left as it is, and only the video
		// view's onPause runs.
		super.onStop();
		//6.0以下代码
		if (Build.VERSION.SDK_INT < 23) {
			if (mLivePlayer != null) {
				mLivePlayer.pause();
			}
			mResumePlay = mVideoPlay;
			//停止播放
			stopPlayRtmp();
		} else if (Build.VERSION.SDK_INT >= 23) {
			
		}
		if (txc_lessonVideo != null) {
			txc_lessonVideo.onPause();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		 // If a stream is active it resumes. On API 23 and above with a url set, nothing is
		 // restarted here. Below API 23, a stream stopped by onStop is restarted once with the
		 // saved type; the flag is cleared first so later resumes do not restart it again.
		 // stopPlayRtmp has set mVideoPlay false by then, so the first branch does not catch that
		 // case.
		 if (mVideoPlay) {
			if (mLivePlayer != null) {
				mLivePlayer.resume();
			}
		} else if (Build.VERSION.SDK_INT >= 23 && url != null) {
		} else if (Build.VERSION.SDK_INT < 23 && mResumePlay) {
			mResumePlay = false;
			startPlayRtmp(mPlayType);
		}
		if (txc_lessonVideo != null) {
			txc_lessonVideo.onResume();
		}
		// 布局完成后记录播放区域的竖屏高度
		rl_live.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The 300 ms delay lets layout settle so getHeight returns the measured size and
				// not 0.
				height = rl_live.getHeight();
			}
		}, 300);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the shared static player and releases the video view; the static fields keep their
		// references after this.
		if (mLivePlayer != null) {
			mLivePlayer.stopPlay(true);
		}
		if (txc_lessonVideo != null) {
			txc_lessonVideo.onDestroy();
		}
	}
	


    /**
	 * 屏幕旋转，控制其它控件不并显隐
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In portrait, fullscreen is cleared, the controls, info row and pager are shown again,
		// and the player area goes back to the stored height. In landscape, they are hidden and
		// the area height is set to the value returned by Utils.getScreenWidth.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//退出全屏
			btn_lessonVideo_back.setVisibility(View.VISIBLE);
			btn_lessonVideo_download.setVisibility(View.VISIBLE);
			btn_lessonVideo_share.setVisibility(View.VISIBLE);
			ll_live_lessonInfo.setVisibility(View.VISIBLE);
			vp_live_general.setVisibility(View.VISIBLE);
			//恢复竖屏时的播放区域高度
			ViewGroup.LayoutParams params = rl_live.getLayoutParams();
			params.height = height;
			rl_live.setLayoutParams(params);

		}else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//全屏显示
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//隐藏界面控件
            btn_lessonVideo_back.setVisibility(View.GONE);
			btn_lessonVideo_download.setVisibility(View.GONE);
			btn_lessonVideo_share.setVisibility(View.GONE);
			ll_live_lessonInfo.setVisibility(View.GONE);
			vp_live_general.setVisibility(View.GONE);
			//播放区域铺满屏幕
			ViewGroup.LayoutParams params = rl_live.getLayoutParams();
			params.height = Utils.getScreenWidth(this);
			rl_live.setLayoutParams(params);
		}
	}

	/**
	 * 屏幕旋转无效时返回时按钮按下事件
	 */
	@Override
	public void onBackPressed() {

		// In landscape, back switches to portrait instead of leaving. In portrait, it first hides
		// the interact fragment's face panel if that panel is visible. The activity finishes only
		// from portrait with the panel hidden, and back does nothing while the requested
		// orientation is neither value.
		if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换为竖屏
		}else if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (InstractFragment.chat_face_container!=null&&InstractFragment.chat_face_container.getVisibility()== View.VISIBLE){
				InstractFragment.chat_face_container.setVisibility(View.GONE);
			}else {
				super.onBackPressed();
			}

		}
	}
	
	/**
	 * 分享弹窗
	 */
	public void showDiscountDialog(){
		//微信分享实例化
		api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
		// 其中APP_ID是分配给第三方应用的appid，类型为String。
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		final DiscountDialog dialog = new DiscountDialog(this);
		dialog.setItemClickListener(new DiscountDialog.GetItemListener() {
			@Override
			public void onGetItemListener(int position) throws IOException {
				// Dialog positions map to targets: 0 QQ, 1 WeChat friend, 2 WeChat timeline, 3
				// Weibo.
				switch (position) {
					case 0:
					shareToQQ();
						break;
					case 1:
						shareToWeixinWithUrl(0);
						break;
					case 2:
						shareToWeixinWithUrl(1);
						break;
					case 3:
						shareWeibo();
						break;
					default:
						break;
				}
			}
		});
		dialog.showAtLocation(rl_live_main, Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds a default-type QQ share with a title, summary, target link, image and app name; the
	 * outcome arrives as a toast through BaseUiListener.
	 */
	private void shareToQQ() {
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, getString(R.string.qzone_share_title));// 标题
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, getString(R.string.qzone_share_desc));// 摘要
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://a.app.qq.com/o/simple.jsp?pkgname=com.lorratix.app");// 内容地址
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://p1.bqimg.com/1949/c6ce2044f02900eas.png");// 网络图片地址
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));// 应用名称
		mTencent.shareToQQ(this, params, new BaseUiListener());
	}
	/**
	 * 微信分享
	 * @param flag(0:分享到微信好友，1：分享到微信朋友圈)
	 */
	private void shareToWeixinWithUrl(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lorratix.app";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getString(R.string.qzone_share_title);
		msg.description = getString(R.string.wechat_share_desc);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current time in ms gives each request its own transaction tag.
		req.transaction = "webpage"+String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 1 posts to the timeline; 0 or any other value sends to a chat session.
		if (flag == 1) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}

	/**
	 * 微博分享
	 */
	private void shareWeibo() {
		}
	
	/**    
	 *请求后的响应 
	 */                                   
	private class BaseUiListener implements IUiListener {
		/**
		 * Casts the completion response to JSONObject and shows a short toast for success, failure
		 * or cancel.
		 */
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
		protected void doComplete(JSONObject values) {
			Toast.makeText(
			getApplicationContext(), "分享成功！", 
			Toast.LENGTH_SHORT)
			.show();
		}
		@Override
		public void onError(UiError error) {
			Toast.makeText(
			getApplicationContext(), "分享失败！", 
			Toast.LENGTH_SHORT)
			.show();
		}
		@Override
		public void onCancel() {
			Toast.makeText(
			getApplicationContext(), "分享取消！", 
			Toast.LENGTH_SHORT)
			.show();
		}	
	}
	//开始播放课程，记录已读课时
	private static void addReviewListData() {
		// Posts lessonid, chapterid, stateid 0, the cached user name, a millisecond timestamp and
		// a sign computed by Utils.getSign from that timestamp. Code "200" changes nothing. Code
		// "0" logs the user out by clearing Login_State and User_Name and setting Key_Token to
		// "0_" plus the device id. Other codes and request errors are ignored.
		RequestParams params = new RequestParams(ApiBase.rewrite("http://api.course.example/api/bskchapterlist/update_chapter_state"));
		params.addQueryStringParameter("lessonid", lessonId );
		params.addQueryStringParameter("chapterid", chapterId);
		params.addQueryStringParameter("stateid", "0");
		params.addQueryStringParameter("username", CacheUtils.getString(context,"User_Name",null));
		String timestamp = String.valueOf(System.currentTimeMillis());
		params.addQueryStringParameter("timestamp", timestamp);
		params.addQueryStringParameter("sign", Utils.getSign(timestamp));

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				CommonNew mCommon = MyApplication.gson.fromJson(result, CommonNew.class);
				if (mCommon.code.equals("200")) {
				}else if (mCommon.code.equals("0")){
					CacheUtils.putBoolean(context, "Login_State", false);
					CacheUtils.putString(context, "User_Name", null);
					TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					CacheUtils.putString(context.getApplicationContext(),"Key_Token","0_"+telephonyManager.getDeviceId());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
}
