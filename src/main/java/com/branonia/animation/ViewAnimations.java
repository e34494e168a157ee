/*
 * Shows or hides a view by fading and scaling it from its centre at once, with a shorter duration
 * for a higher level. fadeIn makes the view interactive at the start; fadeOut makes it
 * non-interactive at the start and GONE at the end.
 */
package com.branonia.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class ViewAnimations
{
    /**
     * Level 0 lasts 360 ms and each level takes off 70 ms: level 2 gives 220 ms and level 5 gives
     * 10 ms. Above level 5 the duration turns negative.
     */
    private static int baseDuration = 360;

    public static void fadeIn(final View view, int level)
    {
        int duration = baseDuration - 70 * level;
        // The view is made visible before the animation starts, so it is on screen from the first
        // frame.
        view.setVisibility(View.VISIBLE);
        // true makes both animations share the set's interpolator; with equal durations they
        // finish together.
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(duration);

        Animation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            // Clearing the animation drops the end transform kept by setFillAfter, so the view
            // returns to its normal full size.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        set.addAnimation(alpha);
        set.addAnimation(scale);
        view.startAnimation(set);
        // Interaction is turned on as the animation starts, not when it ends.
        view.setFocusable(true);
        view.setClickable(true);
    }

    public static void fadeOut(final View view, int level)
    {
        int duration = baseDuration - 70 * level;
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(duration);

        Animation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.clearAnimation();
                // Hidden once the fade has been drawn.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        set.addAnimation(alpha);
        set.addAnimation(scale);
        view.startAnimation(set);
        // Taps are refused from the start of the fade-out, not only once the view is GONE.
        view.setFocusable(false);
        view.setClickable(false);
    }
}
