/*
 * A RecyclableImageView that measures normally and then sets its height to the measured width, so
 * it is always square; for example, a 300-pixel width gives 300 by 300.
 */
package com.dalvodex.wallpapers;

import android.content.Context;
import android.util.AttributeSet;

public class SquareImageView extends RecyclableImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

}
