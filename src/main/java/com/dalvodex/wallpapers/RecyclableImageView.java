/*
 * An ImageView whose drawing catches runtime exceptions: any RuntimeException from the normal draw
 * is logged under the WALL tag and that frame is skipped, so it does not propagate out of onDraw
 * on the UI thread.
 */
package com.dalvodex.wallpapers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RecyclableImageView extends ImageView {

    public RecyclableImageView(Context context) {
        super(context);
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // drawing a recycled bitmap throws
            Log.e("WALL", "Trying to use recycled bitmap.");
        }
    }
}
