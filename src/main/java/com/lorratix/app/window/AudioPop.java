/*
 * A popup that records one voice clip and uploads it with the caller's request parameters. The
 * record button toggles recording through WLSAudioManager: starting clears the previous clip, and
 * stopping stores the returned file path, or null when the clip is rejected. Send works only when
 * nothing is recording and a path exists; it shows a blocking progress dialog and disables itself
 * until the callback arrives. Success closes both the dialog and the popup, while failure makes
 * the send button usable again; in both cases the optional OnUploadListener hears the result.
 */
package com.lorratix.app.window;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.views.CustomToast;
import com.lorratix.audiolib.WLSAudioManager;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.protocal.RequestCallBack;

import java.util.Map;

/**
 * 老师语音回答：录音、结束、发送（上传腾讯云后提交 question/comment，contentType 2）
 */
public class AudioPop extends PopupWindow implements View.OnClickListener {

    /**
     * Passed unchanged to the audio upload.
     */
    private Map<String, String> params;
    private OnUploadListener onUploadListener;
    private TextView tv_audioPop_state;
    private TextView tv_audioPop_record;
    private TextView tv_audioPop_send;
    private ProgressDialog progressDialog;
    /**
     * True from a successful startRecord until the next stop, whether that stop comes from the
     * button or from dismissing the popup.
     */
    private boolean recording;
    private long startTime;
    /**
     * Path of the last finished clip; it is null until a clip is recorded, after a new recording
     * starts, and when stopRecord returns null.
     */
    private String audioPath;

    public interface OnUploadListener {
        void onServerUploadFailed(int errorCode, String msg);

        void onServerUploadSuc();
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    public AudioPop(Activity context, Map<String, String> params) {
        super(context);
        this.params = params;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_audio, null);
        tv_audioPop_state = (TextView) view.findViewById(R.id.tv_audioPop_state);
        tv_audioPop_record = (TextView) view.findViewById(R.id.tv_audioPop_record);
        tv_audioPop_record.setOnClickListener(this);
        tv_audioPop_send = (TextView) view.findViewById(R.id.tv_audioPop_send);
        tv_audioPop_send.setOnClickListener(this);
        view.findViewById(R.id.tv_audioPop_cancel).setOnClickListener(this);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在发送语音，请稍候");
        // Not cancelable, so the back key can't close the dialog while the upload runs.
        progressDialog.setCancelable(false);

        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable closes on the back key and on touches
        // outside it.
        this.setFocusable(true);
        this.setTouchable(true);
        // Transparent; it is set because PopupWindow needs a background drawable to close on
        // outside touches.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // 关闭时结束未完成的录音
                if (recording) {
                    // The flag is cleared here as well; the path that stopRecord returns is
                    // dropped.
                    recording = false;
                    WLSAudioManager.getManager(MyApplication.getContext()).stopRecord();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        WLSAudioManager manager = WLSAudioManager.getManager(MyApplication.getContext());
        switch (v.getId()) {
            case R.id.tv_audioPop_record:
                if (!recording) {
                    if (manager.startRecord()) {
                        recording = true;
                        // The old clip is dropped, so if this recording's stop returns null, the
                        // earlier clip can't be sent.
                        audioPath = null;
                        startTime = System.currentTimeMillis();
                        tv_audioPop_state.setText("正在录音...");
                        tv_audioPop_record.setText("结束录音");
                    } else {
                        CustomToast.showToast("无法录音，请检查录音权限！");
                    }
                } else {
                    recording = false;
                    // stopRecord returns the clip's path, or null, which the text below reports as
                    // too short.
                    audioPath = manager.stopRecord();
                    tv_audioPop_record.setText("重新录音");
                    if (audioPath != null) {
                        // Length in whole seconds, truncated: 2999 ms shows 2.
                        tv_audioPop_state.setText("录音完成，时长" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
                    } else {
                        tv_audioPop_state.setText("录音太短，请重新录音");
                    }
                }
                break;
            case R.id.tv_audioPop_send:
                if (recording) {
                    CustomToast.showToast("请先结束录音！");
                } else if (audioPath == null) {
                    CustomToast.showToast("请先录音！");
                } else {
                    upload(manager);
                }
                break;
            case R.id.tv_audioPop_cancel:
                dismiss();
                break;
        }
    }

    private void upload(WLSAudioManager manager) {
        progressDialog.show();
        // Disabled so a second tap can't start another upload of the same clip.
        tv_audioPop_send.setEnabled(false);
        manager.uploadAudio(audioPath, params, new RequestCallBack<BaseResponseData>() {
            @Override
            public void onSuccess(BaseResponseData baseResponseData) {
                progressDialog.dismiss();
                // Closes the popup; the dismiss listener does nothing here because recording is
                // already false.
                dismiss();
                if (onUploadListener != null) {
                    onUploadListener.onServerUploadSuc();
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                uploadFailed(errorCode, msg);
            }

            @Override
            public void onNetError() {
                // A network error is reported as code -1 with the text "network error".
                uploadFailed(-1, "网络错误");
            }
        });
    }

    /**
     * Shared failure path: the dialog closes, send becomes usable again, and audioPath is kept so
     * the same clip can be sent again.
     */
    private void uploadFailed(int errorCode, String msg) {
        progressDialog.dismiss();
        tv_audioPop_send.setEnabled(true);
        CustomToast.showToast("语音发送失败，请重试！");
        if (onUploadListener != null) {
            onUploadListener.onServerUploadFailed(errorCode, msg);
        }
    }
}
