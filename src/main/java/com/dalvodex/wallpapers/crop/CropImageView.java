/*
 * Image view that draws crop windows over the picture and keeps their matrices in step with
 * panning and zooming. A touch picks the first window whose hit test returns something other than
 * 1, and dragging then moves or grows it. On release the view zooms so the window fills about 60%
 * of the view, pans it back inside the view and recenters the image. cropActivity must be a
 * CropImage, because onTouchEvent casts it to read touchBlocked.
 */
package com.dalvodex.wallpapers.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class CropImageView extends ImageViewTouchBase {

	ArrayList<CropWindow> cropWindows = new ArrayList<CropWindow>();
	float touchX, touchY;
	CropWindow activeWindow = null;
	int activeHandle;

	Context cropActivity;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// Parses the string SDK field, and any parsing failure is swallowed; on Honeycomb and
			// later the view uses a software layer.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch(Exception e) {
		}
	}

	public void addCropWindow(CropWindow w) {
		cropWindows.add(w);
		this.invalidate();
	}

	/**
	 * Computes the pan that brings the window's on-screen bounds back inside the view, and the
	 * left and top overshoots take precedence over right and bottom. A left edge at -30 gives dx =
	 * 30; a right edge 50 px past the width gives dx = -50.
	 */
	private void keepInBounds(CropWindow win) {
		Rect r = win.bounds;

		int dx, dy;
		int leftLim = Math.max(0, -r.left);
		int rightLim = Math.min(0, getWidth() - r.right);

		int topLim = Math.max(0, -r.top);
		int botLim = Math.min(0, getHeight() - r.bottom);

		dx = (leftLim != 0) ? leftLim : rightLim;
		dy = (topLim != 0) ? topLim : botLim;
		if (dx != 0 || dy != 0) {
			panByAndUpdate(dx, dy);
		}
	}

	/**
	 * Targets a zoom at which the window's tighter dimension fills 60% of the view, never below 1.
	 * For a 720 px wide view, a 240 px wide window at scale 1 gives xZoom 1.8. A change of more
	 * than 10% of the new zoom is animated over 300 ms around the crop rect's center mapped to
	 * screen coordinates.
	 */
	private void fitWindow(CropWindow win) {
		Rect imgRect = win.bounds;
		float targetHeight;
		float targetWidth = imgRect.width();
		targetHeight = imgRect.height();
		float winWidth = getWidth();
		float winHeight = getHeight();
		float xZoom = (winWidth / targetWidth) * .6f;
		float yZoom = (winHeight / targetHeight) * .6f;
		float newZoom = Math.max(1, Math.min(xZoom, yZoom) * getScale());

		if (Math.abs(newZoom - getScale()) / newZoom > .1) {
			float[] coord = new float[] { win.cropRect.centerX(),
					win.cropRect.centerY() };
			Matrix tmp = getImageMatrix();
			tmp.mapPoints(coord);
			animateZoom(newZoom, coord[0], coord[1], 300);
		}
		keepInBounds(win);
	}

	@Override
	protected void panBy(float dx, float dy) {
		super.panBy(dx, dy);
		for (int i = 0; i < cropWindows.size(); i++) {
			CropWindow win = cropWindows.get(i);
			// Each window's matrix gets the same translation so it stays attached to the image.
			win.matrix.postTranslate(dx, dy);
			win.update();
		}
	}

	@Override
	protected void zoomToPoint(float newZoom, float x, float y) {
		super.zoomToPoint(newZoom, x, y);
		for (CropWindow w : cropWindows) {
			// After a zoom, the window takes a copy of the full image matrix instead of an
			// incremental change.
			w.matrix.set(getImageMatrix());
			w.update();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < cropWindows.size(); i++) {
			cropWindows.get(i).draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int a, int b, int c, int d) {
		super.onLayout(changed, a, b, c, d);
		// Windows are resynced only once a bitmap is shown, and windows marked autoZoom are also
		// fitted.
		if (displayedBitmap.getBitmap() != null) {
			for (CropWindow w : cropWindows) {
				w.matrix.set(getImageMatrix());
				w.update();
				if (w.autoZoom) {
					fitWindow(w);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while blocked leaves the event unconsumed.
		if (!((CropImage)cropActivity).touchBlocked) {

			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < cropWindows.size(); i++) {
					CropWindow w = cropWindows.get(i);
					int edge = w.hitTest(x, y);
					// 1: nothing hit, 32: inside the window (move)
					if (edge != 1) {
						// Any other hit value marks an edge and selects Grow; the value is kept so
						// move() knows which edges to drag.
						activeHandle = edge;
						activeWindow = w;
						touchX = x;
						touchY = y;
						activeWindow
								.setMode((edge == 32) ? ModifyMode.Move
										: ModifyMode.Grow);
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (activeWindow != null) {
					fitWindow(activeWindow);
					activeWindow.setMode(ModifyMode.None);
				}
				activeWindow = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (activeWindow != null) {
					// The delta is taken from the previous event rather than the press point,
					// because touchX and touchY are updated after each move.
					float dx = x - touchX;
					float dy = y - touchY;
					activeWindow.move(activeHandle, dx, dy);

					touchX = x;
					touchY = y;
					keepInBounds(activeWindow);
				}
				break;
			}
			// Recentering happens after every release, and during a drag only at exactly scale 1.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				centerImage(true, true);
				break;
			case MotionEvent.ACTION_MOVE:
				// if we're not zoomed then there's no point in even allowing
				// the user to move the image around. This call to center puts
				// it back to the normalized location.
				if (getScale() == 1F)
					centerImage(true, true);
				break;
			}
			return true;
		}
		return false;
	}

}
