/*
 * Renders an analogue altimeter face: a rotating pointer, a five-digit rolling drum counter for
 * altitude, and two four-digit drum windows for the reference pressure. onSizeChanged paints every
 * static part into bitmaps sized from the view's shorter side, using a 320-pixel design scaled by
 * a matrix. The altitude and pressure setters post messages to handlers on the thread from
 * MechanicalCounter.getHandlerThread(), which render drum projections into window bitmaps and
 * request a redraw. onDraw only composes those bitmaps and rotates the pointer. Touch drags inside
 * the dial are reported to the listener as fractions of a knob turn.
 */
package info.altimeter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * View showing Altitude by rotating pointer and digital drum.
 */
public class DrumPointerIndicator extends View implements AltitudeIndicator {

	/**
	 * Recreated several times in onSizeChanged, so onDraw paints with the last one created there
	 * and changes its style and colour as it goes.
	 */
	Paint paint;

	private OnKnobTurnListener mOnKnobTurnListener;
	/**
	 * NaN means no drag is in progress, so the next ACTION_MOVE reports nothing until an
	 * ACTION_DOWN sets a start angle.
	 */
	private float mLastTouchAngle = Float.NaN;

	Bitmap hundred, drumLastTwo, drumOneDigit, dialPlate, screwHead
			, bitmapProjectLastTwo, bitmapProjectFirstDigit;
	/**
	 * Window bitmaps for the hundreds digit (index 0) and the thousands digit (index 1).
	 */
	Bitmap [] bitmapProjectOneDigit = new Bitmap[2];

	MechanicalCounter.DrumProjection projectLastTwo, projectSingleDigit, projectFirstDigit;

	/**
	 * altitude is kept as passed in and multiplied by altUnit only when drawn, so a unit change
	 * needs no new altitude.
	 */
	float altitude = 0.0f, altUnit = Altimetry.altitudeUnitsR[1]
			, warningAltitude = 10000.0f, referencePressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
	String unitName = "ft";
	/**
	 * Shorter view side; every drum and window size is a fraction of it, and the dial artwork is
	 * drawn for 320 and scaled by scale.
	 */
	int side = 320;
	float scale = 1.0f;

	int plateColor = Color.rgb( 0x22, 0x22, 0x22 );
	int arrowColor = Color.rgb( 0x33, 0x33, 0x33 );
	int screwColor = Color.rgb( 0x33, 0x33, 0x33 );
	int frameColor = Color.rgb( 0x44, 0x44, 0x44 );

	DisplayMetrics metrics = null;

	/**
	 * Converts radians to revolutions, so a drag of pi radians reports 0.5 turn.
	 */
	float rotations_in_angle = 1.0f/(2.0f*(float)Math.PI);

	int digitWidth = 0, digitHeight = 0, windowHeight = 0, drumGap = 0;

	int pressureWindowHeight = 0, pressureDigitWidth = 0, pressureDigitHeight = 0;
	Bitmap bitmapProjectPressureA, bitmapProjectPressureB
		, drumPressureDigit;
	MechanicalCounter.DrumProjection projectPressureDigit;

	Path lightHundred, darkHundred;

	SettingsChangeHandler settingsHandler;
	AltitudeChangeHandler altitudeHandler;


