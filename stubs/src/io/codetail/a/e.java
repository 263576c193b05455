package io.codetail.a;

import android.view.View;

/**
 * Stand-in for the circular reveal library (for releases before API 21), under the name its
 * callers use. It hands on to the framework's circular reveal.
 */
public class e {
    public static b_2 a(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new b_2(view, centerX, centerY, startRadius, endRadius);
    }
}
