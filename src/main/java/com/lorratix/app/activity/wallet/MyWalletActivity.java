/*
 * Shows the user's wallet as two swipeable pages: the balance with a balance-history list, and an
 * orders list. The work runs onCreate → initViews → initData → bindListeners. initData starts a
 * worker HandlerThread, builds both pages, registers the apiClient listeners and fires three POST
 * requests. Each on…Response method parses a JSON reply and switches on its "code". Balance
 * results are drawn directly, while the two list results are passed to WalletHandler as messages.
 * A share popup offers WeChat, Qzone and Weibo sharing, and it creates the SDK objects that
 * shareWebpage, shareToQzone and onActivityResult rely on.
 */
package com.lorratix.app.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.lorratix.app.R;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.util.ToastUtil;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.utils.FileConfig;
import com.lorratix.app.util.ImageUtil;
import com.lorratix.app.util.TokenInfo;
import com.lorratix.app.util.TokenStore;
import com.lorratix.app.view.SharePopupWindow;
import com.lorratix.app.view.pulltorefresh.PullMode;
import com.lorratix.app.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpAccess;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

public class MyWalletActivity extends BaseActivity {

	private static final String logTag = LogUtil.makeLogTag(MyWalletActivity.class);

	private LinearLayout backLayout,shareLayout;
	private TextView titleText;
	
	private RadioGroup tabGroup;
	
	RadioButton tabFirst;
	RadioButton tabSecond;
	
	private View firstPageView, secondPageView;
	
	TextView listHeaderText, listHeaderHint;
	private TextView restCashText;
	private PullToRefreshListView restCashListView;
	private Button withdrawButton;
	RestCashAdapter restCashAdapter;
	
	List restCashList = null;
	
	TextView ordersHeaderText, ordersHeaderHint;
	private PullToRefreshListView ordersListView;
	OrdersAdapter ordersAdapter;
	
	List ordersList = null;
	
	private List pageViews;
	ViewPager viewPager;
	
	private LinearLayout tabContainer;
	
	/**
	 * The worker thread and its handler are created in initData before any request is sent,
	 * because the list responses post to handler; onDestroy quits the thread.
	 */
	private HandlerThread handlerThread;
	private WalletHandler handler;
	
	/**
	 * Raw balance text from the "remainderrmb" field; it stays null until showRestCash runs, and
	 * onClick passes it to the withdrawal screen.
	 */
	private String restCash;
	
