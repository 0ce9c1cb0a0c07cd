/*
 * Fragment counterpart of BaseActivity. onCreate takes the host activity and builds the session,
 * ApiClient, local broadcast manager and image-loading options from it, so subclasses may use
 * these only after super.onCreate. Unlike the activity base, it registers no receiver and sets no
 * orientation. Its onClick does nothing, which leaves click handling to subclasses that override
 * it.
 */
package com.lorratix.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lorratix.app.R;
import com.lorratix.app.api.ApiClient;
import com.lorratix.app.session.UserSession;

import java.io.File;

public class BaseFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Host activity taken in onCreate; it is the context for each object created there and for
	 * hideSoftInput.
	 */
	public Activity activity;
	
	public UserSession session;						// session对象
	public LocalBroadcastManager localBroadcastManager;
	public ImageLoader imageLoader = null;			// 图片加载工具
	protected ImageLoaderConfiguration imageLoaderConfig = null;
	public DisplayImageOptions displayImageOptions = null;
	protected ApiClient apiClient;
	
    /**
     * activity stays null until onCreate has run, so calling this earlier throws
     * NullPointerException.
     */
    public void hideSoftInput(){
    	InputMethodManager m = (InputMethodManager) 
    			activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null && this.activity.getCurrentFocus() != null) {
            m.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		// Taken first because every object built below needs the host as its context.
		activity = this.getActivity();
		
		//localbroadcastreceiver 的实例化
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		
		// session对象的实例化
		session = new UserSession(activity);			
		
		// 异步方式访问API服务器时的接口类
		apiClient = new ApiClient(activity);
		
		imageLoader = ImageLoader.getInstance(); 
		// Same options and loader configuration as BaseActivity: the ic_empty placeholder for
		// loading, empty and failed images, memory and disk caching, and three LIFO worker threads
		// at priority 3.
		File cacheDir = StorageUtils.getCacheDirectory(activity, true);
		displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty)
			.cacheInMemory(true) // Whether to cache the image in memory
			.cacheOnDisc(true) // Whether to cache the image on disc
			.considerExifParams(true) // Whether to consider JPEG EXIF
			.displayer(new SimpleBitmapDisplayer()) // 显示图片
			.build();
		imageLoaderConfig = new ImageLoaderConfiguration.Builder(activity)
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.discCache(new UnlimitedDiskCache(cacheDir))
			.defaultDisplayImageOptions(displayImageOptions)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
	}
	
	/**
	 * Empty, so subclasses override it; this class registers itself as a listener on no view.
	 */
	@Override
	public void onClick(View view) {
		
	}

}