	public DrumPointerIndicator(Context context) {
		this(context,null);
	}
	public DrumPointerIndicator(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	/**
	 * Screen metrics are read only outside the layout editor; while they stay null, onMeasure
	 * keeps the sizes it is given.
	 */
	public DrumPointerIndicator(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);

		if ( ! isInEditMode() ) {
			metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		
		lightHundred = new Path();
		darkHundred = new Path();

		HandlerThread handlerThread = MechanicalCounter.getHandlerThread();

		settingsHandler= new SettingsChangeHandler(handlerThread.getLooper());
		altitudeHandler = new AltitudeChangeHandler(handlerThread.getLooper());
	}

	/**
	 * Falls back to the smaller screen dimension when no size is set, or when an AT_MOST limit
	 * exceeds the screen width; for example, on a 1080x1920 screen an AT_MOST width of 2000
	 * becomes 1080.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wmod = MeasureSpec.getMode( widthMeasureSpec );
		int width = MeasureSpec.getSize( widthMeasureSpec );
		int hmod = MeasureSpec.getMode( heightMeasureSpec );
		int height = MeasureSpec.getSize( heightMeasureSpec );

		switch ( wmod ) {
		case MeasureSpec.UNSPECIFIED:
			if ( metrics != null ) {
				width = Math.min( metrics.widthPixels, metrics.heightPixels );
			}
			break;
		case MeasureSpec.AT_MOST:
			if ( metrics != null ) {
				if ( width > metrics.widthPixels ) {
					width = Math.min( metrics.widthPixels, metrics.heightPixels );
				}
			}
			break;
		case MeasureSpec.EXACTLY:
			break;
		}
		switch ( hmod ) {
		case MeasureSpec.UNSPECIFIED:
			if ( metrics != null ) {
				height = Math.min( metrics.widthPixels, metrics.heightPixels );
			}
			break;
		case MeasureSpec.AT_MOST:
			if ( metrics != null ) {
				if ( height > metrics.widthPixels ) {
					height = Math.min( metrics.widthPixels, metrics.heightPixels );
				}
			}
			break;
		case MeasureSpec.EXACTLY:
			break;
		}
		setMeasuredDimension( width, height );
	}


	@Override
	protected void onDraw(Canvas c) {
		float x0 = 0.5f * getWidth(), y0 = 0.5f * getHeight();

		// The layout editor never triggers the handler messages, so the bitmaps are built here and
		// a sample altitude is shown.
		if ( isInEditMode() ) {
			onSizeChanged(getWidth(),getHeight(),0,0);
			altitude = 2750;
		}

		float alt = Float.isNaN(altitude)? Float.NaN : altitude * altUnit;


		c.drawBitmap( dialPlate, 0, 0, paint );

		// With no valid altitude, only the empty dial is shown, with no drums or pointer.
		if ( Float.isNaN(alt) ) return;

		c.save();

		if ( scale != 1.0f ) {
			c.scale(scale,scale, x0, y0);
		}
		paint.setFilterBitmap( true );

		c.restore();

		// j is the top of the altitude drum row, a quarter side above the centre; at side 320 it
		// is y0-80, inside the white frame drawn on the plate.
		int i = Math.round(x0);
		int j = Math.round(y0) - side/4;

		Rect src = new Rect( -0, 0, bitmapProjectLastTwo.getWidth(), windowHeight );
		// The two-digit drum sits right of centre, one digit and one gap past x0; the three single
		// digits are then placed right to left from x0, so the leading digit ends at x0-72 at side
		// 320.
		Rect dst = new Rect( i + digitWidth, j, digitWidth + i + src.right, windowHeight + j );
		dst.offset( drumGap, 0 );

		paint.setStyle( Paint.Style.STROKE );
		paint.setStrokeWidth( 2 );
		paint.setColor(Color.BLACK);
		paint.setAlpha( 102 );
		c.drawRect(dst, paint);

		paint.setStyle( Paint.Style.FILL );
		paint.setColor(0xFF333333);
		c.drawRect(dst, paint);

		paint.setColor( 0xFFFFFFFF );
		c.drawBitmap( bitmapProjectLastTwo, src, dst, paint );


		src = new Rect( -0, 0, digitWidth, windowHeight );
		dst = new Rect( i, j, digitWidth + i, windowHeight + j );

		paint.setColor( 0xFFFFFFFF );
		c.drawBitmap( bitmapProjectOneDigit[0], src, dst, paint );

		// Each shift of one digit plus one gap moves left to the next higher digit: thousands,
		// then ten-thousands.
		dst.offset( -digitWidth - drumGap, 0 );
		paint.setColor( 0xFFFFFFFF );
		c.drawBitmap( bitmapProjectOneDigit[1], src, dst, paint );

		dst.offset( -digitWidth - drumGap, 0 );
		paint.setColor( 0xFFFFFFFF );
		c.drawBitmap( bitmapProjectFirstDigit, src, dst, paint );

		// Pressure windows sit a sixth of a side below centre, either side of a side/12 margin:
		// window A on the right under the IN HG label, window B on the left under MB.
		int pressureTop = Math.round(y0)+side/6;
		i = Math.round(x0)+side/12;

		src = new Rect( 0, 0, bitmapProjectPressureA.getWidth(), pressureWindowHeight );
		dst = new Rect( i, pressureTop, src.right + i, pressureWindowHeight + pressureTop );

		paint.setStyle( Paint.Style.FILL );
		paint.setColor( 0xFFFFFFFF );
		c.drawBitmap( bitmapProjectPressureA, src, dst, paint );

		i = Math.round(x0)-side/12-bitmapProjectPressureB.getWidth();

		src = new Rect( 0, 0, bitmapProjectPressureB.getWidth(), pressureWindowHeight );
		dst = new Rect( i, pressureTop, src.right + i, pressureWindowHeight + pressureTop );

		paint.setStyle( Paint.Style.FILL );
		paint.setColor( 0xFFFFFFFF );
		c.drawBitmap( bitmapProjectPressureB, src, dst, paint );


		c.save();
		// One full turn per 1000 display units; at 2750 the rotation is 990 degrees, i.e. 270
		// degrees, halfway between the 7 and 8 numerals.
		c.rotate( 360.0f*alt*0.001f, x0, y0 );

		c.drawBitmap( hundred, x0-0.5f*hundred.getWidth(), y0-0.5f*hundred.getHeight(), paint );

		c.restore();

		c.drawBitmap( screwHead, x0-0.5f*screwHead.getWidth(), y0-0.5f*screwHead.getHeight(), paint );
	}


	/**
	 * Synchronized, like the two drum-rendering methods, so the handler thread cannot draw into
	 * drum bitmaps while they are being replaced here.
	 */
	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldW, int oldH) {
		Matrix T = new Matrix();
		Path path = new Path();
		Canvas c2;
		float x,y;

		int i;
		int x0 = w/2, y0 = h/2;


		// A zero width or height makes no bitmap; the previous ones are kept.
		if ( w*h == 0 ) return;



		side = Math.min(w,h);
		// side 640 gives scale 2, doubling the 320-based radii and offsets drawn below.
		scale = (side==320) ? 1 : (side/320f);  // ratio of size relative to standard size of 320



		if ( dialPlate != null ) {
			dialPlate.recycle();
			dialPlate = null;
		}
		dialPlate = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);


