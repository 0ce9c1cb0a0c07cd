/*
 * Lets the user edit a nickname and avatar and saves both to a server. The current values arrive
 * as intent extras. Save checks the trimmed nickname and posts it through updateUserInfo. Tapping
 * the avatar requests storage and camera permissions under request code 100; on grant,
 * PermissionGen calls doSomething, which offers the camera or the album through PickImageManager.
 * onActivityResult sends the chosen image through a crop step and hands the cropped path to
 * upLoadImg. On success, upLoadImg caches the returned file path and calls updateUserInfo with it,
 * so the nickname and the new image URL go out in one request.
 */
package com.lorratix.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.bean.HeadImg;
import com.lorratix.app.manager.PickImageManager;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CircleTransform;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Cached in onCreate before initView reads the "headImgUrl" and "nickName" extras from it.
     */
    private Intent intent;
    private RelativeLayout rl_userInfo_back, rl_userInfo_headImg;
    private TextView tv_userInfo_save;
    private String mImageTakePhoto;
    private EditText et_userInfo_userName;
    private ImageView iv_userInfo_headImg;
    /**
     * Shown by updateUserInfo and dismissed by each of that request's three callbacks; because it
     * is not cancelable, only those callbacks can close it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        progressDialog = new ProgressDialog(UserInfoActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("请稍后");

        intent = getIntent();
        initView();
    }

    private void initView() {
        rl_userInfo_back = (RelativeLayout) findViewById(R.id.rl_userInfo_back);
        rl_userInfo_back.setOnClickListener(UserInfoActivity.this);
        tv_userInfo_save = (TextView) findViewById(R.id.tv_userInfo_save);
        tv_userInfo_save.setOnClickListener(UserInfoActivity.this);
        rl_userInfo_headImg = (RelativeLayout) findViewById(R.id.rl_userInfo_headImg);
        rl_userInfo_headImg.setOnClickListener(UserInfoActivity.this);
        iv_userInfo_headImg = (ImageView) findViewById(R.id.iv_userInfo_headImg);
        // The avatar is drawn as a circle through CircleTransform, and only when a URL extra was
        // passed; otherwise the layout's own image stays.
        if (intent.getStringExtra("headImgUrl") != null) {
            Glide.with(UserInfoActivity.this).load(intent.getStringExtra("headImgUrl")).transform(new CircleTransform(getApplicationContext())).into(iv_userInfo_headImg);
        }
        et_userInfo_userName = (EditText) findViewById(R.id.et_userInfo_userName);
        et_userInfo_userName.setText(intent.getStringExtra("nickName"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_userInfo_back:
                finish();
                break;
            case R.id.tv_userInfo_save:
                // Both bounds check the trimmed text. " ab " passes (trimmed 2), and "abcdefg  "
                // passes as well because it trims to 7.
                if (et_userInfo_userName.getText().toString().trim().length() < 2 || et_userInfo_userName.getText().toString().trim().length() > 8) {
                    CustomToast.showToast(UserInfoActivity.this, "请输入长度2到8位的昵称！");
                    return;
                }
                // The Handler is bound to the main looper, so the save runs on a later pass of the
                // main thread. Passing null sends the nickname without an imageUrl.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateUserInfo(null);
                    }
                });
                break;
            case R.id.rl_userInfo_headImg:
                // Request code 100 ties this request to the @PermissionSuccess and @PermissionFail
                // methods below, and both permissions are asked for in one prompt.
                PermissionGen.with(UserInfoActivity.this)
                        .addRequestCode(100)
                        .permissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                        .request();
                break;
        }
    }
    /**
     * Item 0 starts the camera and item 1 the album; both pass this activity, so their results
     * come back through onActivityResult.
     */
    private void showPicDialog() {
        final String[] selectPics = new String[]{"拍照", "选择本地图片"};
        new AlertDialog.Builder(UserInfoActivity.this).setItems(selectPics, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mImageTakePhoto = PickImageManager.getInstance().takePhoto(
                                UserInfoActivity.this, null);
                        break;
                    case 1:
                        PickImageManager.getInstance().pickImageFromAlbum(
                                UserInfoActivity.this, null);
                        break;
                }
            }
        }).create().show();
    }

    /**
     * Sends the common parameters, the trimmed nickname and, if given, imageUrl as a POST whose
     * callbacks run on the main thread. On success the nickname is read again from the EditText,
     * cached under "Nick_Name", and the screen closes.
     */
    private void updateUserInfo(String headUrl) {
        progressDialog.show();
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("nickName", et_userInfo_userName.getText().toString().trim());
        if (headUrl != null) {
            params.put("imageUrl", headUrl);
        }
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://api.app.example/api/user/info/set")
                .params(params)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData data) {
                        CacheUtils.putString(getApplicationContext(), "Nick_Name", et_userInfo_userName.getText().toString().trim());
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFail(int code, String err) {
                        // Code 100 sends the user through NetUtils.loginError before the server's
                        // message is shown.
                        if (code == 100) {
                            NetUtils.loginError(UserInfoActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(), err);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNetError() {
                        CustomToast.showToast(getApplicationContext(), "上传失败");
                        progressDialog.dismiss();
                    }
                }).build().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, so the avatar stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            int screen_width = CommonUtil.getScreenWidth(UserInfoActivity.this);
            int screen_height = CommonUtil.getScreenHeight(UserInfoActivity.this);
            // The smaller screen side is passed as both the width and the height argument; for
            // example, a 1080x1920 screen gives 1080 for each.
            int minSize = screen_width;
            if (screen_width > screen_height)
                minSize = screen_height;
            String path;
            switch (requestCode) {
                // For camera and album results the return value is discarded; only the crop result
                // below yields the path that gets uploaded.
                case PickImageManager.REQUEST_CODE_TAKE_PHOTO:
                    PickImageManager.getInstance().handleResultWithCrop(
                            UserInfoActivity.this, requestCode, data, minSize, minSize,
                            200, 200, 30, null);
                    break;
                case PickImageManager.REQUEST_CODE_PICK_ALBUM:
                    PickImageManager.getInstance().handleResultWithCrop(
                            UserInfoActivity.this, requestCode, data, minSize, minSize,
                            200, 200, 30, null);
                    break;
                case PickImageManager.REQUEST_CODE_CROP:
                    path = PickImageManager.getInstance().handleResultWithCrop(
                            UserInfoActivity.this, requestCode, data, minSize, minSize,
                            200, 200, 0, null);
                    // A null or empty path shows a failure toast instead of uploading.
                    if (!TextUtils.isEmpty(path))
                        upLoadImg(path);
                    else
                        CustomToast.showToast(UserInfoActivity.this, "图片选择失败！");
                    break;
            }
        }
    }
    /**
     * Uploads the file as a one-element path list with HttpMethod.UPDATE. On success it caches the
     * returned filePath under "Head_Img" and then calls updateUserInfo with it. No progress dialog
     * is shown during the upload, so the failure paths only show a toast.
     */
    private void upLoadImg(String path) {
        Map<String, String> params = NetUtils.getCommonParamsMap();
        List<String> paths = new ArrayList<>();
        paths.add(path);
        HttpHelper
                .newTaskBuilder(getApplicationContext())
                .url("http://203.0.113.1/file/upload/")
                .params(params)
                .clazz(HeadImg.class)
                .method(HttpMethod.UPDATE)
                .paths(paths)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<HeadImg>() {
                    @Override
                    public void onSuccess(HeadImg data) {
                        CacheUtils.putString(getApplicationContext(), "Head_Img", data.result.filePath);
                        updateUserInfo(data.result.filePath);
                    }

                    @Override
                    public void onFail(int code, String err) {
                        if (code == 100) {
                            NetUtils.loginError(UserInfoActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(), err);
                    }

                    @Override
                    public void onNetError() {
                        CustomToast.showToast(getApplicationContext(), "上传失败");
                    }
                }).build().execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result so that PermissionGen can call the annotated method matching the
        // request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        showPicDialog();
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        CustomToast.showToast(getApplicationContext(), "选择图片需要一些权限支持，请点击允许！");
    }
}
