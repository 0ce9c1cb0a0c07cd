/*
 * Shows a full-screen, semi-transparent popup with an image, a fixed reward text, four share icons
 * and a close icon. The constructor makes sure the shared ImageLoader singleton is initialised,
 * then inflates the layout, sizes and styles the window, and routes every icon's clicks to this
 * class. onClick turns each click into a callback on one of two optional listeners, which the
 * caller sets beforehand, and then the popup dismisses itself.
 */
package com.lorratix.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lorratix.app.R;

import java.io.File;
import java.io.IOException;

public class DiscountDialog extends PopupWindow implements View.OnClickListener{
	private View mMenuView;
	private RelativeLayout llyt_discount;
	private ImageView iv_close, iv_qrcode, iv_share_qq;
	private ImageView iv_share_wechat, iv_share_friends, iv_share_sina;
	private TextView tv_reward_desc;
	
	/*ImageLoader配置信息*/
	private ImageLoader imageLoader = null;
    /**
     * Built on every construction but applied only if the singleton is not yet initialised, so the
     * first configuration stays in force.
     */
    private ImageLoaderConfiguration config = null;
    /**
     * Reaches the loader only as the config's default options, so displayImage below uses
     * whichever defaults the singleton was first initialised with.
     */
    private DisplayImageOptions options = null;
    
    /**item 点击接口*/
	private GetItemListener getItemListener;
	/**
	 * Receives a share index from onClick: 0 for iv_share_qq, 1 for iv_share_wechat, 2 for
	 * iv_share_friends, 3 for iv_share_sina.
	 */
	public interface GetItemListener{  
        public void onGetItemListener(int state)throws IOException;  
    }
	
	/**关闭 点击接口*/
	private CloseListener closeListener;
	/**
	 * Called only for the iv_close icon, just before the popup dismisses itself.
	 */
	public interface CloseListener{  
        public void onCloseListener();  
    }
	
	/**
	 * 设置item 监听
	 */
	public void setItemClickListener(GetItemListener getItemListener){  
        this.getItemListener = getItemListener;  
    }
	
	/**
	 * 设置关闭 监听
	 */
	public void setCloseClickListener(CloseListener closeListener){  
        this.closeListener = closeListener;  
    }
	
	public DiscountDialog(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		
        // Directory for the unlimited disk cache, where cached files are named by the MD5 of the
        // image URI.
        final File cacheDir = StorageUtils.getCacheDirectory(context, true);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Three worker threads, with LIFO ordering so the most recently requested image is loaded
        // first.
        config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(options)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        
        // ImageLoader is a process-wide singleton, so later dialogs skip init and reuse the first
        // setup.
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }
		
		LayoutInflater inflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// With a null parent, the root's layout attributes are ignored, and the window width and
		// height set below decide the size.
		mMenuView = inflater.inflate(R.layout.discount_dialog, null);
		llyt_discount = (RelativeLayout) mMenuView.findViewById(R.id.llyt_discount);
		iv_close = (ImageView) mMenuView.findViewById(R.id.iv_close);
		tv_reward_desc = (TextView) mMenuView.findViewById(R.id.tv_reward_desc);
		iv_qrcode = (ImageView) mMenuView.findViewById(R.id.iv_qrcode);
		iv_share_qq = (ImageView) mMenuView.findViewById(R.id.iv_share_qq);
		iv_share_wechat = (ImageView) mMenuView.findViewById(R.id.iv_share_wechat);
		iv_share_friends = (ImageView) mMenuView.findViewById(R.id.iv_share_friends);
		iv_share_sina = (ImageView) mMenuView.findViewById(R.id.iv_share_sina);
		// The window fills its parent both ways and takes focus, and its black background has
		// alpha 0xB0, which is 176 of 255, about 69% opaque.
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// 设置图片
        imageLoader.displayImage("SHARE_IMAGE_URL", iv_qrcode);
        tv_reward_desc.setText("\u5982\u679c\u89c9\u5f97\u5fc5\u80dc\u8bfe\u5bf9\u60a8\u5907\u8003\u6709\u5e2e\u52a9\uff0c\u8bf7\u5e2e\u5fd9\u63a8\u8350\u7ed9\u66f4\u591a\u7684\u4eba\uff0c\u8dea\u8c22\u554a\uff01\uff01");
		// Only these five icons get listeners, so taps elsewhere in the content never reach
		// onClick.
		iv_close.setOnClickListener(this);
		iv_share_qq.setOnClickListener(this);
		iv_share_wechat.setOnClickListener(this);
		iv_share_friends.setOnClickListener(this);
		iv_share_sina.setOnClickListener(this);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y){
		// Delegates unchanged to PopupWindow.
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// A share case with no item listener set is skipped without error.
		switch (v.getId()) {
		case R.id.iv_share_qq: 
			if(getItemListener!= null)
				try {
					getItemListener.onGetItemListener(0);
				} catch (IOException e) {
					// An IOException from the listener is only printed, so the popup still
					// dismisses below.
					e.printStackTrace();
				}
			break;
		case R.id.iv_share_wechat: 
			if(getItemListener!= null)
				try {
					getItemListener.onGetItemListener(1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			break;
		case R.id.iv_share_friends: 
			if(getItemListener!= null)
				try {
					getItemListener.onGetItemListener(2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			break;
		case R.id.iv_share_sina: 
			if(getItemListener!= null)
				try {
					getItemListener.onGetItemListener(3);
				} catch (IOException e) {
					e.printStackTrace();
				}
			break;
		case R.id.iv_close:
			if(closeListener!= null)
				closeListener.onCloseListener();
			break;
		}
		// Runs after every click, whatever the id, so any listener callback completes before the
		// popup closes.
		dismiss();
	}
}