		////////////////////////////////////////////////////////////////////////////////
		if ( hundred != null ) {
			hundred.recycle();
			hundred = null;
		}
		hundred = Bitmap.createBitmap(side/4, side, Bitmap.Config.ARGB_8888);

		digitWidth = side/10;
		drumGap = side/72;
		digitHeight = side/8;
		// At side 320: digits 32 wide and 40 high, a 4-pixel gap, and a window 50 high, which
		// shows a quarter of a digit above and below the current one.
		windowHeight = side/8+side/32;

		pressureDigitWidth = side/20;
		pressureDigitHeight = side/16;
		pressureWindowHeight = side/16;

		if ( drumPressureDigit != null ) {
			drumPressureDigit.recycle();
			drumPressureDigit = null;
		}
		drumPressureDigit = Bitmap.createBitmap( pressureDigitWidth, 10*pressureDigitHeight, Bitmap.Config.ARGB_8888);

		if ( drumOneDigit != null ) {
			drumOneDigit.recycle();
			drumOneDigit = null;
		}
		drumOneDigit = Bitmap.createBitmap( digitWidth, 10*digitHeight, Bitmap.Config.ARGB_8888);

		if ( drumLastTwo != null ) {
			drumLastTwo.recycle();
			drumLastTwo = null;
		}
		// Seven quarters of a digit wide, so two monospace digits fit with text scaled 1.25 wide.
		drumLastTwo = Bitmap.createBitmap(digitWidth+(3*digitWidth)/4, 10*digitHeight, Bitmap.Config.ARGB_8888);

		bitmapProjectLastTwo = Bitmap.createBitmap( digitWidth+(3*digitWidth)/4, windowHeight, Bitmap.Config.ARGB_8888 );


		bitmapProjectOneDigit[0] = Bitmap.createBitmap( digitWidth, windowHeight, Bitmap.Config.ARGB_8888 );
		bitmapProjectOneDigit[1] = Bitmap.createBitmap( digitWidth, windowHeight, Bitmap.Config.ARGB_8888 );
		bitmapProjectFirstDigit = Bitmap.createBitmap( digitWidth, windowHeight, Bitmap.Config.ARGB_8888 );

		bitmapProjectPressureA = Bitmap.createBitmap( 4*pressureDigitWidth, pressureWindowHeight, Bitmap.Config.ARGB_8888);
		bitmapProjectPressureB = Bitmap.createBitmap( 4*pressureDigitWidth, pressureWindowHeight, Bitmap.Config.ARGB_8888);

