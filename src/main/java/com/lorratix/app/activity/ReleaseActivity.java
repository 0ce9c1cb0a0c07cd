/*
 * Lets the user write a text post or reply, optionally with one picture, or record a voice reply,
 * and submits it to the server. onCreate registers the screen with CommentBus, and initView shapes
 * the screen from the launching intent's extras and a cached teacher flag. A commit tap goes down
 * one of three paths: commit() when a "commentId" extra exists, upLoadImg() then upLoadImg2() when
 * a picture path is held in mImageTakePhoto, otherwise commitAnswer(). Each request shows
 * progressDialog and disables the commit button, and its failure callbacks undo both. Submissions
 * other than commit() post a string on CommentBus before finishing.
 */
package com.lorratix.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.bean.HeadImg;
import com.lorratix.app.bus.CommentBus;
import com.lorratix.app.manager.PickImageManager;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CompressImageUtils;
import com.lorratix.app.utils.FileConfig;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.PicUtils;
import com.lorratix.app.views.BlurTransformation;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.StartView;
import com.lorratix.app.window.AudioPop;
import com.lorratix.audiolib.WLSAudioManager;
import com.lorratix.audiolib.bean.TXCloudParamsBean;
import com.lorratix.audiolib.callback.TXUploadParamsCallback;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;
import com.lorratix.baselib.utils.ThreadMananger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReleaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Commit button; it is disabled while a request is in flight so a second tap cannot send a
     * duplicate.
     */
    private RelativeLayout rl_release_commit;
    private EditText et_release_content;
    private ImageView iv_release_img;
    private ProgressDialog progressDialog;
    /**
     * Local path of the picture to send. A non-empty value makes a commit tap take the upload
     * path; it is set by the camera choice and then replaced by handlePicResult.
     */
    private String mImageTakePhoto;
    /**
     * Launching intent cached in onCreate; every submit path reads its extras to build request
     * parameters.
     */
    private Intent intent;
    private CommentBus commentBus;
    private RelativeLayout rl_release_audio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        intent = getIntent();
        // Not cancelable, so the user cannot dismiss it while a request is pending;
        // showProgressDialog is the only place that shows or hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        commentBus = CommentBus.getInstance();
        // Registration lets this screen take part in CommentBus; the posts made on success go to
        // other registered receivers.
        commentBus.register(this);
        initView();
    }

    private void initView() {
        rl_release_audio = (RelativeLayout) findViewById(R.id.rl_release_audio);
        rl_release_audio.setOnClickListener(this);
        RelativeLayout rl_release_back = (RelativeLayout) findViewById(R.id.rl_release_back);
        rl_release_back.setOnClickListener(this);
        rl_release_commit = (RelativeLayout) findViewById(R.id.rl_release_commit);
        rl_release_commit.setOnClickListener(this);
        iv_release_img = (ImageView) findViewById(R.id.iv_release_img);
        RelativeLayout rl_release_choiseImg = (RelativeLayout) findViewById(R.id.rl_release_choiseImg);
        // A "type" of "1" enables picture picking; any other non-null value hides the picker, and
        // a missing extra leaves the layout's default visibility.
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equals("1")) {
                rl_release_choiseImg.setVisibility(View.VISIBLE);
                iv_release_img.setVisibility(View.VISIBLE);
                rl_release_choiseImg.setOnClickListener(this);
            } else {
                iv_release_img.setVisibility(View.GONE);
                rl_release_choiseImg.setVisibility(View.GONE);
            }
        }
        // The voice button appears only when the cached "Teacher_State" flag is true, defaulting
        // to hidden when the flag was never stored.
        if (CacheUtils.getBoolean(MyApplication.getContext(), "Teacher_State", false)) {
            rl_release_audio.setVisibility(View.VISIBLE);
        } else {
            rl_release_audio.setVisibility(View.GONE);
        }
        et_release_content = (EditText) findViewById(R.id.et_release_content);
        et_release_content.setTextIsSelectable(true);
        TextView tv_release_subject = (TextView) findViewById(R.id.tv_release_subject);
        if (intent.getStringExtra("subject") != null) {
            // The subject extra is rendered as HTML, so markup in it shows as formatted text
            // rather than raw tags.
            tv_release_subject.setText(Html.fromHtml(intent.getStringExtra("subject")));
        } else {
            tv_release_subject.setVisibility(View.GONE);
        }
        if (intent.getStringExtra("lessonId") != null) {
            // A "lessonId" extra turns on the lesson card, filled from the lessonImg, lessonName,
            // lessonNumber and lessonTeacher extras.
            findViewById(R.id.rl_answerListItem_lessonInfo).setVisibility(View.VISIBLE);
            ImageView iv_answerListItem_lessonImg = (ImageView) findViewById(R.id.iv_answerListItem_lessonImg);
            TextView tv_answerListItem_lessonName = (TextView) findViewById(R.id.tv_answerListItem_lessonName);
            StartView stars = (StartView) findViewById(R.id.sv_answerListItem_stars);
            TextView tv_answerListItem_number = (TextView) findViewById(R.id.tv_answerListItem_number);
            TextView tv_answerListItem_teacher = (TextView) findViewById(R.id.tv_answerListItem_teacher);
            Glide.with(getApplicationContext()).load(intent.getStringExtra("lessonImg")).into(iv_answerListItem_lessonImg);
            tv_answerListItem_lessonName.setText(intent.getStringExtra("lessonName"));
            tv_answerListItem_number.setText(String.valueOf(intent.getStringExtra("lessonNumber")));
            tv_answerListItem_teacher.setText(intent.getStringExtra("lessonTeacher"));
            ImageView iv_answerInfo_back = (ImageView) findViewById(R.id.iv_answerInfo_back);
            //加载高斯模糊背景图
            Glide.with(getApplicationContext()).load(intent.getStringExtra("lessonImg"))
                    .transform(new BlurTransformation(getApplication())).into(iv_answerInfo_back);
            // 背景图增加暗色遮罩层
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0f);
            // The color filter from transparent_70 is what darkens the blurred background; the
            // ColorMatrix above is never applied to any view.
            iv_answerInfo_back.setColorFilter(getResources().getColor(R.color.transparent_70));
        }
        et_release_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each press the field is made focusable and focused and the soft keyboard is
                // toggled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    et_release_content.setFocusable(true);
                    et_release_content.setFocusableInTouchMode(true);//设置触摸聚焦
                    et_release_content.requestFocus();//请求焦点
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the event to the EditText, so its own cursor placement
                // and selection still work.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_release_back://退出发表页
                finish();
                break;
            case R.id.rl_release_commit://提交评论
                // Trimming means text made only of spaces or newlines counts as empty and gets the
                // toast instead of a request.
                if (et_release_content.getText().toString().trim().length() > 0) {
                    // A "commentId" extra wins over a picked picture, so a reply is always sent as
                    // text only through commit().
                    if (intent.getStringExtra("commentId") != null) {
                        commit();
                    } else if (!TextUtils.isEmpty(mImageTakePhoto)) {
                        upLoadImg();
                    } else {
                        commitAnswer();
                    }
                } else {
                    CustomToast.showToast(getApplicationContext(), "连一个字都懒得打吗？");
                }
                break;
            case R.id.rl_release_choiseImg://选择
                showPicDialog();
                break;
            case R.id.rl_release_audio://录制语音
                showAudioPop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 is the request code used by showAudioPop. Only denial is handled; after a grant
            // nothing opens, so the user taps the voice button again.
            case 123:
                // A value of 0 is PackageManager.PERMISSION_GRANTED, so any other value means the
                // microphone was refused.
                if (grantResults[0] != 0) {
                    CustomToast.showToast("您已拒绝使用录音机权限，无法使用语音功能！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showAudioPop() {
        // Runtime permission exists only from Android M; on older versions the manifest grant is
        // enough. When permission is missing the method returns and the popup is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasMicPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasMicPermission != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.RECORD_AUDIO};
                requestPermissions(permissions, 123);
                return;
            }
        }
        // Hides the keyboard so it does not cover the popup anchored at the bottom of the screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // The voice popup opens only after the audio manager reports success in onSuc; failures
        // end in a toast or the login error handler.
        WLSAudioManager.getManager(MyApplication.getContext()).init(NetUtils.getCommonParamsMap(), new TXUploadParamsCallback() {

            @Override
            public void onRequestFailed(String code, String msg) {
                // Code "100" is handled as a login failure, matching the numeric 100 checked in
                // the HTTP callbacks.
                if ("100".equals(code)) {
                    NetUtils.loginError(ReleaseActivity.this);
                } else {
                    CustomToast.showToast("您的网络异常，无法发送语音");
                }
            }

            @Override
            public void onNetError() {
                CustomToast.showToast("您的网络异常，无法发送语音");
            }

            @Override
            public void onSuc(TXCloudParamsBean txCloudParamsBean) {
                Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
                // An empty or missing parentCommentId falls back to commentId. commit() falls back
                // only when the extra is null, so an empty string is treated differently in the
                // two paths.
                if (!TextUtils.isEmpty(intent.getStringExtra("parentCommentId"))) {
                    commonParamsMap.put("parentCommentId", intent.getStringExtra("parentCommentId"));
                } else {
                    commonParamsMap.put("parentCommentId", intent.getStringExtra("commentId"));
                }
                commonParamsMap.put("customId", intent.getStringExtra("commentId"));
                // contentType "2" marks this upload, sent with the same parent and custom ids that
                // commit() uses for text replies.
                commonParamsMap.put("contentType", "2");
                AudioPop audioPop = new AudioPop(ReleaseActivity.this, commonParamsMap);
                audioPop.setOnUploadListener(new AudioPop.OnUploadListener() {
                    @Override
                    public void onServerUploadFailed(int errorCode, String msg) {

                    }

                    @Override
                    public void onServerUploadSuc() {
                        // After the popup reports a successful upload, the bus post and finish()
                        // match what the text paths do on success.
                        commentBus.post("成功");
                        finish();
                    }
                });
                audioPop.showAtLocation(rl_release_audio, Gravity.BOTTOM, 0, 0);
            }
        });


    }

    private void showPicDialog() {
        String[] items = new String[]{"拍照", "选择本地图片"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first item. The camera path returned by takePhoto is stored at
                // once, while the album choice sets a path only once onActivityResult handles the
                // picked image.
                if (which == 0) {
                    mImageTakePhoto = PickImageManager.getInstance().takePhoto(ReleaseActivity.this, null);
                } else if (which == 1) {
                    PickImageManager.getInstance().pickImageFromAlbum(ReleaseActivity.this, null);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Sends a text reply to an existing comment. Unlike the other paths, success finishes without
     * posting on CommentBus.
     */
    private void commit() {
        showProgressDialog(false);
        rl_release_commit.setEnabled(false);
        // getCommonParamsMap supplies the shared request parameters, and the reply-specific keys
        // are added to that map.
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        if (intent.getStringExtra("parentCommentId") != null) {
            commonParamsMap.put("parentCommentId", intent.getStringExtra("parentCommentId"));
        } else {
            commonParamsMap.put("parentCommentId", intent.getStringExtra("commentId"));
        }
        commonParamsMap.put("customId", intent.getStringExtra("commentId"));
        commonParamsMap.put("reviewContent", et_release_content.getText().toString().trim());
        HttpHelper
                .newTaskBuilder(getApplicationContext())
                .url("http://api.coursehub.example/api/bskgk/v2/question/comment")
                .params(commonParamsMap)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {
                        // The dialog is dismissed before finish() so it is not left showing over a
                        // finishing activity.
                        showProgressDialog(true);
                        finish();
                        rl_release_commit.setEnabled(true);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // Code 100 triggers the login error handler and then still falls through
                        // to show the server message and reset the UI.
                        if (code == 100) {
                            NetUtils.loginError(ReleaseActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(), message);
                        showProgressDialog(true);
                        rl_release_commit.setEnabled(true);
                    }

                    @Override
                    public void onNetError() {
                        showProgressDialog(true);
                        rl_release_commit.setEnabled(true);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Publishes a new text-only post to the release endpoint.
     */
    private void commitAnswer() {
        showProgressDialog(false);
        rl_release_commit.setEnabled(false);
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        // A subject extra takes precedence: commentSource "2" with subjectId, else "4" with
        // lessonId. When neither extra is present, no source or customId is sent.
        if (intent.getStringExtra("subject") != null) {
            commonParamsMap.put("commentSource", "2");
            commonParamsMap.put("customId", intent.getStringExtra("subjectId"));
        } else if (intent.getStringExtra("lessonId") != null) {
            commonParamsMap.put("commentSource", "4");
            commonParamsMap.put("customId", intent.getStringExtra("lessonId"));
        }
        commonParamsMap.put("reviewContent", et_release_content.getText().toString().trim());
        HttpHelper
                .newTaskBuilder(getApplicationContext())
                .url("http://api.coursehub.example/api/bskgk/v2/question/release")
                .params(commonParamsMap)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {
                        showProgressDialog(true);
                        // The "成功" post tells bus receivers that a post was published, before this
                        // screen closes.
                        commentBus.post("成功");
                        finish();
                        rl_release_commit.setEnabled(true);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (code == 100) {
                            NetUtils.loginError(ReleaseActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(), message);
                        showProgressDialog(true);
                        rl_release_commit.setEnabled(true);
                    }

                    @Override
                    public void onNetError() {
                        showProgressDialog(true);
                        rl_release_commit.setEnabled(true);
                    }
                })
                .build()
                .execute();
    }

    /**
     * First step of the picture path. It uploads the file at mImageTakePhoto, then passes the
     * server's filePath to upLoadImg2, which publishes the post.
     */
    private void upLoadImg() {
        showProgressDialog(false);
        if (!TextUtils.isEmpty(mImageTakePhoto)) {
            List<String> paths = new ArrayList<>();
            paths.add(mImageTakePhoto);
            Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
            HttpHelper
                    .newTaskBuilder(getApplicationContext())
                    .url("http://203.0.113.10/file/upload/")
                    .params(commonParamsMap)
                    .clazz(HeadImg.class)
                    .method(HttpMethod.UPDATE)
                    .paths(paths)
                    .threadType(ThreadType.MAIN_THREAD)
                    .dataMode(DataMode.DATA_FROM_NET)
                    .callback(new RequestCallBack<HeadImg>() {
                        @Override
                        public void onSuccess(HeadImg headImg) {
                            // Only a non-empty server path continues the chain; otherwise the
                            // dialog is closed and the button re-enabled without any message to
                            // the user.
                            if (headImg.result != null && headImg.result.filePath != null
                                    && headImg.result.filePath.length() > 0) {
                                // The progress dialog stays up here; upLoadImg2 carries it through
                                // to the end of the chain.
                                upLoadImg2(headImg.result.filePath);
                            } else {
                                showProgressDialog(true);
                                rl_release_commit.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFail(int code, String message) {
                            if (code == 100) {
                                NetUtils.loginError(ReleaseActivity.this);
                            }
                            CustomToast.showToast(getApplicationContext(), message);
                            showProgressDialog(true);
                            rl_release_commit.setEnabled(true);
                        }

                        @Override
                        public void onNetError() {
                            showProgressDialog(true);
                            rl_release_commit.setEnabled(true);
                        }
                    })
                    .build()
                    .execute();
        } else {
            // Shown when no picture path is held at the time of the call.
            CustomToast.showToast(this, "图片不能为空，请您添加图片！");
        }
    }

    /**
     * b true hides the dialog, false shows it. The isShowing checks make repeated calls harmless,
     * for example when upLoadImg shows it and the chain continues while it is still open.
     */
    private void showProgressDialog(boolean b) {
        if (b) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage("正在提交，请稍候");
                progressDialog.show();
            }
        }
    }

    /**
     * 提交带图片的内容
     *
     * @param filePath 图片返回路径
     */
    private void upLoadImg2(String filePath) {
        // Publishes the post with the uploaded picture: the server path goes in reviewPic beside
        // the trimmed text. No commentSource or customId is added here.
        rl_release_commit.setEnabled(false);
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        commonParamsMap.put("reviewPic", filePath);
        commonParamsMap.put("reviewContent", et_release_content.getText().toString().trim());
        HttpHelper
                .newTaskBuilder(getApplicationContext())
                .url("http://api.coursehub.example/api/bskgk/v2/question/release")
                .params(commonParamsMap)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {
                        // On success the bus post and finish() close the screen; the dialog is not
                        // dismissed in this callback.
                        commentBus.post("成功");
                        finish();
                        rl_release_commit.setEnabled(true);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (code == 100) {
                            NetUtils.loginError(ReleaseActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(), message);
                        showProgressDialog(true);
                        rl_release_commit.setEnabled(true);
                    }

                    @Override
                    public void onNetError() {
                        showProgressDialog(true);
                        rl_release_commit.setEnabled(true);
                    }
                })
                .build()
                .execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are read, so a cancelled camera or album leaves the previous
        // picture and path unchanged.
        if (resultCode == RESULT_OK) {
            // PickImageManager maps the request code and data back to the chosen image's Uri, or
            // null when it cannot, and then nothing changes.
            Uri uri = PickImageManager.getInstance().handleResult(this, requestCode, data);
            if (null != uri) {
                handlePicResult(uri);
            }
        }
    }

    private void handlePicResult(Uri uri) {
        if (uri != null) {
            // 处理应用内图片存储及发送
            Map<String, Bitmap> map = PicUtils.getSmallBitmap(this, uri, 400, 720, false);
            if (map == null || map.size() <= 0) {
                return;
            }
            // Only the first entry is used: its bitmap becomes the preview and its key names the
            // temporary upload file.
            Map.Entry<String, Bitmap> entry = map.entrySet().iterator().next();
            final Bitmap pic = entry.getValue();
            String name = entry.getKey();
            iv_release_img.setImageBitmap(pic);
            // Replaces any camera path with the temporary upload file path, so upLoadImg always
            // sends the compressed copy.
            mImageTakePhoto = FileConfig.getUploadTmpFilePath(name);
            // 启动线程进行压缩处理
            ThreadMananger.getThreadProxyPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Pixel count divided by 8000, clamped to 10..400. For example, 720x400 gives
                    // 288000/8000 = 36, kept as is; 100x100 gives 1, raised to 10; 2000x2000 gives
                    // 500, cut to 400.
                    int size = (pic.getHeight() * pic.getWidth()) / 8000;
                    if (size > 400) {
                        size = 400;
                    } else if (size < 10) {
                        size = 10;
                    }
                    // The clamped size goes with the values 80 and 40 into getQuality, and the
                    // quality it returns is used to write the bitmap to mImageTakePhoto.
                    int tmp = CompressImageUtils.getQuality(pic, 80, 40,
                            size);
                    CompressImageUtils.compressImage(pic, mImageTakePhoto,
                            tmp);
                }
            });

        }
    }

}
