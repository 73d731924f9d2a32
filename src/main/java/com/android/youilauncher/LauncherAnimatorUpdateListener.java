/*
 * Turns a ValueAnimator's Float value into progress and its complement, so 0.25 gives inverse
 * 0.75.
 */
package com.android.youilauncher;

import android.animation.ValueAnimator;

abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast throws.
        float progress = (Float) animation.getAnimatedValue();
        onAnimationUpdate(1 - progress, progress);
    }

    abstract void onAnimationUpdate(float inverseProgress, float progress);
}
