/*
 * Item click handler that opens the tapped image: it stores the position as imageIndex, starts an
 * ImageLoadTask for that URL and slides the flipper to its fourth child. Exceptions are logged
 * through Wallpapers.logger.
 */
package com.dalvodex.wallpapers;

import android.view.View;
import android.widget.AdapterView;

class ImageClickListener implements AdapterView.OnItemClickListener {

    final Wallpapers activity;

    ImageClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // Taps are ignored while navigating and for positions past the end of imageUrls.
            if(!activity.navigating && position < activity.imageUrls.length) {
                activity.imageIndex = position;
                new ImageLoadTask(activity).execute(activity.imageUrls[activity.imageIndex]);
                activity.flipper.setInAnimation(activity.slideInAnimation);
                activity.flipper.setOutAnimation(activity.fadeOutAnimation);
                activity.flipper.setDisplayedChild(3);
            }
        } catch(Exception ex) {
            Wallpapers.logger.logException(ex);
        }
    }

}
