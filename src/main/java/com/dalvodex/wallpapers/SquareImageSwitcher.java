/*
 * An ImageSwitcher that loads its in and out animations in both constructors and swaps bitmaps
 * into its child views. Children are cast to SquareImageView, so they must be of that type.
 * showNextBitmap fills the hidden child and animates to it, while setCurrentBitmap replaces the
 * visible image with no transition.
 */
package com.dalvodex.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;

public class SquareImageSwitcher extends ImageSwitcher {
	public SquareImageSwitcher(Context context) {
		super(context);
		setupAnimations();
	}

	public SquareImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAnimations();
	}
	
	public void setupAnimations() {
		setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom));
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.disappear));
	}

    public void showNextBitmap(Bitmap bm) {
        SquareImageView siv = (SquareImageView)getNextView();
        siv.setImageBitmap(bm);
        showNext();
    }

    public void setCurrentBitmap(Bitmap bm) {
        SquareImageView siv = (SquareImageView)getCurrentView();
        siv.setImageBitmap(bm);
    }
}
