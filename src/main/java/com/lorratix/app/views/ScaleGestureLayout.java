/*
 * Consumes every touch on a frame layout and turns it into pinch, slide and click callbacks. Moves
 * with two or more pointers go to a ScaleGestureDetector, which reports magnify or reduce once the
 * pinch passes set limits. Single-pointer moves record a start point, then choose one slide mode:
 * horizontal for progress, or vertical on the screen's left or right half. Distances from the
 * start point are reported on each move and again on lift. A lift with little movement and no
 * multi-finger move counts as a click. Gesture state is reset on up, on cancel and on visibility
 * change.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.utils.CommonUtil;

public class ScaleGestureLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
  private ScaleGestureDetector mScaleGestureDetector;
  private float startX;
  private float startY;
  private View.OnClickListener mClickListener;
  private float currentY;
  private float currentX;
  private OnscaleListener mListener;
  /**
   * -1 means no mode yet; once chosen, the mode stays fixed until resetPosition.
   */
  private int slideMode = -1;
  private static final int SLIDE_MODE_LIGHT = 101;
  private static final int SLIDE_MODE_AUDIO = 102;
  private static final int SLIDE_MODE_PROGRESS = 103;
  /**
   * 0 until the first vertical report, TOUCH_FLAG_DOWN for that report, then TOUCH_FLAG_MOVE for
   * the rest of the gesture.
   */
  private int touchFlag;
  /**
   * Set when any move in the gesture had two or more pointers; it suppresses the click on lift.
   */
  private boolean multiTouch;
  public static final int TOUCH_FLAG_MOVE = 203;
  public static final int TOUCH_FLAG_DOWN = 201;
  public static final int TOUCH_FLAG_UP = 202;

  public ScaleGestureLayout(Context context) {
    super(context);
    init(context);
  }

  public ScaleGestureLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);

  }

  public ScaleGestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // ACTION_DOWN is not handled; the start point is instead taken from the first single-pointer
    // move.
    if (event.getAction() ==MotionEvent.ACTION_MOVE ) {
      if (event.getPointerCount()>=2){
        // 多指点触
        multiTouch = true;
        mScaleGestureDetector.onTouchEvent(event);
      }else {
       handleOnePointTouch(event);
      }
    }

    if (event.getAction() == MotionEvent.ACTION_UP){
      onEventUp();
      // A tap with no move leaves the start and current points all at 0, so it also passes this
      // under-5 px test and fires the click.
      if (!multiTouch && Math.abs(currentX-startX)<5 && Math.abs(currentY-startY)<5){
        if (mClickListener != null) mClickListener.onClick(ScaleGestureLayout.this);
      }
      // Reset comes after onEventUp so the up callbacks still see the final distances.
      resetPosition();
    }

    if (event.getAction() == MotionEvent.ACTION_CANCEL){
      resetPosition();
    }

    // Returning true keeps the rest of the gesture's events coming to this view.
    return true;
  }

  private void handleOnePointTouch(MotionEvent event) {
    int action = event.getAction();

    // A start point of (0,0) means unset; the first single-pointer move records the real one.
    if (startX==0 && startY==0){
      startX = event.getX();
      startY = event.getY();
    }
    if (action == MotionEvent.ACTION_MOVE){
      currentX = event.getX();
      currentY = event.getY();
      // If the first moves are too small to choose a mode, the choice is tried again on later
      // moves.
      if (slideMode == -1)  initSlideMode();
      if (slideMode != -1)  handleActionMove();
    }
  }

  /**
   * Sends the final distance with the up flag for the chosen mode; nothing is sent if no mode was
   * chosen.
   */
  private void onEventUp() {
    if (slideMode == SLIDE_MODE_PROGRESS){
      if (mListener != null) mListener.onHorizontalSlide(currentX - startX,true);
    }else if (slideMode == SLIDE_MODE_AUDIO){
      if (mListener != null) mListener.onRightVerticalSlide(currentY - startY, TOUCH_FLAG_UP);
    }else if (slideMode == SLIDE_MODE_LIGHT){
      if (mListener != null) mListener.onLeftVerticalSlide(currentY - startY, TOUCH_FLAG_UP);
    }
  }

  private void initSlideMode() {

    float x = currentX - startX;
    float z = Math.abs(x);
    float y = Math.abs(currentY - startY);
    // Example: dx 30 and dy 12 give 18 > 10, so progress; dx 5 and dy 20 give -15, so vertical;
    // any result within ±10 leaves the mode unset.
    if (z - y > 10){

      slideMode = SLIDE_MODE_PROGRESS;

    }else if (z - y < -10){

      // Which vertical mode applies depends on where the finger started: the left half of the
      // screen width gives light and the right half gives audio.
      if (startX < CommonUtil.getScreenWidth(MyApplication.getContext())/2){
        slideMode = SLIDE_MODE_LIGHT;
      }else {
        slideMode = SLIDE_MODE_AUDIO;
      }
    }
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    resetPosition();
    // Builds a new detector with the application context, discarding any pinch state it held.
    init(MyApplication.getContext());
  }

  private void handleActionMove() {

    if (slideMode == SLIDE_MODE_PROGRESS){
      handleProgress();
    }else if (slideMode == SLIDE_MODE_AUDIO){
      handleRightVerticalSlide();
    }else if (slideMode == SLIDE_MODE_LIGHT){
      handleLeftSlide();
    }
  }

  private void handleLeftSlide() {
    if (touchFlag == 0) touchFlag = TOUCH_FLAG_DOWN;
    else touchFlag = TOUCH_FLAG_MOVE;

    float distance = currentY - startY;

    if (mListener != null) mListener.onLeftVerticalSlide(distance,touchFlag);
  }

  private void handleRightVerticalSlide() {

    float distance = currentY - startY;
    if (touchFlag == 0) touchFlag = TOUCH_FLAG_DOWN;
    else touchFlag = TOUCH_FLAG_MOVE;

    if (mListener != null) mListener.onRightVerticalSlide(distance, touchFlag);

  }

  private void handleProgress() {
    float distance = currentX - startX;

    // False marks a move still in progress; onEventUp sends true with the final distance.
    if (mListener != null) mListener.onHorizontalSlide(distance,false);
  }

  private void init(Context context) {
    mScaleGestureDetector = new ScaleGestureDetector(context, this);

  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    // Keeps the listener here instead of passing it to View, so clicks fire only from the tap test
    // in onTouchEvent.
    mClickListener = l;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    float scaleFactor = detector.getScaleFactor();
    // Returning false below keeps the detector measuring from its last accepted span, so the
    // factor builds up over the pinch; e.g. a span growing from 200 to 240 gives 1.2 and fires
    // magnify.
    if (scaleFactor>= 1.2){
      if (mListener!=null) mListener.onScaleMagnify();
    }else if (scaleFactor<= 0.8){
      if (mListener!=null) mListener.onScaleReduce();
    }
    return false;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    // Returning true lets the detector start tracking the pinch.
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {

  }

  private void resetPosition(){
    startY = 0;
    startX = 0;
    currentX = 0;
    currentY = 0;
    slideMode = -1;
    touchFlag = 0;
    multiTouch = false;
  }

  /**
   * The int parameters receive TOUCH_FLAG_DOWN, TOUCH_FLAG_MOVE or TOUCH_FLAG_UP.
   */
  public interface OnscaleListener{
    void onScaleMagnify();
    void onScaleReduce();
    void onHorizontalSlide(float distance,boolean isClickUp);
    void onRightVerticalSlide(float distance, int slide3);
    void onLeftVerticalSlide(float distance,int slide3);
  }

  public void setOnScaleListener(OnscaleListener listener){
    mListener = listener;
  }


}
