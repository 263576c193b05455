/*
 * Holds a loading row's view; it keeps no fields because nothing is bound.
 */
package com.priverex.mediasaver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressViewHolder(View view) {
        super(view);
    }
}