		if ( screwHead != null ) {
			screwHead.recycle();
			screwHead = null;
		}
		screwHead = Bitmap.createBitmap( side/4, side/4, Bitmap.Config.ARGB_8888);
		c2 = new Canvas( screwHead );

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if ( scale != 1.0f ) {
			T.setScale(scale, scale);
		}
		c2.setMatrix(T);

		paint.setStrokeWidth(1);
		paint.setStyle( Paint.Style.STROKE );
		paint.setColor(Color.BLACK);
		paint.setAlpha( 102 );
		// In 320-based units the screw is a radius-10 circle at the centre of an 80x80 bitmap; a
		// black outline at 40% alpha is drawn first, then the fill over it.
		c2.drawCircle( 40, 40, 10, paint );

		paint.setStyle( Paint.Style.FILL_AND_STROKE );
		paint.setColor( screwColor );
		paint.setAlpha( 255 );
		c2.drawCircle( 40, 40, 10, paint );




		/////////////////////////////////////////////////////////////////////////
		c2 = new Canvas( dialPlate );
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle( Paint.Style.FILL_AND_STROKE );
		paint.setColor( Color.BLACK );

		c2.drawRect(0,0,w,h, paint);
		if ( scale != 1.0f ) {
			T.setScale(scale, scale, x0, y0);
		}
		c2.setMatrix(T);


		paint.setColor( frameColor );
		// Frame ring of radius 154 with the plate of radius 152 over it, leaving a 2-pixel rim.
		c2.drawCircle( x0, y0, 154, paint );
		paint.setColor( plateColor );
		c2.drawCircle( x0, y0, 152, paint );

		paint.setStyle( Paint.Style.FILL_AND_STROKE );

		paint.setStrokeWidth(1);
		paint.setStyle( Paint.Style.STROKE );
		paint.setColor( Color.WHITE );

		// Frames the altitude windows with a few pixels to spare: at side 320 they span x0-72 to
		// x0+92 and y0-80 to y0-30.
		c2.drawRect( x0-78, y0-82, x0+96, y0-27, paint );

		paint.setStyle( Paint.Style.FILL );
		paint.setTextAlign( Paint.Align.CENTER );
		paint.setColor( 0xff669999 );
		paint.setTextSize( 16 );

		T.reset();
		if ( scale != 1.0f ) {
			T.postScale(scale, scale, x0, y0);
		}
		c2.setMatrix(T);
		c2.drawText("MB", x0-56, y0+40, paint );
		c2.drawText("IN HG", x0+56, y0+40, paint );

		T.reset();
		// The "100" label and the unit name are rotated 18 degrees either way about the centre, so
		// they sit left and right of the top.
		T.setRotate(-18.0f, x0, y0);
		if ( scale != 1.0f ) {
			T.postScale(scale, scale, x0, y0);
		}
		c2.setMatrix(T);
		paint.setTypeface(Typeface.MONOSPACE);
		c2.drawText("100", x0, y0-108, paint );

		T.reset();
		T.setRotate(18.0f, x0, y0);
		if ( scale != 1.0f ) {
			T.postScale(scale, scale, x0, y0);
		}
		c2.setMatrix(T);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize( 16 );
		c2.drawText(unitName.toUpperCase(), x0, y0-108, paint );


		T.reset();
		if ( scale != 1.0f ) {
			T.setScale(scale, scale, x0, y0);
		}
		c2.setMatrix(T);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize( 24 );

		Paint.FontMetrics fm = new Paint.FontMetrics();
		paint.getFontMetrics(fm);

		// Subtracting half of ascent plus descent from y centres each numeral vertically on its
		// point of the radius-116 ring.
		float dy = 0.5f*(fm.ascent+fm.descent);
		paint.setColor(Color.WHITE);		
		for ( i = 0; i < 10; i++ ) {
			// Numerals 0 to 9 are 36 degrees apart, clockwise from the top.
			double theta = (2*i)*(float)Math.PI*0.1f;
			x = (float)Math.sin(theta)*116f+x0;
			y = y0-(float)Math.cos(theta)*116f;

			c2.drawText(Integer.toString(i), x, y-dy, paint);
		}

