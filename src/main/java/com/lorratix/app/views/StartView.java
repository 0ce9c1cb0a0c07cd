/*
 * Shows a horizontal row of five star images in one of two modes. Static mode uses small stars
 * that can't be clicked, with the first count stars yellow. Progress mode uses large clickable
 * stars: a click turns the stars up to the clicked one yellow and reports the 1-based count to the
 * listener. The stars are built in setStartCount, so the mode must be set before that call to take
 * effect.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorratix.app.R;

import java.util.ArrayList;
import java.util.List;

public class StartView extends LinearLayout implements View.OnClickListener {

  public static final int MODE_PROGRESS = 6;
  public static final int MODE_STATIC = 8;
  /**
   * The mode constructor accepts only these two values; setMode stores any value, and anything
   * other than MODE_STATIC gives the large clickable layout.
   */
  private int mode = MODE_STATIC;
  private OnstarChangeListener listener;

  private static final int MAX_START_COUNT = 5;
  private int startCount;

  private List<ImageView> startViews = new ArrayList<>();

  public StartView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * @param mode MODE_PROGRESS or MODE_STATIC
   */
  public StartView(Context context, int mode) {
    this(context);

    if (mode==MODE_STATIC || mode ==MODE_PROGRESS){

      this.mode = mode;
    }

  }

  public StartView(Context context) {
    this(context, null);
  }

  public StartView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    // init runs only here; the one- and two-argument constructors reach it, but the three-argument
    // constructor on its own does not.
    init();
  }

  private void init() {
    setOrientation(LinearLayout.HORIZONTAL);
  }
  /**
   * 设置显示模式 MODE_PROGRESS or MODE_STATIC
   */
  public void setMode(int mode) {
    this.mode = mode;
  }
  public void setOnStartChangeListener(OnstarChangeListener listener){
    this.listener = listener;
  }

  private void resetStartView() {
    // Removes the old stars from both the layout and the list, so repeated calls don't pile up
    // views.
    if (getChildCount() > 0) {
      removeAllViews();
      startViews.clear();
    }
  }

  /**
   * @param count 最大数量为5
   */
  public void setStartCount(int count) {
    // The count is not clamped: in static mode, 5 or more lights every star and 0 or less lights
    // none.
    startCount =count;

    resetStartView();
    // Always builds exactly five stars, whatever the count.
    for (int i = 1; i <= MAX_START_COUNT; i++) {
      startViews.add(new ImageView(getContext()));
    }
    for (ImageView iv : startViews) {
      LayoutParams params;
      if (mode == MODE_STATIC){
        params = new LayoutParams(dp2px(8),dp2px(8));
      }else{
        params = new LayoutParams(dp2px(33),dp2px(33));

      }
      // The first star gets no left margin; each later one gets 1 dp or 3 dp of spacing.
      int index = startViews.indexOf(iv);
      if (index !=0){
        if (mode == MODE_STATIC){
          params.setMargins(dp2px(1),0,0,0);
        }else{
          params.setMargins(dp2px(3),0,0,0);
        }
      }

      iv.setLayoutParams(params);
      addView(iv);
      if (mode == MODE_STATIC){
        if (index < startCount) iv.setBackgroundResource(R.mipmap.ic_star_little_y);
        else iv.setBackgroundResource(R.mipmap.ic_star_little_g);
        iv.setClickable(false);
      }else{

        if (index < startCount) iv.setBackgroundResource(R.mipmap.ic_star_large_y);
        else iv.setBackgroundResource(R.mipmap.ic_star_large_g);
        // This unconditional grey background replaces the choice above, so large stars always
        // start grey whatever the count.
        iv.setBackgroundResource(R.mipmap.ic_star_large_g);
        iv.setClickable(true);
        iv.setOnClickListener(this);
      }

    }
  }



  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false leaves touches unconsumed by the row itself; clicks on the child stars are
    // still delivered.
    return false;
  }

  @Override
  public void onClick(View view) {
   if (view instanceof ImageView){
     if (mode == MODE_PROGRESS){
       // Example: clicking the third star (index 2) turns indices 0 to 2 yellow and 3 to 4 grey,
       // and the listener receives 3.
       int index = startViews.indexOf(view);
       for (ImageView v : startViews){
         if (startViews.indexOf(v) <= index) v.setBackgroundResource(R.mipmap.ic_star_large_y);
         else v.setBackgroundResource(R.mipmap.ic_star_large_g);
       }
       if (listener != null) listener.onStarChange(index+1);
     }
   }
  }

  private int dp2px(int dpValue) {
    float scale = getContext().getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel: 8 dp at density 2.75 is 22.0 + 0.5, truncated to 22.
    return (int) (dpValue * scale + 0.5f);
  }

  public interface OnstarChangeListener{
    void onStarChange(int startCount);
  }


}
