/*
 * Scroll listener that preloads images one page ahead in the scroll direction. onScroll records
 * the visible count as the static Wallpapers.pageSize and the first visible position; when
 * scrolling stops on a new position, onScrollStateChanged cancels any running fetchTask and starts
 * an ImagePreloadTask for the target.
 */
package com.dalvodex.wallpapers;

import android.widget.AbsListView;

class PageScrollListener implements AbsListView.OnScrollListener {

    int targetItem;
    int firstVisibleItem;
    final Wallpapers activity;
    int previousFirstItem;

    PageScrollListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Calls with no visible items would set pageSize to 0, so they are skipped.
        if (visibleCount != 0) {
            Wallpapers.pageSize = visibleCount;
            firstVisibleItem = firstVisible;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && previousFirstItem != firstVisibleItem) {
            if (previousFirstItem < firstVisibleItem) {
                // Example: scrolling down from 0 to 12 with pageSize 6 targets 18; scrolling back
                // up to 6 targets 0.
                targetItem = firstVisibleItem + Wallpapers.pageSize;
            } else {
                targetItem = firstVisibleItem - Wallpapers.pageSize;
            }
            if (activity.fetchTask != null) {
                activity.fetchTask.cancel(true);
            }
            activity.fetchTask = new ImagePreloadTask(activity);
            activity.fetchTask.execute(targetItem);
            previousFirstItem = firstVisibleItem;
        }
    }

}
