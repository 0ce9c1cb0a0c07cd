/*
 * Shows a bottom share sheet with five targets (Weibo, WeChat chat, WeChat moments, Qzone and QQ)
 * for one of several kinds of content. The constructor used decides the kind by setting a single
 * identifier field; on each tap, initShareAction rebuilds a Umeng ShareAction whose text, title,
 * image and target URL follow from that field, and setShareContent values then override the
 * defaults. Weibo, Qzone and QQ are shared through that ShareAction, which reports the outcome via
 * toasts. The two WeChat buttons instead build a WXWebpageObject request from the same URL and
 * content, loading an optional remote thumbnail with Glide first.
 */
package com.lorratix.app.window;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.QuickTestShare;
import com.lorratix.app.utils.CacheUtils;

public class SharePopwindow extends PopupWindow implements View.OnClickListener {
    /**
     * Prefix joined onto most built-in titles, for example TITLE_STR + "课程分享" for a course.
     */
    public static final String TITLE_STR = "必胜课-";
    private AppCompatActivity context;

    private String shareTitle;
    private String shareText;
    private String shareImageUrl;

    private View view;
    private String url;

    private String subjectId;
    private int type;
    private String paperId;
    private String title;
    private String courseId;
    private String commentId;

    /**
     * Set as the callback only on the ShareAction, so it reports only the Weibo, Qzone and QQ
     * shares; WeChat requests go straight to the SDK and show no toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };
    private ShareAction action;
    private QuickTestShare quickTestShare;

    /**
     * Each non-empty value overrides the built-in text, title or image in initShareAction; because
     * that method runs on every tap, calling this after construction still takes effect.
     */
    public void setShareContent(String shareTitle, String shareText, String shareImageUrl) {
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareImageUrl = shareImageUrl;

    }


    /**
     * initShareAction checks subjectId, then paperId, courseId and commentId, and only after those
     * quickTestShare, so this report share is used only when none of the other identifiers is set.
     */
    public SharePopwindow(AppCompatActivity context,QuickTestShare quickTestShare) {
        super(context);
        this.context = context;
        this.quickTestShare = quickTestShare;
        initView(context);
        initPop(context);
    }

    /**
     * type 1 selects the variant with the analysis shown (hasAnalysis=1); any other value gives
     * hasAnalysis=0 and a different default text.
     */
    public SharePopwindow(AppCompatActivity context, String subjectId, int type) {
        super(context);
        this.context = context;
        this.subjectId = subjectId;
        this.type = type;
        initView(context);
        initPop(context);
    }

    /**
     * The title is inserted between the prefix and "报告" to form the share title.
     */
    public SharePopwindow(AppCompatActivity context, String paperId, String title) {
        super(context);
        this.context = context;
        this.paperId = paperId;
        this.title = title;
        initView(context);
        initPop(context);
    }

    public SharePopwindow(AppCompatActivity context, String courseId) {
        super(context);
        this.context = context;
        this.courseId = courseId;
        initView(context);
        initPop(context);
    }
    /**
     * The boolean only distinguishes this overload, which stores a comment id, from the
     * single-String course overload; its value is not kept.
     */
    public SharePopwindow(AppCompatActivity context, String commentId, boolean state) {
        super(context);
        this.context = context;
        this.commentId = commentId;
        initView(context);
        initPop(context);
    }

    @Override
    public void showAtLocation(View parent, int gravity, final int x, final int y) {
        // Both parent and gravity are ignored; the sheet is always anchored to the activity's root
        // layout at bottom-centre.
        super.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
    }