		paint.setColor(Color.WHITE);
		// Fifty ticks 7.2 degrees apart; the one on each numeral (i a multiple of 10) is longer
		// and thicker.
		for ( i = 0; i < 100; i+=2 ) {
			T.setRotate(3.6f*i, x0, y0);
			if ( scale != 1.0f ) {
				T.postScale(scale, scale, x0, y0);
			}
			c2.setMatrix(T);
			if ( (i%10) == 0 ) {
				paint.setStrokeWidth(3f);
				c2.drawLine( x0, y0-148, x0, y0-128, paint);
			} else {
				paint.setStrokeWidth(2f);
				c2.drawLine( x0, y0-140, x0, y0-128, paint);
			} 
		}



		darkHundred.reset();
		// Dark stub near the hub and a light needle reaching radius 128; both point up from the
		// origin at the hub.
		darkHundred.moveTo(0, 0);
		darkHundred.lineTo(-1.5f, 0);
		darkHundred.lineTo(-1.5f, -25);
		darkHundred.lineTo(1.5f, -25);
		darkHundred.lineTo(1.5f, 0);
		darkHundred.lineTo(0, 0);
		darkHundred.close();

		lightHundred.reset();
		lightHundred.moveTo(0, -128);
		lightHundred.lineTo(-3, -116);
		lightHundred.lineTo(-3, -102);
		lightHundred.lineTo(-1.5f, -96);
		lightHundred.lineTo(-1.5f, -25);
		lightHundred.lineTo(1.5f, -25);
		lightHundred.lineTo(1.5f, -96);
		lightHundred.lineTo(3, -102);
		lightHundred.lineTo(3, -116);
		lightHundred.lineTo(0, -128);
		lightHundred.close();

		c2 = new Canvas( hundred );
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		c2.save();
		if ( scale != 1.0f ) {
			c2.scale(scale, scale);
		}
		// Moves the hub to the centre of the side/4 by side pointer bitmap (40,160 in 320 units),
		// so onDraw can rotate it about its middle.
		c2.translate(40, 160);
		paint.setStrokeWidth(2);
		paint.setStyle( Paint.Style.STROKE );
		paint.setColor( Color.BLACK );
		paint.setAlpha( 51 );
		c2.drawPath(darkHundred, paint);
		paint.setStyle( Paint.Style.FILL );
		paint.setColor( arrowColor );
		paint.setAlpha( 255 );
		c2.drawPath(darkHundred, paint);

		paint.setStyle( Paint.Style.STROKE );
		paint.setColor( Color.BLACK );
		paint.setAlpha( 102 );
		c2.drawPath(lightHundred, paint);
		paint.setStyle( Paint.Style.FILL );
		paint.setColor( 0xFFFFFFCC );
		c2.drawPath(lightHundred, paint);

		c2.restore();



		c2 = new Canvas(drumLastTwo);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setStyle( Paint.Style.FILL );
		paint.setColor( 0xFF444444 );
		c2.drawRect(0,0,2*digitWidth,10*digitHeight,paint);

		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(0.875f*digitHeight);
		paint.setTextScaleX(1.25f);
		paint.setStyle( Paint.Style.FILL_AND_STROKE );
		paint.setColor(0xFFFFFFFF);
		for ( i = 0; i < 10; i++ ) {
			// Rows from the top read 80, 60, 40, 20, 00 twice, so one 100-unit cycle spans five
			// digit heights; the baseline at 0.857 of a row sits near each row's bottom.
			c2.drawText(String.format("%02d",((9-i)*20)%100), 0.875f*digitWidth, (i+0.857f)*digitHeight, paint );
		}
		projectLastTwo = new MechanicalCounter.DrumProjection();
		projectLastTwo.setDrumBitmap(drumLastTwo, windowHeight, true);


		c2 = new Canvas(drumOneDigit);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle( Paint.Style.FILL_AND_STROKE );
		paint.setColor( 0xFF444444 );
		c2.drawRect(0, 0, digitWidth,10*digitHeight,paint);

		paint.setTextSize(0.875f*digitHeight);
		paint.setTextScaleX(1.25f);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle( Paint.Style.FILL_AND_STROKE );
		paint.setColor(0xFFFFFFFF);
		for ( i = 0; i < 10; i++ ) {
			// Rows read 9 down to 0 from the top; drawAltitudeDrums moves up one row per unit.
			c2.drawText(String.format("%d",9-(i%10)), digitWidth/2, (i+0.857f)*digitHeight, paint );
		}
		projectSingleDigit = new MechanicalCounter.DrumProjection();
		projectSingleDigit.setDrumBitmap(drumOneDigit, windowHeight, true);

