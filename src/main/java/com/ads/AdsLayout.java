package com.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdsLayout extends RelativeLayout {

	public AdsLayout(Context context) {
		super(context);
		this.setWillNotDraw( false );    
	}    
	
	public AdsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw( false );
	}

	@Override   
	protected void onDraw( Canvas canvas) { 
		super.onDraw(canvas);
		// If there are no child adViews yet, play catch up!
		if ( this.getChildCount() == 0 ) {
			Ads.addAdLayout( this );
			
			// Dunno how to retrieve the adView in a more timely fashion for
			// onLayout; i guess we'll just keep drawing until we get a
			// reference! 

			this.invalidate();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) { 
		super.onLayout(changed, l, t, r, b);

		this.setWillNotDraw( false );
	}
	
}
