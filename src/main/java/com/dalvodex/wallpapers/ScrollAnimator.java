/*
 * Runnable that moves the flipper's vertical scroll toward topBarOffset by a tenth of topBarHeight
 * per step, reposting itself on activity.handler every 20 ms until it arrives.
 */
package com.dalvodex.wallpapers;

class ScrollAnimator implements Runnable {

    final Wallpapers activity;

    ScrollAnimator(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void run() {
        int currY = activity.flipper.getScrollY();
        if(currY == activity.topBarOffset) return;
        // Example: with topBarHeight 100 the step is 10, and a remaining gap under 10 snaps
        // straight to the offset so the scroll never passes it.
        if(Math.abs(currY-activity.topBarOffset) < activity.topBarHeight/10) {
            currY = activity.topBarOffset;
        } else if(activity.topBarOffset > currY) {
            currY += activity.topBarHeight/10;
        } else {
            currY -= activity.topBarHeight/10;
        }
        activity.flipper.scrollTo(0, currY);
        activity.handler.postDelayed(this, 20);
    }

}
