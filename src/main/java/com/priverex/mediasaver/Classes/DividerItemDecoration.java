/*
 * Draws the ic_line drawable as a thin line under each child the RecyclerView currently has
 * attached; onDraw paints beneath the item views, and every child reuses the one drawable by
 * resetting its bounds before drawing.
 */
package com.priverex.mediasaver.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priverex.mediasaver.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        this.divider = context.getResources().getDrawable(R.drawable.ic_line);
    }

    @Override
    public void onDraw(Canvas canvas,
                       RecyclerView recyclerView,
                       RecyclerView.State state) {
        int i;
        // The line's right end stops 10 px inside the right padding.
        int width = recyclerView.getWidth() - recyclerView.getPaddingRight() - 10;
        int childCount = recyclerView.getChildCount();
        for (i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            // The top edge is the child's bottom plus its bottom margin, and the height is the
            // drawable's own, so bottom 200, margin 4 and height 2 give a line from y 204 to 206.
            int bottom = layoutParams.bottomMargin + childAt.getBottom();
            int intrinsicHeight = bottom + this.divider.getIntrinsicHeight();
            // The divider starts 150px from the left edge, under the row's text
            this.divider.setBounds(150, bottom, width, intrinsicHeight);
            this.divider.draw(canvas);
        }
    }
}