    private void initView(Activity context) {
        requestPromission();
        this.setAnimationStyle(R.style.share_pop_nimation);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_share, null);
        Button btn_sharePop_weibo = ((Button) view.findViewById(R.id.btn_sharePop_weibo));
        btn_sharePop_weibo.setOnClickListener(this);
        Button btn_sharePop_wechat = ((Button) view.findViewById(R.id.btn_sharePop_wechat));
        btn_sharePop_wechat.setOnClickListener(this);
        Button btn_sharePop_wechatCircle = ((Button) view.findViewById(R.id.btn_sharePop_wechatCircle));
        btn_sharePop_wechatCircle.setOnClickListener(this);
        Button btn_sharePop_qzone = ((Button) view.findViewById(R.id.btn_sharePop_qzone));
        btn_sharePop_qzone.setOnClickListener(this);
        Button btn_sharePop_qq = (Button) view.findViewById(R.id.btn_sharePop_qq);
        btn_sharePop_qq.setOnClickListener(this);


    }

    /**
     * Builds a fresh ShareAction from the first non-null identifier, in this order: subject,
     * paper, course, comment, quick test, and otherwise a generic app link. For example, subjectId
     * "42" with type 1 gives a URL ending in "&subjectId=42&hasAnalysis=1" and the title TITLE_STR
     * + "题目分享". The chosen URL is also stored in url for weixinShare.
     */
    private void initShareAction(){
        action = new ShareAction(context);
        if(subjectId != null){
            action.withMedia(new UMImage(context, R.mipmap.icon_logo));
            if(type == 1){
                if (!TextUtils.isEmpty(shareText)){
                    action.withText(shareText);
                }else {
                    action.withText("题不在难，有解析就行！必胜课的解析，我看行！");
                }
                url = "http://api.example/api/bskgk/share/subject/content?userid=" + CacheUtils.getString(context, "User_Id", null) + "&subjectId=" + subjectId + "&hasAnalysis=1";
            } else {

                if (!TextUtils.isEmpty(shareText)){
                    action.withText(shareText);
                }else {
                    action.withText("这道题你选啥？看看咱俩是否心有灵犀～");
                }
                url = "http://api.example/api/bskgk/share/subject/content?userid=" + CacheUtils.getString(context, "User_Id", null) + "&subjectId=" + subjectId + "&hasAnalysis=0";
            }
            action.withTargetUrl(url);
            action.withTitle(TITLE_STR + "题目分享");
        } else if (paperId != null) {
            action.withMedia(new UMImage(context, R.mipmap.icon_logo));
            action.withText("我的答题结果出来了，你不来试试吗？");
            url = "http://api2.example/api/bskgk/share/exam_result?paperTypeId=201607301639232601224301&paperId=" + paperId + "&userid=" + CacheUtils.getString(context, "User_Id", null);
            action.withTargetUrl(url);
            action.withTitle(TITLE_STR + title + "报告");
        } else if (courseId != null){
            action.withMedia(new UMImage(context, R.mipmap.icon_logo));
            action.withText("我从未听过如此精彩的课，你一定不能错过！");
            url = "http://api2.example/api/bskgk/share/course/play?courseId=" + courseId;
            action.withTargetUrl(url);
            action.withTitle(TITLE_STR + "课程分享");
        } else if (commentId != null){
            action.withMedia(new UMImage(context, R.mipmap.icon_logo));
            action.withText("这道题我有这样的疑问，看看公考专家怎么说～！");
            url = "http://api2.example/api/bskgk/share/question/detail?commentId=" + commentId;
            action.withTargetUrl(url);
            action.withTitle(TITLE_STR + "问答分享");
        }else if (quickTestShare != null){
            action.withMedia(new UMImage(context, R.mipmap.icon_logo));
            action.withText("我的答题结果出来了，你不来试试吗？");
            // The whole QuickTestShare object is serialized with the app's Gson, encoded and
            // placed into the query string.
            url = "http://api2.example/api/bskgk/share/paper_result?paperResult=" + Uri.encode(MyApplication.gson.toJson(quickTestShare));
            action.withTargetUrl(url);
            action.withTitle(TITLE_STR + "快速出题报告");
        }else {
            action.withText("如果必胜课对您的备考有帮助，请帮忙给更多的人一起上岸！");
            url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lorratix.app";
            action.withTargetUrl(url);
            action.withTitle("必胜课助你上岸");
        }
        // These overrides run after the branch chosen above, so caller-supplied image, text and
        // title replace the built-in ones.
        if(!TextUtils.isEmpty(shareImageUrl)){
            action.withMedia(new UMImage(MyApplication.getContext(),shareImageUrl));
        }if(!TextUtils.isEmpty(shareText)){
            action.withText(shareText);
        }if(!TextUtils.isEmpty(shareTitle)){
            action.withTitle(shareTitle);
        }
        action.setCallback(umShareListener);
    }

    private void requestPromission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.WRITE_APN_SETTINGS,
            };
            context.requestPermissions(mPermissionList, 123);
        }
    }

    private void initPop(final Activity context) {
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);//设置的是宽度
        this.setHeight(LayoutParams.WRAP_CONTENT);//设置的是高度
        this.setFocusable(true);
        this.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        backgroundAlpha(context, 0.5f);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                //添加pop窗口关闭事件
                backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * 背景透明度保持不变，此方法不做处理
     *
     * @param context
     * @param bgAlpha 未使用
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
    }

    @Override
    public void onClick(View view) {
        // The action is rebuilt before the switch, because both the platform shares and
        // weixinShare read action and url; doing it on every tap also picks up setShareContent
        // changes.
        initShareAction();
        switch (view.getId()) {
            case R.id.btn_sharePop_weibo:
                action.setPlatform(SHARE_MEDIA.SINA);
                action.share();
                break;
            case R.id.btn_sharePop_wechat:
                // The int is used directly as the SDK scene: 0 here for a chat and 1 below for
                // moments, matching the values of WXSceneSession and WXSceneTimeline.
                weixinShare(0);
                break;
            case R.id.btn_sharePop_wechatCircle:
                weixinShare(1);
                break;
            case R.id.btn_sharePop_qzone:
                action.setPlatform(SHARE_MEDIA.QZONE);
                action.share();
                break;
            case R.id.btn_sharePop_qq:
                action.setPlatform(SHARE_MEDIA.QQ);
                action.share();
                break;
        }
    }


    /**
     * Shares url as a web page, with the title and description taken from the already-built
     * ShareAction, so initShareAction must have run first. With a remote image, the request is
     * sent only after Glide finishes loading it; otherwise it is sent at once, using the logo
     * media as the thumbnail when there is one.
     */
    private void weixinShare(final int wxSceneSession) {

        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(obj);
        msg.title = action.getShareContent().mTitle;
        msg.description = action.getShareContent().mText;
        if (!TextUtils.isEmpty(shareImageUrl)) {
            // Glide loads the image asynchronously and calls back later; if the load fails,
            // onResourceReady never runs and nothing is sent.
            Glide.with(context)
                    .load(shareImageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The message is rebuilt inside the callback and sent from the main
                            // looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    WXWebpageObject obj = new WXWebpageObject();
                                    obj.webpageUrl = url;
                                    final WXMediaMessage msg = new WXMediaMessage(obj);
                                    msg.title = action.getShareContent().mTitle;
                                    msg.description = action.getShareContent().mText;
                                    // The remote image is scaled to a 100x100 thumbnail before it
                                    // is attached, to keep the thumbnail data small.
                                    Bitmap thumb = Bitmap.createScaledBitmap(resource, 100, 100, true);
                                    msg.setThumbImage(thumb);

                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = String.valueOf(System.currentTimeMillis());
                                    req.message = msg;
                                    req.scene = wxSceneSession;

                                    // 调用api接口，发送数据到微信
                                    IWXAPI api =WXAPIFactory.createWXAPI(MyApplication.getContext(), "YOUR_WECHAT_APP_ID");
                                    api.sendReq(req);
                                }
                            });
                        }
                    });
        } else {
           // Media is null only in the generic fallback branch when no image URL was given; every
           // other branch adds the logo.
           if (action.getShareContent().mMedia != null) {
               msg.thumbData=action.getShareContent().mMedia.toByte();
           }

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = wxSceneSession;

            // 调用api接口，发送数据到微信
            IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.getContext(), "YOUR_WECHAT_APP_ID");
            api.sendReq(req);
        }
    }

    /**
     * Returns the first child of the activity's content frame, which is the root of its layout;
     * this is null if the activity has not set a content view yet.
     */
    public  View getRootView() {
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

}
