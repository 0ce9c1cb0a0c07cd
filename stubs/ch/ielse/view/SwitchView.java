// Small working replacement for ch.ielse SwitchView: a switch drawn as a rounded track with a
// knob, toggled by a click. With a listener set, the click only asks it (toggleToOn/toggleToOff)
// and the listener calls setOpened itself, as SettingActivity does; without one the click flips it.
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    setOpened(!opened);
                } else if (opened) {
                    listener.toggleToOff(SwitchView.this);
                } else {
                    listener.toggleToOn(SwitchView.this);
                }
            }
        });
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(opened ? Color.parseColor("#4CD864") : Color.parseColor("#E5E5E5"));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float inset = h * 0.08f;
        canvas.drawCircle(opened ? w - r : r, r, r - inset, paint);
    }
}
