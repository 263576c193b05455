/*
 * Infinite-scroll trigger for a RecyclerView with a GridLayoutManager. On each scroll that is not
 * upward, it compares the item count with the last visible position and calls the RefreshCallback
 * once the end is within a threshold. The loading flag then blocks further calls until reset() is
 * called, so each finished load must be followed by reset() for more pages to load.
 */
package com.priverex.mediasaver.Classes;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.priverex.mediasaver.listener.RefreshCallback;

public class GridScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 5;
    private int lastVisiblePosition, totalItemCount;
    private boolean loading;
    private RefreshCallback loadMoreListener;
    private RecyclerView.LayoutManager layoutManager;

    public GridScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The threshold counts rows, not items. With 3 spans it becomes 15, so with 60 items the
        // callback fires once the last visible position reaches 45, because 60 <= 45 + 15.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Re-enables the trigger after a page has been added.
     */
    public void reset() {
        loading = false;
    }

    public void setLoadMoreListener(RefreshCallback mLoadMoreListener) {
        this.loadMoreListener = mLoadMoreListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only upward scrolls return. A dy of 0, as in the call RecyclerView makes after a layout
        // pass, still runs the check.
        if (dy < 0) //check for scroll down
            return;

        totalItemCount = layoutManager.getItemCount();

        // A GridLayoutManager also passes the LinearLayoutManager test, so the grid check has to
        // come before it; the constructor only takes a grid, so the grid branch is the one taken.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            lastVisiblePosition = findMax(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        if (!loading
                && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
            if (this.loadMoreListener != null) {
                this.loadMoreListener.refresh();
            }
            // Set whether or not a listener is attached.
            loading = true;
        }
    }

    /**
     * Returns the largest position, or 0 for an empty array. Seeding max from index 0 lets
     * all-negative input, such as {-1, -1} when nothing is visible, return -1.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }
}
