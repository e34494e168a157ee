/*
 * Builds a CustomizeScrollView with incrementalDamping off, a 2000 px child and 20 px padding in a
 * 480 by 800 frame, and scrolls it to its end. It then drags past the end and releases, checking
 * that the child is displaced by the drag and put back with a running animation.
 */
package com.branonia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizeScrollViewTest {

    private static void touch(View view, int action, float y) {
        // Every event has down time and event time 0 and x 100; only the action and y vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void paddedViewBendsAtItsRealEndAndBouncesBackWithTheDefaultInterpolator() {
        Context context = RuntimeEnvironment.getApplication();
        CustomizeScrollView view = new CustomizeScrollView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.incrementalDamping, "false").build());
        View content = new View(context);
        content.setMinimumHeight(2000);
        view.addView(content);
        // The view is built in code, so no inflater calls onFinishInflate; the test calls it
        // itself before padding, measuring and layout.
        view.onFinishInflate();
        view.setPadding(0, 20, 0, 20);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.scrollTo(0, 5000);
        // scrollTo clamps: the viewport is 800 minus 20 + 20 padding, or 760, so the furthest
        // scroll for the 2000 px child is 1240.
        assertEquals(2000 - 760, view.getScrollY());
        int restTop = content.getTop();

        // Two moves toward the end, each 100 px over damping 4.
        touch(view, MotionEvent.ACTION_DOWN, 600);
        touch(view, MotionEvent.ACTION_MOVE, 500);
        touch(view, MotionEvent.ACTION_MOVE, 400);
        // The child's top has moved above its resting place, so the view bends by shifting the
        // child rather than by scrolling further.
        assertEquals(restTop - 25, content.getTop());

        touch(view, MotionEvent.ACTION_UP, 400);
        // On release the child's position is restored at once, and an animation plays the return;
        // getTransformation returning true means that animation has not yet ended.
        assertEquals(restTop, content.getTop());
        Transformation frame = new Transformation();
        assertTrue(content.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), frame));
    }
}
