/*
 * Overlays a circular-arrows refresh icon on a standard Button. onSizeChanged renders the icon
 * once into a bitmap the size of the view, and onDraw paints that bitmap over the button's own
 * drawing.
 */
package com.tallevo.altimeter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class RefreshButton extends Button {

	Bitmap bitmap = null;
	Paint paint = null;
	Path path = null;
	float rx, ry, cx, cy;
	RectF arcRect;

	public RefreshButton(Context context) {
		super(context);
	}
	
	public RefreshButton(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	public RefreshButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if( bitmap != null ){
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}		
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		if( bitmap != null ){
			bitmap.recycle();
		}
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if( paint == null ){
			paint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		if( path == null ){
			path = new Path();
		}
		// Radius is a quarter of the shorter side and stroke width is (w + h) / 64, so a 64 by 64
		// button gets radius 16 and a 2 pixel stroke.
		float dim = Math.min(w, h);
		float strw = (w + h) / 64.0f;
		cx = 0.5f * getWidth();
		cy = 0.5f * getHeight();
		rx = dim * 0.25f;
		ry = dim * 0.25f;
		arcRect = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strw);
		// Angles run clockwise from the right: the arcs cover 60 to 180 and 240 to 360 degrees,
		// leaving gaps that start at the right and left ends.
		canvas.drawArc(arcRect, 60, 120, false, paint);
		canvas.drawArc(arcRect, 240, 120, false, paint);
		paint.setStyle(Paint.Style.FILL);
		path.reset();
		// Arrowhead at the right end of the upper arc, pointing down; the next one mirrors it on
		// the left, pointing up.
		path.moveTo(cx + rx - 2 * strw, cy);
		path.lineTo(cx + rx + 2 * strw, cy);
		path.lineTo(cx + rx, cy + 3 * strw);
		path.close();
		canvas.drawPath(path, paint);
		path.reset();
		path.moveTo(cx - rx + 2 * strw, cy);
		path.lineTo(cx - rx - 2 * strw, cy);
		path.lineTo(cx - rx, cy - 3 * strw);
		path.close();
		canvas.drawPath(path, paint);
	}
}
