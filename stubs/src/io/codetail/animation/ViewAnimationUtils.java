package io.codetail.animation;

import android.view.View;

/**
 * Stand-in for the circular reveal library (for releases before API 21), which no registry
 * serves. It hands on to the framework's circular reveal.
 */
public class ViewAnimationUtils {
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        // Unlike the library, no API-level branch.
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