		// Colours the row holding 0 green, then builds the leading-digit projection from the same
		// drum bitmap.
		paint.setColor(0xFF33CC66);
		c2.drawRect(0, 9*digitHeight, digitWidth, 10*digitHeight,paint);

		projectFirstDigit = new MechanicalCounter.DrumProjection();
		projectFirstDigit.setDrumBitmap(drumOneDigit, windowHeight, true);

		///////////////////////////////////////////////////////////////////////
		c2 = new Canvas( drumPressureDigit );
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setTextSize(pressureDigitHeight);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle( Paint.Style.STROKE );
		paint.setColor( Color.BLACK );
		paint.setAlpha( 102 );
		c2.drawRect(0, 0, pressureDigitWidth-1, 10*pressureDigitHeight, paint);
		paint.setStyle( Paint.Style.FILL_AND_STROKE );
		paint.setColor( 0xFF444444 );
		c2.drawRect(1, 0, pressureDigitWidth-2, 10*pressureDigitHeight, paint);
		paint.setColor(0xFFFFFFFF);
		for ( i = 0;  i < 10; i++ ) {
			// Same 9-to-0 layout as the altitude digit drum, at pressure size: 16 by 20 per digit
			// at side 320.
			c2.drawText(String.format("%d",9-(i%10)), pressureDigitWidth/2, (i+0.857f)*pressureDigitHeight, paint );
		}
		projectPressureDigit = new MechanicalCounter.DrumProjection();
		projectPressureDigit.setDrumBitmap( drumPressureDigit, pressureWindowHeight, true );	

		// The windows above are new and blank, so they are drawn again from the stored values; the
		// layout editor calls this from onDraw and draws no drums.
		if ( ! isInEditMode() ) {
			settingsHandler.sendEmptyMessage(0);
			altitudeHandler.sendEmptyMessage(0);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x0 = 0.5f * getWidth(), y0 = 0.5f * getHeight();
		int action = event.getAction();
		float y = event.getY()-y0;
		float x = event.getX()-x0;
		// Only touches inside the circle inscribed in the view are taken; others return false so
		// they can go elsewhere.
		float r = Math.min(x0,y0);
		float angle;

		if ( x*x+y*y > r*r ) return false;

		angle = (float)Math.atan2(y, x);

		switch ( action & MotionEvent.ACTION_MASK ) {
		case MotionEvent.ACTION_MOVE:
			if ( Float.isNaN(angle) ) {
				mLastTouchAngle = Float.NaN;
			} else if ( !Float.isNaN(mLastTouchAngle) ) {
				float delta = angle - mLastTouchAngle;
				// Wraps across the atan2 seam at plus or minus pi: moving from 3.1 to -3.1 gives a
				// raw delta of -6.2, corrected to about +0.08.
				if ( delta > Math.PI ) delta -= 2*Math.PI;
				if ( delta < -Math.PI ) delta += 2*Math.PI;
				// With screen y pointing down, a positive turn is a clockwise drag.
				float turn = delta*rotations_in_angle;
				if ( mOnKnobTurnListener != null ) {
					mOnKnobTurnListener.onKnobTurn(this,turn,angle);
				}
				mLastTouchAngle = angle;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastTouchAngle = angle;
			break;
		case MotionEvent.ACTION_UP:
			mLastTouchAngle = Float.NaN;
			postInvalidate();
			break;
		}

		return true;
	}


	/**
	 * The window bitmaps are redrawn on the handler thread, and the view redraws when that
	 * finishes.
	 */
	@Override
	public void setAltitude(float altitude) {
		this.altitude = altitude;
		altitudeHandler.sendEmptyMessage(0);
	}

	class AltitudeChangeHandler extends Handler {
		public AltitudeChangeHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			drawAltitudeDrums();
			postInvalidate();
		}
	}
	class SettingsChangeHandler extends Handler {
		public SettingsChangeHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Window B gets the pressure as given; window A gets it times
			// Altimetry.pressureUnitsR[2] times 100.
			float p = referencePressure;
			
