/*
 * A subclass supplies loadMore; onScrollStateChanged runs the check.
 */
package com.cynolia.flowerlease.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls loadMore when a list stops scrolling with its last row in view.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only linear layouts are checked; with no rows the last visible position is -1, which
        // meets 0 - 1, so loadMore runs, and it runs again each time scrolling stops at the end.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            loadMore();
        }
    }

    public abstract void loadMore();
}
