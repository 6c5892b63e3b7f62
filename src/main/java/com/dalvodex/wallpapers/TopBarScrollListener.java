/*
 * Scroll listener that shows the top bar while the first item sits at the top of the list and
 * hides it once the list scrolls past it.
 */
package com.dalvodex.wallpapers;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

class TopBarScrollListener implements AbsListView.OnScrollListener {

    final Wallpapers activity;

    TopBarScrollListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        int top;
        if (firstVisible == 0) {
            top = view.getChildAt(0) != null ? view.getChildAt(0).getTop() : 0;
        } else {
            top = -activity.topBarHeight - 10; // Past the first item: treat the top bar as scrolled away
        }
        LinearLayout topBar = (LinearLayout) activity.findViewById(R.id.topBar);
        // Example with topBarHeight 60: the bar shows when the first item's top is -5 or higher
        // and hides below -62, and the -70 set past the first item always hides it; the visibility
        // checks call toggleTopBar only on a change.
        if (visibleCount != 0 && top >= -5 && firstVisible == 0 && topBar.getVisibility() != View.VISIBLE) {
            activity.toggleTopBar(true);
        } else if (visibleCount != 0 && top < -(activity.topBarHeight + 2) && topBar.getVisibility() != View.GONE) {
            activity.toggleTopBar(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
