/*
 * Shows a bottom share sheet for lecture material with two buttons, email and WeChat, each sending
 * either a local file or a link. The constructor inflates the layout, requests runtime permissions
 * and sets up the popup; setShareContent supplies the title, path and URL that onClick reads
 * later. A non-empty sharePath always wins over shareUrl. Email goes through an ACTION_SEND
 * chooser, while WeChat shares are built as SendMessageToWX requests sent straight through the
 * WeChat SDK. Showing the popup dims the host activity window, and dismissing it restores full
 * opacity.
 */
package com.lorratix.app.window;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.utils.CommonUtil;

import java.io.File;

public class PDFSharePopwindow extends PopupWindow implements View.OnClickListener {
    private  Activity context;

    private String shareTitle;

    /**
     * Whenever sharePath is non-empty, both buttons share the file and ignore shareUrl.
     */
    private String sharePath;
    private String shareUrl;

    private View view;



    private Button btn_share_email;
    private Button btn_share_weichat;

    private ShareAction action;

    /**
     * Call this before the popup is tapped, because the values are read only in onClick; if it is
     * never called, both paths are null and email falls back to the link variant.
     */
    public void setShareContent(String shareTitle, String sharePath,String shareUrl) {
        this.shareTitle = shareTitle;
        this.sharePath = sharePath;
        this.shareUrl = shareUrl;
    }


    /**
     * initView must run before initPop, because initPop installs the view that initView inflates;
     * in the other order setContentView would receive null.
     */
    public PDFSharePopwindow(AppCompatActivity context) {
        super(context);
        this.context = context;
        initView(context);
        initPop(context);
    }

    @Override
    public void showAtLocation(View parent, int gravity, final int x, final int y) {
        // The gravity argument is ignored and the sheet is always placed at bottom-centre; the
        // host window is then dimmed to 0.7 alpha until the dismiss listener resets it.
        super.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = (float) 0.7;
        context.getWindow().setAttributes(lp);
    }

    private void initView(Activity context) {
        requestPromission();
        this.setAnimationStyle(R.style.share_pop_nimation);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_pdf_share, null);
        btn_share_email = ((Button) view.findViewById(R.id.btn_sharePop_email));
        btn_share_weichat = ((Button) view.findViewById(R.id.btn_share_wechat));
        btn_share_weichat.setOnClickListener(this);
        btn_share_email.setOnClickListener(this);
    }


    /**
     * Runs during construction, and only on API 23 and above, where dangerous permissions must be
     * requested at runtime; the result goes to the host activity's onRequestPermissionsResult with
     * request code 123.
     */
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
        // backgroundAlpha here always writes alpha 1 whatever value it is given, so construction
        // leaves the window opaque until showAtLocation dims it.
        backgroundAlpha(context, 0.5f);
        // Undoes the 0.7 dimming applied in showAtLocation, whether the popup closes from an
        // outside touch or from a dismiss call.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                //添加pop窗口关闭事件
                backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * 恢复屏幕背景为完全不透明
     *
     * @param context
     * @param bgAlpha 未使用
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = (float) 1;
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sharePop_email:
                // Email attaches the file when a path is set; otherwise it always sends the link
                // text, even when shareUrl is empty.
                if(!TextUtils.isEmpty(sharePath)){
                    emailShare(new File(sharePath));

                }else {
                    emailShare(shareUrl);
                }

                break;
            case R.id.btn_share_wechat:
                // Unlike email, WeChat does nothing when both the path and the URL are empty.
                if(!TextUtils.isEmpty(sharePath)){
                    wxShare(new File(sharePath));
                }else {
                    if(!TextUtils.isEmpty(shareUrl)){
                        wxShare(shareUrl);
                    }
                }
                break;
            default:
                break;
        }
    }


    private void emailShare(String shareUrl) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");//设置内容类型,这是邮件
        email.putExtra(Intent.EXTRA_SUBJECT, shareTitle);//设置主题
        // The link is sent as plain text, prefixed with a label, in the message body.
        email.putExtra(Intent.EXTRA_TEXT, "讲义链接：" + shareUrl);// 内容
        context.startActivity(Intent.createChooser(email, "请选择邮件发送讲义"));
    }



    private void emailShare(File file) {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.setType("application/pdf");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(MyApplication.getContext(), "com.lorratix.app.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }else{
            // Below API 24 a raw file URI is still accepted by the receiving app.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        context.startActivity(Intent.createChooser(intent, "请选择邮件发送讲义"));

    }


    private void wxShare(String shareUrl){


        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "必胜课—讲义";
        msg.description = shareTitle;
        // The app logo is used as the thumbnail; the cast assumes the resource decodes to a
        // BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable)CommonUtil.getResources().getDrawable(R.mipmap.icon_logo)).getBitmap();
        msg.setThumbImage(bitmap);
// 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so the SDK's later
        // response can be matched to this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends to a single chat, not to the moments feed.
        req.scene = SendMessageToWX.Req.WXSceneSession;

// 调用api接口，发送数据到微信
        IWXAPI api =WXAPIFactory.createWXAPI(MyApplication.getContext(), "YOUR_WECHAT_APP_ID");
        api.sendReq(req);

    }


    private void wxShare(File file) {
        // 初始化一个WXFileObject对象
        WXFileObject mediaObject = new WXFileObject();
        // The SDK reads the file itself from this absolute path, so the file must still exist when
        // WeChat processes the request.
        mediaObject.filePath = file.getAbsolutePath();

        // 用WXFileObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = shareTitle;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

}
