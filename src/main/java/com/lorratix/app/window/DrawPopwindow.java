/*
 * A popup holding a PaintView that draws finger strokes into savePath and supports undo, redo and
 * clear through a second list, deletePath. updataTop mirrors the two lists onto the buttons: clear
 * and undo need strokes, while redo needs undone ones. PaintView calls updataTop itself when a
 * stroke ends, but undo, redo and removeAllPaint only redraw. showAsDropDown is overridden so the
 * pad fills the screen below its anchor.
 */
package com.lorratix.app.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorratix.app.R;
import com.lorratix.app.views.DrawPath;

import java.util.ArrayList;

/**
 * Scratch pad laid over a question. The host gets the clicks of the close, clear, undo and redo
 * buttons and calls paintView and updataTop itself; the strokes stay in paintView.savePath, which
 * the host keeps per page and hands back the next time the pad opens.
 */
public class DrawPopwindow extends PopupWindow {

    public PaintView paintView;
    private ImageView img_x_close;
    private ImageView img_trash_can;
    private ImageView img_cancel_left;
    private ImageView img_recover_right;

    public DrawPopwindow(Activity activity, ArrayList<DrawPath> savePath) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_draw, null);
        // PaintView has to exist before updataTop runs, because that method reads its lists.
        paintView = new PaintView(activity, savePath);
        ((FrameLayout) view.findViewById(R.id.fl_draw_paint)).addView(paintView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        img_x_close = (ImageView) view.findViewById(R.id.img_x_close);
        img_trash_can = (ImageView) view.findViewById(R.id.img_trash_can);
        img_cancel_left = (ImageView) view.findViewById(R.id.img_cancel_left);
        img_recover_right = (ImageView) view.findViewById(R.id.img_recover_right);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is needed for the focusable popup to close on the back key and on
        // outside touches.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        updataTop();
    }

    /**
     * Covers the full width of the screen below the anchor (a title bar button).
     */
    @Override
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The height runs from the anchor's bottom to the screen's bottom: a 1920 px screen with
        // the anchor at y 100 and 96 px tall gives top 196 and height 1724.
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        int top = location[1] + anchor.getHeight();
        setHeight(screenHeight - top);
        // Placed at x 0 and y top in screen coordinates; the width is already MATCH_PARENT.
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, top);
    }

    /**
     * A single listener serves all four buttons, so the host must tell them apart by the clicked
     * view.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        img_x_close.setOnClickListener(listener);
        img_trash_can.setOnClickListener(listener);
        img_cancel_left.setOnClickListener(listener);
        img_recover_right.setOnClickListener(listener);
    }

    /**
     * Dims the clear, undo and redo buttons when they have nothing to act on.
     */
    public void updataTop() {
        boolean hasPath = paintView.savePath.size() > 0;
        img_trash_can.setEnabled(hasPath);
        // Disabled buttons are dimmed to 30% opacity.
        img_trash_can.setAlpha(hasPath ? 1f : 0.3f);
        img_cancel_left.setEnabled(hasPath);
        img_cancel_left.setAlpha(hasPath ? 1f : 0.3f);
        // Redo is possible only while undone strokes remain.
        boolean canRedo = paintView.deletePath.size() > 0;
        img_recover_right.setEnabled(canRedo);
        img_recover_right.setAlpha(canRedo ? 1f : 0.3f);
    }

    /**
     * The drawing surface: each finger stroke becomes one DrawPath.
     */
    public class PaintView extends View {
        /**
         * Shared with the caller when one is given; a null argument starts a fresh list.
         */
        public ArrayList<DrawPath> savePath;
        /**
         * Undone strokes, newest last; any new stroke empties the list.
         */
        private ArrayList<DrawPath> deletePath = new ArrayList<>();
        private Paint paint;
        private Path path;

        public PaintView(Context context, ArrayList<DrawPath> savePath) {
            super(context);
            this.savePath = savePath != null ? savePath : new ArrayList<DrawPath>();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(context.getResources().getColor(R.color.red_FF501B));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // 3 dp in pixels: a density of 2 gives 6 px.
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (DrawPath drawPath : savePath) {
                // Each stroke is drawn with its own copy of the paint.
                canvas.drawPath(drawPath.path, drawPath.paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path = new Path();
                    path.moveTo(event.getX(), event.getY());
                    // The stroke is stored at touch-down holding this same Path, so later lineTo
                    // calls grow it in place; the Paint is copied so each stroke keeps the
                    // settings it was drawn with.
                    savePath.add(new DrawPath(path, new Paint(paint)));
                    // A new stroke ends the redo history.
                    deletePath.clear();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Skips moves that arrive when no stroke has started.
                    if (path != null) {
                        path.lineTo(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    path = null;
                    // The buttons refresh when a stroke ends, not on every move.
                    updataTop();
                    break;
            }
            // Redraws after every event so the stroke follows the finger.
            invalidate();
            // Consuming ACTION_DOWN is what lets the view receive the rest of the gesture.
            return true;
        }

        public void removeAllPaint() {
            // Both lists are cleared, so neither undo nor redo can bring the strokes back.
            savePath.clear();
            deletePath.clear();
            invalidate();
        }

        public void undo() {
            if (savePath.size() > 0) {
                // Moves the newest stroke to deletePath; redo takes strokes back from its end, so
                // several undos are redone in reverse order.
                deletePath.add(savePath.remove(savePath.size() - 1));
                invalidate();
            }
        }

        public void redo() {
            if (deletePath.size() > 0) {
                savePath.add(deletePath.remove(deletePath.size() - 1));
                invalidate();
            }
        }
    }
}
