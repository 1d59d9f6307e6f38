/*
 * Runnable that starts an animation on a view later, holding the view only weakly so that a
 * pending run does not keep the view alive.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation localAnimation = this.animation;

        // A collected or GONE view is skipped, since there is nothing visible to animate.
        if (view != null && localAnimation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(localAnimation);
        }
    }
}
