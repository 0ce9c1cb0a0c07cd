/*
 * Shows a short toast with a custom inflated layout, placed a third of the screen height above the
 * bottom; a null or empty message shows nothing.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;

public class CustomToast {
  /**
   * Holds the text view of the most recently built toast and is overwritten on each call.
   */
  private static TextView mTextView;

  public static void showToast(String msg){
    showToast(null,msg);
  }

  public  static void showToast(Context context, String message){
    if (!TextUtils.isEmpty(message)){
      // The context argument is not used; the application context is taken instead, so the
      // one-argument overload can pass null.
      Context context1 = MyApplication.getContext();
      View toastRoot = LayoutInflater.from(context1).inflate(R.layout.toast_yellow, null);
      mTextView = (TextView) toastRoot.findViewById(R.id.tv_toast_text);
      mTextView.setText(message);
      Toast toastStart = new Toast(context1);
      WindowManager wm = (WindowManager) context1.getSystemService(Context.WINDOW_SERVICE);
      // The y offset counts up from the bottom edge, e.g. 600 px on a display 1800 px tall.
      toastStart.setGravity(Gravity.BOTTOM, 0, wm.getDefaultDisplay().getHeight()/3);
      toastStart.setDuration(Toast.LENGTH_SHORT);
      toastStart.setView(toastRoot);
      toastStart.show();
    }
  }
}
