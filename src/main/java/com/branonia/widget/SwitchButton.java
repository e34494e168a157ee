/*
 * Keeps one boolean and draws from it. performClick flips the boolean and then notifies, and
 * onDraw takes the track colour and the thumb's side from it. Measuring asks for 48 by 28 dp
 * unless the parent sets the size.
 */
package com.branonia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a track with a round thumb. A tap toggles it and tells the listener;
 * setChecked changes the state without telling it.
 */
public class SwitchButton extends View {
    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets taps reach performClick without the layout setting
        // android:clickable.
        setClickable(true);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The state changes before the listener runs, so isChecked inside the callback already
        // returns the new value.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        // super.performClick then runs any OnClickListener and sends the accessibility click
        // event.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the preferred size unless the spec is EXACTLY or a smaller AT_MOST.
        // For example, at density 2 it asks for 96 by 56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are semicircles, and the thumb of radius r minus
        // 2 leaves a 2 px margin. At 96 by 56, r is 28, and the thumb centre sits at x 28 when off
        // and x 68 when on.
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(checked ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }
}
