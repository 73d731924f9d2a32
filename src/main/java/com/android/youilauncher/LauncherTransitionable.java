/*
 * A callback pair that is called at the start and end of a launcher transition animation, along
 * with its direction.
 */
package com.android.youilauncher;

import android.animation.Animator;

interface LauncherTransitionable {
    void onLauncherTransitionStart(Launcher l, Animator animation, boolean toWorkspace);
    void onLauncherTransitionEnd(Launcher l, Animator animation, boolean toWorkspace);
}
