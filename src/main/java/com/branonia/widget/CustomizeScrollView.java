/*
 * A NestedScrollView that lets its single child be dragged past either edge with damped resistance
 * and animates it back on release. Each move in onTouchEvent is divided by the factor from
 * computeDamping; when the view already sits at the edge in the drag direction, the child is
 * re-laid out by hand, its resting bounds kept in restBounds, and bounceBack restores them with a
 * TranslateAnimation on up or cancel. The horizontal flag switches every step between the X and Y
 * axes. contentView is taken in onFinishInflate; until it is set, touches go straight to the
 * parent class.
 */
package com.branonia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

public class CustomizeScrollView extends NestedScrollView {
    /**
     * Distance in pixels from the down position that a move must reach before
     * onInterceptTouchEvent claims the gesture.
     */
    private int triggerThreshold;

    private long bounceDelay;
    private float damping;
    private boolean horizontal;
    private boolean incrementalDamping;

    /**
     * The previous nonzero damped delta, used only for its sign; reset to 0 on up or cancel.
     */
    private int lastDelta;
    private ScrollListener scrollListener;
    private OverScrollListener overScrollListener;
    /**
     * Running sum of the deltas applied while the child is displaced, passed to the over-scroll
     * listener; negative means pulled past the start.
     */
    private int overScrollDistance;
    /**
     * Last finger coordinate along the scroll axis. It is set on down in onInterceptTouchEvent and
     * moved forward in onTouchEvent only when a move yields a nonzero delta.
     */
    private float touchPosition;
    private Interpolator bounceInterpolator;
    private View contentView;
    /**
     * The child's bounds before displacement; empty means the child is at rest. Filled on the
     * first displacing move and cleared by bounceBack.
     */
    private Rect restBounds = new Rect();

    public CustomizeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The platform over-scroll effect and scroll bars are off, so the only edge effect is the
        // moved child.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomizeScrollView, 0, 0);
        // Defaults: damping 4, orientation 0 for vertical, incremental damping on, 400 ms bounce
        // and a 20 pixel threshold. Only orientation 1 gives horizontal; every other value is
        // vertical.
        damping = typedArray.getFloat(R.styleable.CustomizeScrollView_damping, 4);
        int orientation = typedArray.getInt(R.styleable.CustomizeScrollView_scrollOrientation, 0);
        horizontal = (orientation == 1);
        incrementalDamping = typedArray.getBoolean(R.styleable.CustomizeScrollView_incrementalDamping, true);
        bounceDelay = (long) typedArray.getInt(R.styleable.CustomizeScrollView_bounceDelay, 400);
        triggerThreshold = typedArray.getInt(R.styleable.CustomizeScrollView_triggerThreshold, 20);
        typedArray.recycle();

