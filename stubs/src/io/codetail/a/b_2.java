package io.codetail.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Interpolator;

/**
 * Stand-in for the circular reveal library's animator, under the name its callers use. It wraps
 * the framework's circular reveal; c() gives the same reveal run backwards.
 */
public class b_2 {
    final View view;
    final int centerX, centerY;
    final float startRadius, endRadius;
    final Animator animator;

    b_2(View view, int centerX, int centerY, float startRadius, float endRadius) {
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }

    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void a(int duration) {
        animator.setDuration(duration);
    }

    public b_2 c() {
        b_2 reversed = new b_2(view, centerX, centerY, endRadius, startRadius);
        reversed.animator.setInterpolator(animator.getInterpolator());
        reversed.animator.setDuration(animator.getDuration());
        return reversed;
    }

    public void a() {
        animator.start();
    }

    public void a(final a_2 listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d();
            }
        });
    }

    /** Listener: start a(), end b(), cancel c(), repeat d(). */
    public interface a_2 {
        void a();

        void b();

        void c();

        void d();
    }
}
