/*
 * Shared base for the app's screens. onCreate locks portrait orientation, starts with the keyboard
 * hidden, and registers a local broadcast receiver for "appstate.message.ACTION". It also creates
 * the session, the ApiClient and the image-loading options that subclasses use. Subclasses must
 * call super.onCreate before using context, session or apiClient, which stay null until it runs.
 * onDestroy unregisters the receiver and clears pending app-state messages, and onPause and
 * onResume report to the two analytics agents.
 */
package com.lorratix.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.stats.agent.StatisticsAgent;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tendcloud.tenddata.TCAgent;
import com.lorratix.app.R;
import com.lorratix.app.api.ApiClient;
import com.lorratix.app.session.UserSession;

import java.io.File;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{
	
	public Context context;
	public UserSession session;						// session对象
	public LocalBroadcastManager localBroadcastManager;
	public ImageLoader imageLoader = null;			// 图片加载工具
	protected ImageLoaderConfiguration imageLoaderConfig = null;
	public DisplayImageOptions displayImageOptions = null;
	protected ApiClient apiClient;
	
	private int count = 0;
	private String loadingText = "...";
	/**
	 * Calls toggleSoftInput with show flag 0 and hide flag HIDE_NOT_ALWAYS, so a hidden keyboard
	 * is shown and a shown one is hidden; two calls in a row restore the original state.
	 */
	public void toggleKeyboard(Context ctx){ 
    	InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE); 
    	// 切换软键盘的显示状态
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}
    
	/**
	 * Maps action 1 to confirmAndFinish and 2 to cancelAndFinish, returning true once the screen
	 * is finishing; any other action returns false so the caller knows it was not handled.
	 */
	public boolean handleAction(int action, Bundle data){
    	if(action == 1) return confirmAndFinish();
    	else if(action == 2) return cancelAndFinish();
    	return false;
	}

	/**
	 * Identical to confirmAndFinish: both hide the keyboard, finish, and report the action as
	 * handled.
	 */
	public boolean cancelAndFinish(){
    	hideSoftInput();
    	finish();
        return true;
    }

    public boolean confirmAndFinish(){
    	hideSoftInput();
    	finish();
        return true;
    }

    /**
     * Screens that use setContentView then bind their views, data and listeners in these steps.
     */
    protected void bindViews(){
    }

    protected void initData(){
    }

    protected void bindListeners(){
    }

    /**
     * Hides the keyboard before leaving or opening a picker; the wallet screens call it by these
     * names.
     */
    public void closeKeyboard(){
    	hideSoftInput();
    }

    public void beforeFinish(){
    	hideSoftInput();
    }

    /**
     * A reply to one of this screen's requests: the request's tag, the reply's format ("json")
     * and the reply itself. Set on apiClient.
     */
    public interface OnGetStringListener {
    	void onGetString(String method, String format, String result);
    }

    /**
     * A reply that is not in the expected form (what 16), with the reply text in obj. Set on
     * apiClient.
     */
    public interface OnOtherMessageListener {
    	void onOtherMessage(int what, int arg1, int arg2, Object obj);
    }

    /**
     * Hides the keyboard only when a view has focus, since the window token comes from the focused
     * view; with nothing focused the call does nothing.
     */
    public void hideSoftInput(){
    	InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null && this.getCurrentFocus() != null) {
            m.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Set first because the receiver registration, session, ApiClient and image setup below
		// all use it.
		context = this;
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//localbroadcastreceiver 的实例化
		localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
		
		//localbroadcastreceiver 的intentfilter 初始化
		IntentFilter intentFilter = new IntentFilter("appstate.message.ACTION");
		//注册广播接收者
		localBroadcastManager.registerReceiver(stateReceiver, intentFilter);
		
		// session对象的实例化
		session = new UserSession(this.context);			
		
		// 异步方式访问API服务器时的接口类
		apiClient = new ApiClient(this.context);
		
		// 图片加载器
		imageLoader = ImageLoader.getInstance(); 
		// The true argument asks for external storage in preference to internal for the image
		// cache directory.
		File cacheDir = StorageUtils.getCacheDirectory(this.context, true);
		// 设置Options
		displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty)
			.cacheInMemory(true) // Whether to cache the image in memory
			.cacheOnDisc(true) // Whether to cache the image on disc
			.considerExifParams(true) // Whether to consider JPEG EXIF
			.displayer(new SimpleBitmapDisplayer()) // 显示图片
			.build();
		// Three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3). LIFO order loads the
		// most recently queued images first, and the disk cache names files by MD5 with no size
		// limit. The result is kept in imageLoaderConfig.
		imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.discCache(new UnlimitedDiskCache(cacheDir))
			.defaultDisplayImageOptions(displayImageOptions)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Any exception from unregistering or clearing messages is ignored, so destruction
		// continues.
		try{
			// 注销广播接收者
			localBroadcastManager.unregisterReceiver(stateReceiver);
			messageHandler.removeMessages(MessageHandler.MSG_APP_STATE);
		}catch(Exception e){
			
		}
	}
	
    /**
     * Field initialisers run at construction, before onCreate, so the handler and the receiver
     * already exist when onCreate registers the receiver.
     */
    Handler messageHandler = new MessageHandler(this);
	
	// 接收广播的接收者
	private BroadcastReceiver stateReceiver = new AppStateReceiver(this);
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // Back finishes the screen and returns true without calling super, so the framework's own
        // back handling is skipped; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	hideSoftInput();
            finish();
            handled = true;
        }
        else{
        	handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each screen gives both analytics agents matching pause and resume calls.
		StatisticsAgent.onPause(this);
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
		TCAgent.onResume(this);
	}

}