        // The interpolator is created only here. If incremental damping is off in XML, it stays
        // null until setBounceInterpolator is called, and the bounce uses the default one.
        if (incrementalDamping) {
            bounceInterpolator = new EaseOutQuartInterpolator();
        }
    }

    /**
     * Worked example with damping 4 and a 1000 pixel tall child: top at 0 gives 0.2, then 1 - 0.04
     * = 0.96 and 4 / 0.96 = 4.17; top at 100 gives 0.3, then 0.91 and about 4.4. Resistance
     * therefore grows as the child is pulled further, and near 0.8 of the child's size the divisor
     * grows without bound. With incremental damping off the factor is the constant damping value.
     */
    private float computeDamping() { // Computing damping factor
        float distance = horizontal ? Math.abs(contentView.getLeft()) * 1f : Math.abs(contentView.getTop()) * 1f;
        float tension = horizontal ? distance / contentView.getMeasuredWidth() : distance / contentView.getMeasuredHeight();
        tension = (float) (tension + 0.2);
        if (incrementalDamping) {
            tension = 1.0f - (float) Math.pow(tension, 2.0f);
            tension = damping / tension;
        } else {
            tension = damping;
        }
        return tension;
    }

    private void bounceBack() { // Bouncing back
        // Animation
        TranslateAnimation tranAnim;
        // TranslateAnimation offsets are relative to the child's final layout, so padding and
        // margin are subtracted to turn the absolute left or top into a shift from rest. Example:
        // padding 16, margin 8, rest top 24 and displaced top 124 animate from 100 to 0.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (horizontal) {
            // In right-to-left layouts the end padding and end margin are the ones subtracted.
            boolean rtl = ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL;
            int offset = rtl ? ViewCompat.getPaddingEnd(this) : ViewCompat.getPaddingStart(this);
            int margin = 0;
            if (lp instanceof MarginLayoutParams) {
                margin = rtl ? MarginLayoutParamsCompat.getMarginEnd((MarginLayoutParams) lp) : MarginLayoutParamsCompat.getMarginStart((MarginLayoutParams) lp);
            }
            tranAnim = new TranslateAnimation(contentView.getLeft() - offset - margin, restBounds.left - offset - margin, 0, 0);
        } else {
            int offset = getPaddingTop();
            int margin = (lp instanceof MarginLayoutParams) ? ((MarginLayoutParams) lp).topMargin : 0;
            tranAnim = new TranslateAnimation(0, 0, contentView.getTop() - offset - margin, restBounds.top - offset - margin);
        }
        // Without an interpolator of its own, the animation keeps its default one.
        if (bounceInterpolator != null) tranAnim.setInterpolator(bounceInterpolator);
        tranAnim.setDuration(bounceDelay);

        // Performing
        contentView.startAnimation(tranAnim);
        // The real layout returns to rest at once and the animation only draws the move back;
        // clearing restBounds then marks the child as at rest.
        contentView.layout(restBounds.left, restBounds.top, restBounds.right, restBounds.bottom);
        restBounds.setEmpty();
    }

    private boolean isAtStart() {
        return horizontal ? this.getScrollX() == 0 : this.getScrollY() == 0;
    }

    /**
     * The range is clamped at 0, so content shorter than the view counts as being at both start
     * and end. Vertically it is the one the view scrolls: the child with its margins, less the
     * space inside the padding.
     */
    private boolean isAtEnd() {
        if (horizontal) {
            int scrollRange = contentView.getMeasuredWidth() - getWidth();
            if (scrollRange < 0) scrollRange = 0;
            return this.getScrollX() == scrollRange;
        } else {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int margins = (lp instanceof MarginLayoutParams) ? ((MarginLayoutParams) lp).topMargin + ((MarginLayoutParams) lp).bottomMargin : 0;
            int scrollRange = contentView.getMeasuredHeight() + margins - (getHeight() - getPaddingTop() - getPaddingBottom());
            if (scrollRange < 0) scrollRange = 0;
            return this.getScrollY() == scrollRange;
        }
    }

    /**
     * delta is touch minus current position, so a negative delta means the finger moved toward the
     * end, pulling the content past its start, and is checked against isAtStart.
     */
    private boolean shouldBounce(int delta) { // Logic for should perform bouncing
        // A zero delta is checked against the end edge
        return (delta != 0 && delta < 0) ? isAtStart() : isAtEnd();
    }

    /**
     * Both overrides ignore the direction and report only whether this axis is the one in use.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return horizontal;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return !horizontal;
    }

    public long getBounceDelay() {
        return bounceDelay;
    }

    public float getDamping() {
        return damping;
    }

    public int getTriggerOverScrollThreshold() {
        return triggerThreshold;
    }

    /**
     * contentView is assigned only here, so a child added after inflation leaves it null and
     * onTouchEvent defers entirely to the parent class.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Get the only scroll child view
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // getAction is compared unmasked here. Down records the start point; each move returns its
        // own answer without consulting the parent class, for example with threshold 20 a down at
        // 300 and a move to 318 returns false, while 321 returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchPosition = horizontal ? event.getX() : event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontal) {
                    return (Math.abs(event.getX() - this.touchPosition) >= triggerThreshold);
                } else {
                    return (Math.abs(event.getY() - this.touchPosition) >= triggerThreshold);
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Example: with a view 800 tall, a 600 tall child with 10 pixel margins on every side is
     * re-measured at 580 tall and 20 narrower, while a 1200 tall child becomes 1220 tall at its
     * own width. The early returns skip children with zero height or no margins.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Re-measure the only child to take its margins into account
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int childMeasuredHeight = child.getMeasuredHeight();
            if (childMeasuredHeight <= 0) return;
            int childMeasuredWidth = child.getMeasuredWidth();

            // Read the child's margins
            int leftMargin = 0;
            int rightMargin = 0;
            int topMargin = 0;
            int bottomMargin = 0;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                leftMargin = MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
                topMargin = marginLayoutParams.topMargin;
                rightMargin = MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams);
                bottomMargin = marginLayoutParams.bottomMargin;
            }
            if (leftMargin == 0 && rightMargin == 0 && topMargin == 0 && bottomMargin == 0) return;

            // If the child fits in this view, shrink it by its margins,
            // otherwise grow its height by the vertical margins
            int desiredWidth;
            int desiredHeight;
            if (childMeasuredHeight <= getMeasuredHeight()) {
                desiredWidth = childMeasuredWidth - leftMargin - rightMargin;
                desiredHeight = childMeasuredHeight - topMargin - bottomMargin;
            } else {
                desiredWidth = childMeasuredWidth;
                desiredHeight = childMeasuredHeight + topMargin + bottomMargin;
            }
            child.measure(
                    MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * The listener gets the new scroll position after the parent class has handled the change.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrolled(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView == null) return super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            // No break after ACTION_UP, so a release runs performClick and then the same reset as
            // a cancel.
            case MotionEvent.ACTION_UP:
                performClick();
            case MotionEvent.ACTION_CANCEL:
                if (!restBounds.isEmpty()) bounceBack();
                lastDelta = 0;
                overScrollDistance = 0;
                // onOverScrollEnd fires on every up or cancel, whether or not the child was
                // displaced.
                if (overScrollListener != null) overScrollListener.onOverScrollEnd();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentPosition = horizontal ? event.getX() : event.getY();
                // A positive delta means the finger moved toward the start. Example: 500 to 470
                // gives 30, and 30/4.17 truncates to 7. Moves smaller than the damping give 0 and
                // are kept, so that slow moves add up.
                float tempDelta = touchPosition - currentPosition;
                float tempDamping = computeDamping();
                int delta = (int) (tempDelta / tempDamping);
                if (delta == 0) break;
                // The stored position moves only after a nonzero delta, so the next move is
                // measured from here.
                touchPosition = currentPosition;

                // Change of scroll direction caused by user, abort setting new bound as it is useless
                boolean abortBound = false;
                // A delta whose sign differs from the last one, including the first of a drag,
                // never bends the layout. Bouncing needs two moves in the same direction.
                if ((lastDelta <= 0 && delta > 0) || (lastDelta >= 0 && delta < 0))
                    abortBound = true;
                lastDelta = delta;

                if (!abortBound && shouldBounce(delta)) {
                    // Only the first displacing move of a drag saves the rest bounds; later moves
                    // shift from the current layout and keep them.
                    if (restBounds.isEmpty())
                        restBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                    // The child shifts by -delta along the axis, so a finger moving toward the
                    // start at the end edge pushes it toward the start.
                    if (horizontal)
                        contentView.layout(contentView.getLeft() - delta, contentView.getTop(), contentView.getRight() - delta, contentView.getBottom());
                    else
                        contentView.layout(contentView.getLeft(), contentView.getTop() - delta, contentView.getRight(), contentView.getBottom() - delta);

                    // Trigger overscroll effect
                    if (overScrollListener != null) {
                        // Example: deltas of -3 then -2 give -5, reported as onOverScrolled(true,
                        // 5).
                        overScrollDistance += delta;
                        overScrollListener.onOverScrolled(overScrollDistance <= 0, Math.abs(overScrollDistance));
                    }
                }
                break;
        }

        // The parent class still receives every event, including moves that displaced the child.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Negative delays are ignored; zero is accepted.
     */
    public void setBounceDelay(long bounceDelay) {
        if (bounceDelay >= 0)
            this.bounceDelay = bounceDelay;
    }

    public void setBounceInterpolator(Interpolator bounceInterpolator) {
        this.bounceInterpolator = bounceInterpolator;
    }

    /**
     * Zero or negative damping is ignored and the old value kept.
     */
    public void setDamping(float damping) {
        if (damping > 0)
            this.damping = damping;
    }

    /**
     * Only the damping formula reads this flag; turning it on here does not create an
     * interpolator.
     */
    public void setIncrementalDamping(boolean incrementalDamping) {
        this.incrementalDamping = incrementalDamping;
    }

    public void setOnOverScrollListener(OverScrollListener listener) {
        this.overScrollListener = listener;
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Every axis choice reads this flag on each call, so it takes effect on the next touch,
     * measure or scroll check.
     */
    public void setScrollHorizontally(boolean isHorizontal) {
        this.horizontal = isHorizontal;
    }

    /**
     * Negative thresholds are ignored; zero makes any move claim the gesture.
     */
    public void setTriggerOverScrollThreshold(int triggerOverScrollThreshold) {
        if (triggerOverScrollThreshold >= 0)
            this.triggerThreshold = triggerOverScrollThreshold;
    }

    // Ease out quartic, i.e. 1-(1-x)^4
    private static class EaseOutQuartInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Example: input 0.5 gives 1 - 0.0625 = 0.9375, so most of the bounce happens early.
            return (float) (1.0 - Math.pow(1.0f - input, 4));
        }
    }

    public interface OverScrollListener {
        void onOverScrollEnd();

        /**
         * isLeft is true when the running sum is zero or less, which in vertical mode means pulled
         * past the top; the distance is its absolute value.
         */
        void onOverScrolled(boolean isLeft, int overScrollDistance);
    }

    public interface ScrollListener {
        void onScrolled(int x, int y);
    }
}
