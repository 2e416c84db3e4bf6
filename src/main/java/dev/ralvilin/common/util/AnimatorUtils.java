package dev.ralvilin.common.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * Small view animations.
 */
public class AnimatorUtils {

    /**
     * Length of one from-to-from pass, in milliseconds.
     */
    private static final long BLINK_DURATION = 600;

    /**
     * Fades the background from fromColor to toColor and back, then repeats that repeatCount more
     * times, so the view ends on fromColor. A CardView gets its card colour changed, which keeps
     * its rounded corners and shadow.
     */
    public static void blinkBackground(final View view, int fromColor, int toColor, int repeatCount) {
        // Three keyframes make one pass go there and back. With repeatCount 2 the blink runs three
        // times, 1800 ms in all.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor, fromColor);
        animator.setDuration(BLINK_DURATION);
        animator.setRepeatCount(repeatCount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ArgbEvaluator returns packed ARGB ints, boxed as Integer.
                int color = (Integer) animation.getAnimatedValue();
                if (view instanceof CardView) {
                    ((CardView) view).setCardBackgroundColor(color);
                } else {
                    view.setBackgroundColor(color);
                }
            }
        });
        animator.start();
    }
}
