/*
 * Validates form input and opens lesson screens. Each check reads the trimmed text of a field.
 * When its rule fails it shows an error on that field and returns false, so callers can chain
 * checks before submitting; the Context variants also shake the field. The navigation helpers
 * launch LessonVideoActivity with a lesson id, a name and a fragType extra, and checkImgUrl loads
 * an image with Glide.
 */
package com.lorratix.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.views.EditTextShakeHelper;

public class CheckUtils {

    /**
     * 判断IP
     */
    public static boolean checkIP(String mobiles) {
        String octet = "0*(25[0-5]|2[0-4]\\d|1?\\d{1,2})";
        String telRegex = octet + "\\." + octet + "\\." + octet + "\\." + octet;
        // Null or empty input is rejected before the pattern is tried.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }


    /**
     * 判断是否为空
     * @return
     */
    public static boolean checkNull(TextInputLayout textInputLayout,String tip){
        boolean isRight = true;
        // Whitespace-only text counts as empty, e.g. "  " trims to length 0.
        if (textInputLayout.getEditText().getText().toString().trim().length() <= 0) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(tip+"不能为空！");
            isRight = false;
        } else {
            // Clears an error left on the field by an earlier failed check.
            textInputLayout.setErrorEnabled(false);
        }
        return isRight;
    }

    /**
     * 判断号码是否正确
     * @return
     */
    public static boolean checkPhone(TextInputLayout textInputLayout){
        boolean isRight = true;
        // Only the trimmed length is compared with 11; the characters themselves are not checked.
        if (textInputLayout.getEditText().getText().toString().trim().length() != 11) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError("请输入正确的手机号码！");
            isRight = false;
        }else {
            textInputLayout.setErrorEnabled(false);
        }
        return isRight;
    }



    /**
     * 判断是否为空
     * @return
     */
    public static boolean checkNull(EditText v, String tip) {
        boolean isRight = true;
        if (v.getText().toString().trim().length() <= 0) {
            v.setError(tip + "不能为空！");
            isRight = false;
        }
        return isRight;
    }



    /**
     * 判断是否为空
     * @return
     */
    public static boolean checkNull(Context ontext, EditText v, String tip) {
        boolean isRight = true;
        if (v.getText().toString().trim().length() <= 0) {
            v.setError(tip + "不能为空！");
            // Shakes the field as well as marking it, using the given Context.
            new EditTextShakeHelper(ontext).shake(v);
            isRight = false;
        }
        return isRight;
    }

    /**
     * 判断号码是否正确
     * @return
     */
    public static boolean checkPhone(Context ontext,EditText v){
        boolean isRight = true;
        if (v.getText().toString().trim().length() != 11) {
            v.setError("请输入正确的手机号码！");
            new EditTextShakeHelper(ontext).shake(v);
            isRight = false;
        }
        return isRight;
    }

    /**
     * 跳转到课程详情
     * @param activity
     * @param info
     */
    public static void checkLessonState(Activity activity, LessonInfo info,int fragType){
        Intent intent = new Intent(activity, LessonVideoActivity.class);
        intent.putExtra("lessonId", info.courseId);
        intent.putExtra("lessonName", info.courseName);
        // isSubscribed and coursePrice go out as strings, so the receiving screen must read them
        // as strings.
        intent.putExtra("isSubscribed", String.valueOf(info.isSubscribed));
        intent.putExtra("coursePrice", String.valueOf(info.coursePrice));
        intent.putExtra("fragType", fragType);
        activity.startActivity(intent);
    }

    /**
     * 判断加载图片
     * @param beanObject
     * @param url
     */
    public static void checkImgUrl(Object beanObject, String url, boolean mCircle, ImageView mImg) {
        // Nothing is loaded when the bean is null or the URL has five or fewer characters, e.g. an
        // empty string, and the view keeps its current image.
        if (beanObject != null && url.length() > 5) {
            if(mCircle){
                // Glide is given the application context, so the load is not tied to the lifecycle
                // of the screen that shows mImg.
                Glide.with(MyApplication.getContext()).load(url).transform(new CircleTransform(MyApplication.getContext())).into(mImg);
            }else{
                Glide.with(MyApplication.getContext()).load(url).into(mImg);
            }
        }
    }

    /**
     * 跳转到课程视频页
     * @param activity
     * @param lessonUnitId
     * @param lessonUnitName
     */
    public static void toLessonVideoActivity(Activity activity,String lessonUnitId, String lessonUnitName, int unitType){
        // Unlike checkLessonState, this sends no isSubscribed or coursePrice extras.
        Intent intent = new Intent(activity, LessonVideoActivity.class);
        intent.putExtra("lessonId", lessonUnitId);
        intent.putExtra("lessonName", lessonUnitName);
        intent.putExtra("fragType", unitType);
        activity.startActivity(intent);
    }
}