			drawDrumIndicator(bitmapProjectPressureB,p);
			p = Altimetry.pressureUnitsR[2]*p*100f;
			drawDrumIndicator(bitmapProjectPressureA,p);
			postInvalidate();
		}
	}

	/**
	 * Builds a five-digit counter in which each digit reads a pixel offset, with one row per digit
	 * value; higher digits turn only while every lower digit rolls from 9 to 0, like a mechanical
	 * counter.
	 */
	private synchronized void drawAltitudeDrums() {
		double a = altitude*altUnit;
		// Negative values wrap like the counter: -50 shows as 99950.
		if ( a < 0 ) a += 100000;

		if ( digitHeight > 0	 ) {
			int j = 10*digitHeight-digitHeight/2, phase;
			int r, d;
			// x is the drum travel in pixels, five digit heights per 100 units; with digitHeight
			// 40, a = 1990 gives x = 3980.
			int x = (int)Math.round( a/100.0*digitHeight*5 );

			r = x % (5*digitHeight); 
			// The hundreds digit starts to roll only in the last fifth of a 100-unit cycle (past
			// 80); at x = 3980, r = 180 and phase = 20, half a row.
			phase = (r > 4*digitHeight) ? r-4*digitHeight : 0;
			projectLastTwo.drawProjection(bitmapProjectLastTwo, j - r );

			// d counts whole hundreds: 19 in the example, so the hundreds drum shows 9 and starts
			// rolling by phase.
			d = x/(5*digitHeight);
			projectSingleDigit.drawProjection(bitmapProjectOneDigit[0], j - (d % 10)*digitHeight - phase );

			// The carry reaches thousands only while hundreds is 9; in the example, thousands 1
			// rolls half way toward 2 and the ten-thousands digit stays still.
			if ( (d % 10) < 9 ) phase = 0;
			projectSingleDigit.drawProjection(bitmapProjectOneDigit[1], j - ((d/10)%10)*digitHeight - phase );

			if ( ((d/10)%10) < 9 ) phase = 0;
			projectFirstDigit.drawProjection(bitmapProjectFirstDigit, j - ((d/100)%10)*digitHeight - phase );
		}
		postInvalidate();
	}

	/**
	 * Draws four digits of p into b, from the ones column at x = 3d down to thousands at x = 0;
	 * the ones drum moves one row per unit, so it rolls continuously.
	 */
	private synchronized void drawDrumIndicator( Bitmap b, float p ) {
		int d = pressureDigitWidth;
		int j;

		if ( pressureDigitHeight == 0 ) return;

		j = 10*pressureDigitHeight-pressureDigitHeight/2;

		// For p = 1013.25 and pressureDigitHeight 20: x = 20265, r = 65, so the ones drum is 3.25
		// rows in and phase is 0.
		int x = (int)Math.round( (double)p*pressureDigitHeight );

		int r = x % (10*pressureDigitHeight);
		int phase = (r > 9*pressureDigitHeight) ? r-9*pressureDigitHeight : 0;
		projectPressureDigit.drawProjection(b,j-r,3*d);


		// y counts whole tens (101 in the example), which gives tens 1, hundreds 0 and thousands
		// 1, so the window reads 1013.
		int y = x / (10*pressureDigitHeight);
		projectPressureDigit.drawProjection(b, j-((y%10)*pressureDigitHeight+phase), 3*d-d );
		if ( (y%10) < 9 ) phase = 0;

		projectPressureDigit.drawProjection(b, j-(((y/10)%10)*pressureDigitHeight+phase), 3*d-2*d );
		if ( ((y/10)%10) < 9 ) phase = 0;

		projectPressureDigit.drawProjection(b, j-(((y/100)%10)*pressureDigitHeight+phase), 3*d-3*d );
	}

	@Override
	public void setPressure(float p) {
		referencePressure = p;
		settingsHandler.sendEmptyMessage(0);
	}

	@Override
	public void setAdjustmentEnabled(boolean b) {
	}
	
	/**
	 * The unit name is painted into the dial plate, so every bitmap is rebuilt, and the drums
	 * redraw through the messages sent at the end of onSizeChanged.
	 */
	@Override
	public void setUnit(float u, String name) {
		altUnit = u;
		unitName = name;
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		postInvalidate();
	}

	@Override
	public void setWarning(float altitude) {
		warningAltitude = altitude;
	}

	@Override
	public void setKnobTurnListener(OnKnobTurnListener listener) {
		mOnKnobTurnListener = listener;
	}

	/**
	 * Consumes every generic motion event.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return true;
	}
}
