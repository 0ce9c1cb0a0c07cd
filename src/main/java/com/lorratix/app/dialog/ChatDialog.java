/*
 * A bottom-anchored text input dialog that opens the soft keyboard on show, hides it on dismiss,
 * and hands trimmed, non-empty messages to a SendMsgCallback. The window resizes for the keyboard.
 * A layout listener on the content closes the dialog when the content's bottom drops by more than
 * a third of the screen height, as happens when the keyboard goes away. Every dismissal reaches
 * the callback's onDismiss through the dialog's own dismiss listener.
 */
package com.lorratix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorratix.app.R;

public class ChatDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    private Context mContext;
    private EditText mEdit;
    private Button mBtnSend;
    private InputMethodManager methodManager;
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Zero bottoms are skipped, so the first layout never counts. For example, on a 1920
            // px screen the threshold is 640, so a bottom moving from 1100 to 1900, a rise of 800,
            // dismisses the dialog.
            if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > getScreenHeight() / 3)) {
                if (isShowing()) {
                    dismiss();
                }
            }
        }
    };

    public ChatDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        methodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        Window window = getWindow();
        // ADJUST_RESIZE makes the window shrink for the keyboard, which the layout listener
        // depends on; STATE_HIDDEN keeps the keyboard closed until showSoftInput asks for it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Fullscreen is cleared because it would stop the window from resizing around the
        // keyboard.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setOnDismissListener(this);
    }

    private int getScreenHeight(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public ChatDialog(Context context) {
        this(context, R.style.editbox_dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(mContext, R.layout.dialog_input, null);
        setContentView(root);
        mEdit = (EditText) this.findViewById(R.id.et_videoChat_commit);
        mBtnSend = (Button) this.findViewById(R.id.btn_videoChat_commit);
        mBtnSend.setOnClickListener(this);
        //关键代码，用于监听视图变化
        root.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void show() {
        super.show();
        showSoftInput();
    }

    private void showSoftInput() {
        // Posted to the edit's queue so the request runs after show has attached the view to the
        // window.
        mEdit.post(new Runnable() {
            @Override
            public void run() {
                methodManager.showSoftInput(mEdit, 0);
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, while the edit still has a window token to name it.
        hideSoftInput();
        super.dismiss();
    }

    private void hideSoftInput() {
        methodManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_videoChat_commit) {
            sendMsg();
        }
    }

    private void sendMsg() {
        // With no callback set, a tap does nothing, not even the empty-text toast; after a send
        // the field is cleared, and an empty colour string is passed.
        if (callback != null) {
            String msg = mEdit.getText().toString().trim();
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(getContext(), "您没有输入任何内容", Toast.LENGTH_SHORT).show();
            } else {
                callback.sendMsg(msg, "");
                mEdit.setText("");
            }
        }
    }

    private SendMsgCallback callback;

    public void setSendMsgCallback(SendMsgCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public interface SendMsgCallback {
        void sendMsg(String msg, String color);

        void onDismiss();
    }
}