    /**
     * These three fields are only assigned in showSharePopup, so every share path needs the popup
     * to have been shown first.
     */
    private IWXAPI wxApi;
    private Tencent tencentApi;
    private ShareUiListener shareListener;
    /**
     * Filled from TokenStore on each shareToWeibo call.
     */
    TokenInfo tokenInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_wallet);
		
		// initViews must run before initData, because initPages hands the pager adapter to the
		// viewPager field found here.
		initViews();
		initData();
		bindListeners();
	}
	
	protected void initViews(){
		backLayout = (LinearLayout)super.findViewById(R.id.back_layout);
		titleText = (TextView)super.findViewById(R.id.title_text);
		shareLayout = (LinearLayout)super.findViewById(R.id.share_layout);
		tabContainer = (LinearLayout)super.findViewById(R.id.tab_container);
		tabGroup = (RadioGroup)super.findViewById(R.id.tab_radio_group);
		tabFirst = (RadioButton)super.findViewById(R.id.tab_first);
		tabSecond = (RadioButton)super.findViewById(R.id.tab_second);
		viewPager = (ViewPager)super.findViewById(R.id.viewpager);
	}
	
	protected void initData(){
		
		// The thread is started before getLooper, so the looper exists when WalletHandler is
		// built; messages sent to handler are then dispatched on this thread, not the UI thread.
		handlerThread = new HandlerThread("myWalletThread");
		handlerThread.start();
		handler = new WalletHandler(this, handlerThread.getLooper());
		
		initPages();
		// The listeners are registered before the three loads below so that their replies have
		// somewhere to go.
		this.apiClient.setOnGetStringListener(new ServerStringListener(this));
		this.apiClient.setOnOtherMessageListener(new WalletOtherMessageListener(this));
		
		// All three requests are fired together and the order of their replies is not fixed;
		// showRestCash only needs restCashText and withdrawButton, which initPages has already
		// set.
		loadRestCash();
		loadRestCashList();
		loadOrdersList();
	}
	
	private void initPages() {
		
		LayoutInflater mLi = LayoutInflater.from(this);
		firstPageView = mLi.inflate(R.layout.page_my_wallet_first, null);
		listHeaderText = (TextView)firstPageView.findViewById(R.id.list_header_text);
		listHeaderHint = (TextView)firstPageView.findViewById(R.id.list_header_hint);
		
		restCashText = (TextView)firstPageView.findViewById(R.id.rest_cash_text);
		restCashListView = (PullToRefreshListView)firstPageView.findViewById(R.id.rest_cash_list_view);
		// Pull-to-refresh is off, so each list is loaded only once per activity instance.
		restCashListView.setMode(PullMode.DISABLED);
		restCashAdapter = new RestCashAdapter(this, context);
		restCashListView.setAdapter(restCashAdapter);
		
		withdrawButton = (Button)firstPageView.findViewById(R.id.withdraw_button);
		// The activity itself is the click listener; the withdraw case is handled in onClick.
		withdrawButton.setOnClickListener(this);
		
		secondPageView = mLi.inflate(R.layout.page_my_wallet_second, null);
		ordersHeaderText = (TextView)secondPageView.findViewById(R.id.orders_header_text);
		ordersHeaderHint = (TextView)secondPageView.findViewById(R.id.orders_header_hint);
		
		ordersListView = (PullToRefreshListView)secondPageView.findViewById(R.id.orders_list_view); 
		ordersListView.setMode(PullMode.DISABLED);
		ordersAdapter = new OrdersAdapter(this, context);
		ordersListView.setAdapter(ordersAdapter);
		
		// List order fixes the page index: firstPageView is 0 and secondPageView is 1, matching
		// the cases in MyWalletPageChangeListener.
		pageViews = new ArrayList();
		pageViews.add(firstPageView);
		pageViews.add(secondPageView);
		viewPager.setAdapter(new MyWalletPagerAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new MyWalletPageChangeListener(this));
		viewPager.setCurrentItem(0);
	}
	
	private void loadRestCash(){
		Map paramMap = new HashMap();
		// Posts an empty parameter map run through ParamBuilder; the two other loaders differ only
		// in their name string and path.
		apiClient.load(context, null, null, "POST", "getRestCash", UrlBuilder.buildUrl(context, "api/bskbill/remainderrmb"), "", ParamBuilder.buildParams(context, paramMap));
	}
	
	protected void onRestCashResponse(String res){
		
		Map resMap = JSONUtil.toMap(res);
		if(resMap.get("code") != null){
			// Codes are handled as follows. 1000 draws the balance. -2 and -999 only show "msg"
			// when it is present. -1 shows "msg", opens LoginActivity and closes this screen. Any
			// other code is silently ignored. For example, the reply {"code":"-2","msg":"x"}
			// toasts "x" and changes nothing else.
			switch(Integer.valueOf(resMap.get("code").toString()).intValue()){
				case 1000:
					showRestCash(resMap);
					break;
		        case -2:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                break;
		        case -1:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                startActivity(new Intent(context, LoginActivity.class));
	                this.hideSoftInput();
	                finish();
	                break;
		        case -999:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                break;
			}
		}
		else{
			// A reply with no "code" key at all gets the generic error toast.
			ToastUtil.showToast(context, R.string.generic_error);
		}
	}
	
	private void showRestCash(Map resMap){
		restCash = resMap.get("remainderrmb").toString();
		String mFormatStr = getResources().getString(R.string.title_cash);
		String mPriceStr = String.format(mFormatStr, restCash);
		// indexOf finds the first occurrence of the amount in the formatted text. For example,
		// with restCash "12.50" the span starts there and covers 5+1 = 6 characters.
		int start = mPriceStr.indexOf(restCash);
		SpannableStringBuilder builderCash = new SpannableStringBuilder(mPriceStr);
		// highlight the amount (and the character after it) in red
		ForegroundColorSpan redSpanb = new ForegroundColorSpan(Color.RED);
		builderCash.setSpan(redSpanb, start, start + restCash.length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		restCashText.setText(builderCash);
		// Withdrawal is enabled here, after a balance value has been received and drawn.
		withdrawButton.setEnabled(true);
	}
	
	private void loadRestCashList(){
		Map paramMap = new HashMap();
		apiClient.load(context, null, null, "POST", "getRestCashList", UrlBuilder.buildUrl(context, "api/bskbill/bill"), "", ParamBuilder.buildParams(context, paramMap));
	}
	
	protected void onRestCashListResponse(String res){
		
		Map resMap = JSONUtil.toMap(res);
		if(resMap.get("code") != null){
			switch(Integer.valueOf(resMap.get("code").toString()).intValue()){
				case 1000:
					// The same code scheme as onRestCashResponse applies here, except that success
					// hands the whole map to the worker thread instead of drawing it.
					sendRestCashMessage(resMap);
					break;
		        case -2:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                break;
		        case -1:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                startActivity(new Intent(context, LoginActivity.class));
	                this.hideSoftInput();
	                finish();
	                break;
		        case -999:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                break;
			}
		}
		else{
			ToastUtil.showToast(context, R.string.generic_error);
		}
	}
	
	private void loadOrdersList(){
		Map paramMap = new HashMap();
		apiClient.load(context, null, null, "POST", "getOrdersList", UrlBuilder.buildUrl(context, "api/bskcashcost/costlesson"), "", ParamBuilder.buildParams(context, paramMap));
	}
	
	protected void onOrdersResponse(String res){
		
		Map resMap = JSONUtil.toMap(res);
		if(resMap.get("code") != null){
			switch(Integer.valueOf(resMap.get("code").toString()).intValue()){
				case 1000:
					// On success the map goes to the worker thread with what = 1; the other codes
					// behave as in onRestCashResponse.
					sendOrdersMessage(resMap);
					break;
		        case -2:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                break;
		        case -1:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                startActivity(new Intent(context, LoginActivity.class));
	                this.hideSoftInput();
	                finish();
	                break;
		        case -999:
	                if(resMap.get("msg") != null){
	                	ToastUtil.showMessage(context, resMap.get("msg").toString());
	                }
	                break;
			}
		}
		else{
			ToastUtil.showToast(context, R.string.generic_error);
		}
	}
	
	protected void bindListeners(){
		backLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(new CheckedChangeListener(this));
	}
	
	// hands the rest cash list result to the worker thread (what = 0)
	private void sendRestCashMessage(Map resMap){
		Message mMessage = new Message();
		mMessage.what = 0;
		Bundle mBundle = new Bundle();
		// The map is serialized back to JSON text under "resMap", so only a string crosses to the
		// worker thread in the message's Bundle.
		mBundle.putString("resMap", JSONUtil.toJson(resMap));
		mMessage.setData(mBundle);
		handler.sendMessage(mMessage);
	}
	
	// hands the orders list result to the worker thread (what = 1)
	private void sendOrdersMessage(Map resMap){
		Message mMessage = new Message();
		mMessage.what = 1;
		Bundle mBundle = new Bundle();
		// The Bundle uses the same "resMap" key as sendRestCashMessage; only the what value tells
		// the handler which list this is.
		mBundle.putString("resMap", JSONUtil.toJson(resMap));
		mMessage.setData(mBundle);
		handler.sendMessage(mMessage);
	}
	
	private void showSharePopup(){
		// The WeChat API object is created and registered again every time the popup opens, and
		// this replaces the previous instance.
		this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		this.tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		// The same shareListener instance is later handed to Tencent.handleResultData in
		// onActivityResult.
		this.shareListener = new ShareUiListener(this);
		
	    // This cast requires context to be an Activity.
	    SharePopupWindow helpPopup = new SharePopupWindow((Activity)context);
	    helpPopup.setOnShareClickListener(new PopupClickListener(this));
	    helpPopup.showAtLocation(this.findViewById(R.id.root_layout), Gravity.CENTER, 0, 0);
	}
	
    void shareWebpage(int scene) {
    	// The link, title, description and square logo thumbnail are packed into one WeChat
    	// webpage message.
    	String url = this.session.getAppShareUrl();
    	String title = this.getString(R.string.page_share_title);
    	String description = this.getString(R.string.page_share_description);
    	WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo_square);
        byte[] b = ImageUtil.bitmapToBytes(thumb, true);
        
        msg.thumbData = b;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time gives each request its own transaction string.
        req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        
        // A scene value of 1 posts to the timeline; any other value, 0 or negative included, sends
        // to a single chat.
        if(scene == 1){
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        else{
        	req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        
        wxApi.sendReq(req);
    }
    
    final void shareToWeibo(){
    	Map paramMap = new HashMap();
    	String shareText = this.getString(R.string.page_share_weibo_status);
    	paramMap.put("status", shareText);
  	  	// Reads the token stored by onTokenResponse and sends it with the status text. tokenInfo
  	  	// must be non-null here, because getAccessToken is called on it directly.
  	  	tokenInfo = TokenStore.readToken(context);
  	  	paramMap.put("access_token", tokenInfo.getAccessToken());
  	  	
  	  	File imageFile = new File(FileConfig.shareImagePath);
  	  	
  	  	// The upload name is set on HttpAccess before submit, so the image at
  	  	// FileConfig.shareImagePath goes up under "pic".
  	  	HttpAccess.setUploadFileName("pic");
  	  	apiClient.submit(context, null, null, "HTTPS-POST", "shareWeibo", "https://upload.api.weibo.com/2/statuses/upload.json", "", paramMap, null, new File[]{imageFile}, null);
    }
    
    final void shareToQzone() {
    	Bundle params = new Bundle();   
    	// Each key is passed as a string to tencentApi, with shareListener receiving the outcome.
    	params.putInt("req_type", 1);   
    	params.putString("title", this.getString(R.string.page_share_title));   
    	params.putString("summary", this.getString(R.string.page_share_summary));   
    	params.putString("targetUrl", this.session.getSharedUrl()); 
    	params.putString("imageUrl", this.session.getShareImageUrl());
    	params.putString("appName", this.getString(R.string.app_name));
    	tencentApi.shareToQzone(((Activity) context), params, shareListener);
    	
    }
    
    protected void onShareResponse(String res){
    	Map resMap = JSONUtil.toMap(res);
    	// Any reply that parses into a map counts as success, whatever it contains; only an
    	// unparseable reply shows the failure toast.
    	if(resMap != null){
    		ToastUtil.showToast(context, R.string.page_share_success);
    	}
    	else{
    		ToastUtil.showToast(context, R.string.page_share_fail);
    	}
    }
    
    protected void onTokenResponse(String res) {
  	   // The parsed token is saved first, so that shareToWeibo, called next, reads it back from
  	   // TokenStore.
  	   TokenInfo info = TokenInfo.parse(res);
  	   TokenStore.saveToken(context, info);
  	   shareToWeibo();
  	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results other than RESULT_OK are ignored here, but super still receives every result.
        if (resultCode == Activity.RESULT_OK) {  
            // 10104: result of the Tencent SDK share
            if (requestCode == 10104) {
                Tencent.handleResultData(data, shareListener);  
            }
            else if(requestCode == 1001){
            	ToastUtil.showToast(context, R.string.page_share_success);
            }
            else if(requestCode == 1000){
            	// For request 1000, the "code" extra is forwarded as the message obj with what =
            	// 101, and the worker thread handles it.
            	String resData = data.getStringExtra("code");
          	  
            	Message mMessage = new Message();
            	mMessage.obj = resData;
            	mMessage.what = 101;
        		
        		handler.sendMessage(mMessage);
            }
        }   
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
    public void onClick(View v) {
    	// Back closes the screen, share opens the popup, and withdraw opens Withdrawal2Activity
    	// with the current balance text.
    	switch(v.getId()){
		case R.id.back_layout:
			this.hideSoftInput();
			finish();
			break;
		case R.id.share_layout:
			showSharePopup();
			break;
        case R.id.withdraw_button:
        	Intent intent = new Intent(context, Withdrawal2Activity.class);
        	// restCash is null if the balance reply never arrived, but the button is only enabled
        	// by showRestCash.
        	intent.putExtra("restCash", restCash);
     		startActivity(intent);
        	break;
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit stops the worker looper; any messages still queued are not handled.
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
        }
    }
}
