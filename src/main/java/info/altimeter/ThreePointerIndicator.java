package info.altimeter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * An {@link AltitudeIndicator} styled with an analog three-pointer Altimeter.
 * 
 * Use {@link #onSizeChanged(int,int,int,int)} to change measurements of
 * components.
 * 
 * Customizable properties:
 * <nl>
 * <li>{@link #plateColor} - {@link #frameColor} - {@link #screwColor} -
 * {@link #shadowColor} - {@link #tailColor}</li>
 * </nl>
 */
public class ThreePointerIndicator extends View implements
		AltitudeIndicator {

	/**
	 * Stays null in the layout editor, so onMeasure then uses the measure specs unchanged.
	 */
	DisplayMetrics metrics = null;

	// Bitmap to buffer the dial plate.
	Bitmap dialPlate = null;

	// Bitmap to buffer the 10000ft pre digit pointer.
	Bitmap tenThousand;

	// Bitmap to buffer the 1000ft pre digit pointer.
	Bitmap thousand;

	// Bitmap to buffer the 100ft pre digit pointer.
	Bitmap hundred;

	// Bitmap to buffer a screw head image
	Bitmap screwHead = null;

	// Bitmap to buffer a cross hatch pattern, shown in the dial window below
	// the warning altitude
	Bitmap crossHatch = null;

	// Paint for recycling.
	Paint paint;

	// Current altitude.
	float altitude = 0;

	// Altitude unit conversion. See {@link #setUnit(float, String)}
	float altUnit = 1;

	// Warning altitude. See {@link #setWarning(float)}
	float warningAltitude = 10000;

	// Data about the currently selected altitude unit.
	// See {@link #setUnit(float, String)}
	String unitName = "ft";

	// Size of the most recent assigned square layout area.
	// See {@link #onSizeChanged(int,int,int,int)}
	int side = 320;

	// Scaling factor relative to 320px layout size.
	float scale = 1;

	// The touch handler.
	private OnKnobTurnListener mOnKnobTurnListener;

	public ThreePointerIndicator(Context context) {
		this(context, null);
	}

	public ThreePointerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Colors.
	 */
	int shadowColor = Color.rgb(17, 17, 17), plateColor = Color.rgb(34, 34, 34), tailColor = Color.rgb(
			51, 51, 51), screwColor = Color.rgb(51, 51, 51), frameColor = Color
			.rgb(68, 68, 68);

	/**
	 * Pre calculated polygon surfaces.
	 */
	Path lightTenThousand = new Path();
	Path darkThousand = new Path();
	Path lightThousand = new Path();
	Path darkHundred = new Path();
	Path lightHundred = new Path();

	public ThreePointerIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reconcile our calculated size with the widthMeasureSpec and
		// heightMeasureSpec
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		switch (widthSpecMode) {
		case MeasureSpec.AT_MOST:
			if (metrics == null)
				break;
			// An AT_MOST limit wider than the screen is reduced to the shorter screen dimension.
			if (widthSpecSize > metrics.widthPixels)
				widthSpecSize = Math.min(metrics.widthPixels,
						metrics.heightPixels);
			break;
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.UNSPECIFIED:
			if (metrics == null)
				break;
			widthSpecSize = Math.min(metrics.widthPixels, metrics.heightPixels);
			break;
		}

		switch (heightSpecMode) {
		case MeasureSpec.AT_MOST:
			if (metrics == null)
				break;
			// This is compared against the screen width, as for the width spec.
			if (heightSpecSize > metrics.widthPixels)
				heightSpecSize = Math.min(metrics.widthPixels,
						metrics.heightPixels);
			break;
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.UNSPECIFIED:
			if (metrics == null)
				break;
			heightSpecSize = Math.min(metrics.widthPixels, metrics.heightPixels);
			break;
		}
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This needs onSizeChanged to have run with a nonzero size, because paint, crossHatch and
		// dialPlate are null before that.
		final float cx = getWidth() * 0.5f;
		final float cy = getHeight() * 0.5f;

		// In the layout editor the buffers are built here, and a fixed sample altitude is shown.
		if (isInEditMode()) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			altitude = 2750;
		}

		// Converts to display units, and NaN passes through. With NaN every comparison below is
		// false, so the cross hatch is drawn and the pointers are skipped.
		float altitude = Float.isNaN(this.altitude) ? Float.NaN : this.altitude * altUnit;

		// Layer order matters here. The window content is drawn first, and the dial plate with its
		// transparent window goes over it.
		if (altitude > warningAltitude + 1000) {
			// Cover the dial window with a shadow rectangle.
			paint.setStyle(Style.FILL);
			paint.setColor(shadowColor);
			canvas.drawRect(cx * 0.5f, cy, cx * 1.5f, cy * 1.5f, paint);
		} else {
			// Draw the cross hatch into the dial window.
			canvas.drawBitmap(crossHatch, cx - crossHatch.getWidth() * 0.5f,
					cy, paint);

			if (altitude > warningAltitude - 1000) {
				// Near the warning altitude, partially cover the cross hatch
				// with a rotating shadow.
				canvas.save();
				{
					// The shadow turns 0.036 degrees per unit, from -36 degrees at 1000 below the
					// warning altitude to +36 at 1000 above. Its right-half rectangle leaves the
					// window uncovered at the low end, half covered at the warning altitude and
					// fully covered at the high end.
					canvas.rotate((altitude - warningAltitude) * 360 * .1f
							* .001f, cx, cy);
					paint.setStyle(Style.FILL);
					paint.setColor(shadowColor);
					canvas.drawRect(cx, 0, cx * 2, cy * 2, paint);
				}
				canvas.restore();
			}
		}

		// Draw the pre-generated dial plate.
		canvas.drawBitmap(dialPlate, 0, 0, paint);

		// Without a valid altitude only the empty dial is shown. Below, the pointers turn 360
		// degrees per 100000, 10000 and 1000 units. At 2750 they stand at 9.9, 99 and 270 degrees.
		if (Float.isNaN(altitude))
			return;

		// Store the current canvas state.
		canvas.save();
		{
			// Assure even scaling
			if (scale != 1)
				canvas.scale(scale, scale, cx, cy);
			// Enable bitmap filtering
			paint.setFilterBitmap(true);
		}
		// Restore recent canvas state.
		canvas.restore();

		// Draw the 10000ft altitude pointer
		// Save the current canvas state
		canvas.save();
		{
			// Rotate the canvas
			// => It rotates a full 360 degrees every 100000 units
			canvas.rotate(360 * altitude * .001f * .01f, cx, cy);
			// Draw the 10000ft pointer
			canvas.drawBitmap(tenThousand, cx - tenThousand.getWidth() * 0.5f,
					cy - tenThousand.getHeight() * 0.5f, paint);
		}
		// Restore recent canvas state.
		canvas.restore();

		// Save the current canvas state
		canvas.save();
		{
			// Rotate the canvas
			// => It rotates a full 360 degrees every 10000 units
			canvas.rotate(360 * altitude * .001f * .1f, cx, cy);
			// Draw the 1000ft pointer
			canvas.drawBitmap(thousand, cx - thousand.getWidth() * 0.5f, cy
					- thousand.getHeight() * 0.5f, paint);
		}
		// Restore recent canvas state.
		canvas.restore();

		// Save the current canvas state
		canvas.save();
		{
			// Rotate the canvas
			// => It rotates a full 360 degrees every 1000 units
			canvas.rotate(360 * altitude * .001f, cx, cy);
			// Draw the 100ft pointer
			canvas.drawBitmap(hundred, cx - hundred.getWidth() * 0.5f, cy
					- hundred.getHeight() * 0.5f, paint);
		}
		// Restore recent canvas state.
		canvas.restore();

		// Screw
		canvas.drawBitmap(screwHead, cx - screwHead.getWidth() * 0.5f, cy
				- screwHead.getHeight() * 0.5f, paint);

		// Assure even scaling
		if (scale != 1)
			canvas.scale(scale, scale, cx, cy);

		// The canvas is still scaled about the centre here, so rotationArrow's reference-size
		// offsets land at the intended radius.
		if (adjustmentEnabled) {
			paint.setColor(0xffffee33);
			paint.setStyle(Style.FILL);
			paint.setStrokeWidth(1);
			canvas.drawPath(rotationArrow, paint);
		}
	}

	/**
	 * Layout the altitude indicator.
	 * 
	 * See {@link ThreePointerIndicator}
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		// Matrix to use for recycling.
		Matrix m = new Matrix();
		// Path to use for recycling.
		Path p = new Path();
		// Ease of use
		final int halfWidth = width / 2;
		final int halfHeight = height / 2;

		// A zero-area size leaves all buffers as they were.
		if (width * height == 0)
			return;
		side = Math.min(width, height);
		// All artwork is drawn in a 320px reference square and scaled by side/320. For example,
		// side 480 gives 1.5, so the frame radius of 154 becomes 231px.
		scale = side == 320 ? 1 : side / 320f;

		// Old buffers are recycled because this runs on every resize and on every setUnit call.
		if (dialPlate != null) {
			dialPlate.recycle();
			dialPlate = null;
		}
		dialPlate = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		if (hundred != null) {
			hundred.recycle();
			hundred = null;
		}
		// Pointer bitmaps are 80 by 320 reference units. Drawing after translate(40,160) puts the
		// pivot at the bitmap centre, which onDraw places on the view centre.
		hundred = Bitmap.createBitmap(side / 4, side,
				Bitmap.Config.ARGB_8888);

		if (thousand != null) {
			thousand.recycle();
			thousand = null;
		}
		thousand = Bitmap.createBitmap(side / 4, side,
				Bitmap.Config.ARGB_8888);

		if (tenThousand != null) {
			tenThousand.recycle();
			tenThousand = null;
		}
		tenThousand = Bitmap.createBitmap(side / 4, side,
				Bitmap.Config.ARGB_8888);

		if (screwHead != null) {
			screwHead.recycle();
			screwHead = null;
		}
		// The screw is drawn at (40,40), the centre of an 80-unit square.
		screwHead = Bitmap.createBitmap(side / 4, side / 4,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screwHead);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (scale != 1)
			// Assure even scaling
			m.setScale(scale, scale);
		c.setMatrix(m);

		paint.setStyle(Style.STROKE);
		paint.setColor(0xFF000000);
		paint.setStrokeWidth(1);
		// A translucent black outline under the fill leaves a thin dark rim around the screw head.
		paint.setAlpha(102);
		c.drawCircle(40, 40, 10, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(screwColor);
		paint.setAlpha(0xFF);
		c.drawCircle(40, 40, 10, paint);

		if (crossHatch != null)
			crossHatch.recycle();

		crossHatch = Bitmap.createBitmap(side / 2, side / 2,
				Bitmap.Config.ARGB_8888);
		c = new Canvas(crossHatch);

		// The pattern is 20 diagonal strips at 45 degrees, each side/40 wide (8px at side 320).
		// Even strips run from the top edge to the right edge, odd ones from the left edge to the
		// bottom edge.
		int RectDivisions = 10;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(shadowColor);
		// Because halfWidth and halfHeight are at least side/2, this fills the whole bitmap.
		c.drawRect(0, 0, halfWidth, halfHeight, paint);
		for (int i = 0; i < RectDivisions * 2; i += 2) {
			p.reset();
			p.moveTo(i * (side / 2) / (float) (RectDivisions * 2), 0);
			p.lineTo((i + 1) * (side / 2) / (float) (RectDivisions * 2), 0);
			p.lineTo(side / 2, ((RectDivisions * 2 - i) - 1)
					* (side / 2)
					/ (float) (RectDivisions * 2));
			p.lineTo(side / 2, (RectDivisions * 2 - i) * (side / 2)
					/ (float) (RectDivisions * 2));
			p.close();
			paint.setStrokeWidth(1);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(Color.LTGRAY);
			paint.setAlpha(0xFF);
			c.drawPath(p, paint);
		}

		for (int i = 1; i < RectDivisions * 2; i += 2) {
			p.reset();
			p.moveTo(0, i * (side / 2) / (float) (RectDivisions * 2));
			p.lineTo(0, (i + 1) * (side / 2) / (float) (RectDivisions * 2));
			p.lineTo(((RectDivisions * 2 - i) - 1)
					* (side / 2)
					/ (float) (RectDivisions * 2), side / 2);
			p.lineTo((RectDivisions * 2 - i) * (side / 2)
					/ (float) (RectDivisions * 2), side / 2);
			p.close();
			paint.setStrokeWidth(1);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(Color.LTGRAY);
			paint.setAlpha(0xFF);
			c.drawPath(p, paint);
		}
		c = new Canvas(dialPlate);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Black background
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(0xff000000);
		c.drawRect(0, 0, width, height, paint);
		if (scale != 1)
			// Assure even scaling
			m.setScale(scale, scale, halfWidth, halfHeight);
		c.setMatrix(m);

		paint.setColor(frameColor);
		// The frame circle shows as a 2-unit ring around the plate.
		c.drawCircle(halfWidth, halfHeight, 154, paint);
		paint.setColor(plateColor);
		c.drawCircle(halfWidth, halfHeight, 152, paint);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(Color.LTGRAY);

		// The "100" and unit labels sit 18 degrees either side of the top at radius 108. The unit
		// name is baked into this bitmap.
		m.reset();
		// Place the "100" label left of the top
		m.setRotate(-18, halfWidth, halfHeight);
		if (scale != 1)
			// Assure even scaling
			m.postScale(scale, scale, halfWidth, halfHeight);
		c.setMatrix(m);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(16);
		c.drawText("100", halfWidth, halfHeight - 108, paint);

		m.reset();
		m.setRotate(18, halfWidth, halfHeight);
		if (scale != 1)
			// Assure even scaling
			m.postScale(scale, scale, halfWidth, halfHeight);
		c.setMatrix(m);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(16);
		c.drawText(unitName, halfWidth, halfHeight - 108, paint);

		m.reset();
		if (scale != 1)
			// Assure even scaling
			m.setScale(scale, scale, halfWidth, halfHeight);
		c.setMatrix(m);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(32);
		// This is a local FontMetrics that shadows the DisplayMetrics field of the same name.
		FontMetrics metrics = new FontMetrics();
		paint.getFontMetrics(metrics);
		// This is the midpoint of ascent (negative) and descent. Subtracting it from y lowers the
		// baseline so each digit is vertically centred on its point.
		float textMiddle = (metrics.ascent + metrics.descent) / 2;
		paint.setColor(Color.WHITE);
		for (int i = 0; i < 10; ++i) {
			// Digits 0 to 9 sit every 36 degrees clockwise from the top at radius 104, matching
			// the hundred pointer's 360 degrees per 1000 units.
			float angle = (float) (i * 2 * Math.PI) * .1f;
			float x = halfWidth + (float) Math.sin(angle) * 104;
			float y = halfHeight - (float) Math.cos(angle) * 104;
			c.drawText(Integer.toString(i), x, y - textMiddle, paint);
		}

		// 50 ticks sit 7.2 degrees apart. Every fifth, at the digits, is longer and thicker.
		for (int i = 0; i < 100; i += 2) {
			m.setRotate((i * .01f) * 360, halfWidth, halfHeight);
			if (scale != 1)
				// Assure even scaling
				m.postScale(scale, scale, halfWidth, halfHeight);
			c.setMatrix(m);
			if (i % 10 == 0) {
				paint.setStrokeWidth(3);
				c.drawLine(halfWidth, halfHeight - 140, halfWidth, halfHeight - 120, paint);
			}
			else {
				paint.setStrokeWidth(2);
				c.drawLine(halfWidth, halfHeight - 140, halfWidth, halfHeight - 128, paint);
			}
		}
		m.reset();
		if (scale != 1)
			// Assure even scaling
			m.setScale(scale, scale, halfWidth, halfHeight);
		c.setMatrix(m);
		p.reset();
		// This is the window: a sector of the ring between radius 40 and 80 spanning 60 to 120
		// degrees. Angles run clockwise from +x on this y-down canvas, so the window sits straight
		// below the centre.
		p.moveTo(halfWidth, halfHeight + 40);
		p.arcTo(new RectF(halfWidth - 40, halfHeight - 40, halfWidth + 40,
				halfHeight + 40), 90, 30);
		p.arcTo(new RectF(halfWidth - 80, halfHeight - 80, halfWidth + 80,
				halfHeight + 80), 120, -60);
		p.arcTo(new RectF(halfWidth - 40, halfHeight - 40, halfWidth + 40,
				halfHeight + 40), 60, 30);
		p.close();

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(frameColor);
		c.drawPath(p, paint);
		// SRC_OUT with a transparent colour clears the pixels inside the path. This cuts a hole in
		// the plate, and onDraw's cross hatch or shadow, drawn before the plate, shows through it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x0);
		c.drawPath(p, paint);
		paint.setXfermode(null);

		// This is a band between radius 169 and 171 from 35 to 55 degrees (lower right), with an
		// arrowhead at each end. Offsets are reference units from the centre, and onDraw scales
		// them.
		rotationArrow.reset();
		RectF r = new RectF(halfWidth - 169, halfHeight - 169, halfWidth + 169,
				halfHeight + 169);
		rotationArrow.arcTo(r, 35, 20, true);
		r = new RectF(halfWidth - 171, halfHeight - 171, halfWidth + 171, halfHeight + 171);
		rotationArrow.arcTo(r, 55, -20, false);
		rotationArrow.close();
		rotationArrow.moveTo(halfWidth + 136, halfHeight + 102);
		rotationArrow.lineTo(halfWidth + 140, halfHeight + 105);
		rotationArrow.lineTo(halfWidth + 142, halfHeight + 94);
		rotationArrow.lineTo(halfWidth + 132, halfHeight + 99);
		rotationArrow.lineTo(halfWidth + 136, halfHeight + 102);
		rotationArrow.close();
		rotationArrow.moveTo(halfWidth + 102, halfHeight + 136);
		rotationArrow.lineTo(halfWidth + 99, halfHeight + 132);
		rotationArrow.lineTo(halfWidth + 94, halfHeight + 142);
		rotationArrow.lineTo(halfWidth + 105, halfHeight + 140);
		rotationArrow.lineTo(halfWidth + 102, halfHeight + 136);
		rotationArrow.close();

		// Pointer outlines are built around the pivot at the origin, pointing up (negative y).
		// They must exist before the bitmap drawing below.
		this.lightTenThousand.reset();
		this.lightTenThousand.moveTo(0, 0);
		this.lightTenThousand.lineTo(0 - 2.5f, 0);
		this.lightTenThousand.lineTo(0 - 2.5f, 0 - 48);
		this.lightTenThousand.lineTo(0 - 1.5f, 0 - 52);
		this.lightTenThousand.lineTo(0 - 1.5f, 0 - 125);
		this.lightTenThousand.lineTo(0 - 12, 0 - 140);
		this.lightTenThousand.lineTo(0 + 12, 0 - 140);
		this.lightTenThousand.lineTo(0 + 1.5f, 0 - 125);
		this.lightTenThousand.lineTo(0 + 1.5f, 0 - 52);
		this.lightTenThousand.lineTo(0 + 2.5f, 0 - 48);
		this.lightTenThousand.lineTo(0 + 2.5f, 0);
		this.lightTenThousand.lineTo(0, 0);
		this.lightTenThousand.close();

		this.darkThousand.reset();
		// The thousand pointer's tail is a hub bar plus a 60-degree wedge of radius 35 pointing
		// down.
		this.darkThousand.addRect(0 - 5, 0 - 20, 0 + 5, 0 + 20,
				Path.Direction.CW);
		this.darkThousand.moveTo(0, 0);
		this.darkThousand.addArc(
				new RectF(0 - 35, 0 - 35, 0 + 35, 0 + 35), 60, 60);
		this.darkThousand.lineTo(0, 0);
		this.darkThousand.close();
		this.lightThousand.reset();
		this.lightThousand.moveTo(0, 0 - 80);
		this.lightThousand.lineTo(0 - 10, 0 - 50);
		this.lightThousand.lineTo(0 - 5, 0 - 20);
		this.lightThousand.lineTo(0 + 5, 0 - 20);
		this.lightThousand.lineTo(0 + 10, 0 - 50);
		this.lightThousand.lineTo(0, 0 - 80);
		this.lightThousand.close();

		this.darkHundred.reset();
		this.darkHundred.moveTo(0, 0 + 45);
		this.darkHundred.lineTo(0 - 4, 0 + 45);
		this.darkHundred.lineTo(0 - 4, 0 - 25);
		this.darkHundred.lineTo(0 + 4, 0 - 25);
		this.darkHundred.lineTo(0 + 4, 0 + 45);
		this.darkHundred.lineTo(0, 0 + 45);
		this.darkHundred.close();
		// A disc at the tail end of the hundred pointer.
		this.darkHundred.addCircle(0, 0 + 50, 8, Path.Direction.CW);
		this.lightHundred.reset();
		this.lightHundred.moveTo(0, 0 - 132);
		this.lightHundred.lineTo(0 - 4, 0 - 116);
		this.lightHundred.lineTo(0 - 4, 0 - 25);
		this.lightHundred.lineTo(0 + 4, 0 - 25);
		this.lightHundred.lineTo(0 + 4, 0 - 116);
		this.lightHundred.lineTo(0, 0 - 132);
		this.lightHundred.close();

		// Each pointer gets a translucent black 2-unit stroke first, then the fill over it,
		// leaving a faint outline around the shape.
		c = new Canvas(hundred);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		c.save();
		if (scale != 1)
			// Assure even scaling
			c.scale(scale, scale);
		c.translate(40, 160);
		{
			paint.setStrokeWidth(2);
			paint.setStyle(Style.STROKE);
			paint.setColor(0xff000000);
			paint.setAlpha(0x33);
			c.drawPath(this.darkHundred, paint);
			paint.setStyle(Style.FILL);
			paint.setColor(tailColor);
			paint.setAlpha(0xff);
			c.drawPath(this.darkHundred, paint);
			paint.setStrokeWidth(2);
			paint.setStyle(Style.STROKE);
			paint.setColor(0xff000000);
			paint.setAlpha(0x33);
			c.drawCircle(0, 0 + 50, 3f, paint);
			paint.setStyle(Style.STROKE);
			paint.setColor(0xff000000);
			paint.setAlpha(0x33);
			c.drawPath(this.lightHundred, paint);
			paint.setStyle(Style.FILL);
			paint.setAlpha(0xff);
			paint.setColor(0xffffffff);
			c.drawPath(this.lightHundred, paint);
		}
		c.restore();

		c = new Canvas(thousand);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		c.save();
		if (scale != 1)
			// Assure even scaling
			c.scale(scale, scale);
		c.translate(40, 160);
		{
			paint.setStrokeWidth(2);
			paint.setStyle(Style.STROKE);
			paint.setColor(0xff000000);
			paint.setAlpha(0x33);
			c.drawPath(this.darkThousand, paint);
			paint.setStyle(Style.FILL);
			paint.setColor(tailColor);
			paint.setAlpha(0xff);
			c.drawPath(this.darkThousand, paint);
			paint.setStyle(Style.STROKE);
			paint.setColor(0xff000000);
			paint.setAlpha(0x33);
			c.drawPath(this.lightThousand, paint);
			paint.setStyle(Style.FILL);
			paint.setColor(0xffffffff);
			paint.setAlpha(0xff);
			c.drawPath(this.lightThousand, paint);
		}
		c.restore();

		c = new Canvas(tenThousand);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		c.save();
		if (scale != 1)
			// Assure even scaling
			c.scale(scale, scale);
		c.translate(40, 160);
		{
			paint.setStrokeWidth(2);
			paint.setStyle(Style.STROKE);
			paint.setColor(0xff000000);
			paint.setAlpha(0x66);
			c.drawPath(this.lightTenThousand, paint);
			paint.setStyle(Style.FILL);
			paint.setColor(0xffffffff);
			paint.setAlpha(0xff);
			c.drawPath(this.lightTenThousand, paint);
		}
		c.restore();
	}

	/**
	 * NaN means no gesture is in progress. Moves are ignored until a DOWN inside the dial.
	 */
	private float mLastTouchAngle = Float.NaN;
	boolean adjustmentEnabled = false;
	Path rotationArrow = new Path();
	/**
	 * Converts radians to turns, so one full circle of finger movement reports 1.0.
	 */
	float rotations_in_angle = 1f / (float) (2f * Math.PI);

	/**
	 * Touch event receptor.
	 * 
	 * <p>
	 * Extracts the angle of the knob turn and passes the movement to the
	 * delegate {@link OnKnobTurnListener} object's
	 * {@link OnKnobTurnListener#onKnobTurn} method.
	 * </p>
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only touches inside the inscribed circle are handled, and comparing squared distances
		// avoids a square root. A DOWN outside it returns false, so the rest of that gesture is
		// not delivered. A MOVE outside returns false without resetting mLastTouchAngle.
		final float x, y, cx = getWidth() * 0.5f, cy = getHeight() * 0.5f;

		final int action = event.getAction();

		float touchAngle = Float.NaN, touchDistance = Float.NaN;

		final float deltaAngle;

		y = event.getY() - cy;
		x = event.getX() - cx;

		// Squared straight line distance from the center.
		touchDistance = x * x + y * y;

		// Outside of the touchable area?
		if (touchDistance > Math.min(cx, cy) * Math.min(cx, cy))
			return false;

		// Calculate the angle between center and the touched point / position.
		touchAngle = (float) Math.atan2(y, x);

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// New touch start received.
			// -> Abort current gesture, start new.
			mLastTouchAngle = touchAngle;
			break;
		case MotionEvent.ACTION_UP:
			// End of current touch reported.
			// -> Abort current gesture.
			mLastTouchAngle = Float.NaN;
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Float.isNaN(touchAngle))
				mLastTouchAngle = Float.NaN;
			else if (Float.isNaN(mLastTouchAngle))
				break;
			else {
				// Angle subtraction, wrapped into [-PI, PI]
				deltaAngle = touchAngle - mLastTouchAngle
						> Math.PI ? (float) (touchAngle - mLastTouchAngle - (2 * Math.PI))
						: touchAngle - mLastTouchAngle < -Math.PI ? (float) (touchAngle
								- mLastTouchAngle + (2 * Math.PI))
								: touchAngle - mLastTouchAngle;
				// deltaAngle is the shorter way round. Going from 3.0 to -3.0 rad gives -6.0,
				// which wraps to about +0.28. The listener receives this in turns, plus the
				// absolute angle.
				if (mOnKnobTurnListener != null)
					mOnKnobTurnListener.onKnobTurn(this,
							deltaAngle * rotations_in_angle, touchAngle);
				mLastTouchAngle = touchAngle;
			}
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void setAdjustmentEnabled(boolean adjustmentEnabled) {
		this.adjustmentEnabled = adjustmentEnabled;
		postInvalidate();
	}

	@Override
	public void setPressure(float pressure) {
	}

	@Override
	public void setAltitude(float altitude) {
		// NaN leaves the pointers hidden.
		this.altitude = altitude;
		postInvalidate();
	}

	@Override
	public void setUnit(float altUnit, String unitName) {
		this.altUnit = altUnit;
		this.unitName = unitName;
		// The unit label is drawn into the dial plate, so all buffers are rebuilt. This does
		// nothing before the view has a size.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		postInvalidate();
	}

	@Override
	public void setWarning(float warningAltitude) {
		// This is read on each draw. No redraw is requested here.
		this.warningAltitude = warningAltitude;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Consume all generic motion events
		return true;
	}

	@Override
	public void setKnobTurnListener(OnKnobTurnListener mOnKnobTurnListener) {
		this.mOnKnobTurnListener = mOnKnobTurnListener;
	}
}
