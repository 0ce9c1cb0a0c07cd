/*
 * Shows a short toast with a title and instructions for question types 0 to 4, filled into a
 * custom layout and placed an eighth of the display height above the bottom.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratix.app.R;

/**
 * 题目类型提示
 */

public class TestToast {
  private static TextView title;
  private static TextView content;
  /**
   * These static texts persist between calls; a type outside 0 to 4 sets nothing, so the previous
   * call's text is shown, or empty text on the first call.
   */
  private static String titleText;
  private static String contentText;

  public static void showToast(Context context,int questionType){
    View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_test, null);
    title = (TextView) toastRoot.findViewById(R.id.tv_toastText_title);
    content = (TextView) toastRoot.findViewById(R.id.tv_toastText_text);
    switch (questionType){
      case 0://常识
        titleText = "常识判断";
        contentText = "根据题目要求，在四个选项中选出一个最恰当的答案。";
        break;
      case 1://言语理解与表达
        titleText = "言语理解与表达";
        contentText = "本部分包括表达与理解两方面的内容。请根据题目要求，在四个选项中选出一个最恰当的答案。";
        break;
      case 2://资料分析
        titleText = "资料分析";
        contentText = "所给出的图、表、文字或综合性资料均有若干个问题要你回答。你应根据资料提供的信息进行分析、比较、计算和判断处理。";
        break;
      case 3://数量关系
        titleText = "数量关系";
        contentText = "在这部分试题中，每道题呈现一段表述数字关系的文字，要求你迅速、准确地计算出答案。";
        break;
      case 4://判断推理
        titleText = "判断推理";
        contentText = "本部分包括图形推理、定义判断、类比推理与逻辑判断四种类型的试题。";
        break;
    }
    title.setText(titleText);
    content.setText(contentText);
    Toast toastStart = new Toast(context);
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Example: on a display 1920 px tall, the toast sits 240 px above the bottom edge.
    toastStart.setGravity(Gravity.BOTTOM, 0, wm.getDefaultDisplay().getHeight()/8);
    toastStart.setDuration(Toast.LENGTH_SHORT);
    toastStart.setView(toastRoot);
    toastStart.show();
  }


}
