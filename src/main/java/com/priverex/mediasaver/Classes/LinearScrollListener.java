/*
 * Same load-more trigger as GridScrollListener, for a LinearLayoutManager. The threshold stays at
 * 5 items, and scrolls with a dy of 0 are ignored as well, so a layout pass alone never triggers a
 * load.
 */
package com.priverex.mediasaver.Classes;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.priverex.mediasaver.listener.RefreshCallback;

public class LinearScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Not scaled here: with 20 items the callback fires once the last visible position reaches 15,
     * because 20 <= 15 + 5.
     */
    private int visibleThreshold = 5;
    private int lastVisiblePosition, totalItemCount;
    private boolean loading;
    private RefreshCallback loadMoreListener;

    private RecyclerView.LayoutManager layoutManager;

    public LinearScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Must be called after each load for the next refresh to fire.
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

        // Unlike the grid listener, a dy of 0 also returns, so only downward scrolls can call
        // refresh, and a list too short to scroll never triggers a load.
        if (dy <= 0) //check for scroll down
            return;

        totalItemCount = layoutManager.getItemCount();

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
            loading = true;
        }
    }

    public int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length - 10; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }
}
