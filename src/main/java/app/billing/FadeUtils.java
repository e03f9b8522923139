package app.billing;

import android.animation.Animator;
import android.view.View;

/**
 * View fade animations.
 */
public class FadeUtils {

    /**
     * Fades the view up to full opacity from its current alpha after delay ms, taking duration
     * ms; listener (may be null) hears the animation events.
     */
    public static void fadeIn(View view, long duration, long delay, Animator.AnimatorListener listener) {
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).setListener(listener);
    }
}
