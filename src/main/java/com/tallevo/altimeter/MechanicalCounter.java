/*
 * Draws a value as a row of rolling odometer drums. onSizeChanged sizes the digits, either from
 * attributes read by the constructor or from the view size, and renders a strip bitmap with the
 * digits 0 to 9 stacked vertically plus a small dot bitmap. onDraw then copies a window-high slice
 * of that strip for each digit, right to left, and shifts the slice by the fractional part of the
 * value so that a digit rolls into the next. setPoint multiplies the value by a power of ten so
 * that the last digits show the fraction after the dot. onDraw relies on the paint and both
 * bitmaps that onSizeChanged creates.
 */
package com.tallevo.altimeter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MechanicalCounter extends View {

	Paint paint;
	/**
	 * Strip of ten cells, each digitHeight tall, with digit i starting at i * digitHeight; rebuilt
	 * on every size change.
	 */
	Bitmap drum;
	Bitmap dot;
	float value;
	float scaledValue;
	int numDigits = 4;
	int textSize = -1;
	int digitWidth = -1;
	int digitHeight = -1;
	int windowHeight = -1;
	int digitGap = 0;
	int digitSpace = 0;
	int paddingTop = 0;
	int paddingBottom = 0;
	int paddingLeft = 0;
	int paddingRight = 0;
	int point = 0;
	/**
	 * Ten to the power of point, set by setPoint; the number drawn is value * scale.
	 */
	float scale = 1.0f;
	/**
	 * Reused for each digit and each frame; src addresses the strip and dst the view.
	 */
	Rect src = new Rect();
	Rect dst = new Rect();
	Rect src1 = new Rect();
	Rect dst1 = new Rect();
	Drawable background;

	public MechanicalCounter(Context context) {
		this(context, null);
	}

	public MechanicalCounter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if( isInEditMode() ){
			/* Layout preview in Layout Editor */
		}
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MechanicalCounter);

		// android:padding sets all four paddings at once.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; i++)
		{
		    int attr = a.getIndex(i);
		    switch (attr)
		    {
		        case R.styleable.MechanicalCounter_android_textSize:
		            textSize = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_horizontalGap:
		            digitGap = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_lineSpacingExtra:
		            digitSpace = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_verticalGap:
		            digitSpace = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_padding:
		            paddingTop = a.getDimensionPixelSize(attr, -1);
		            paddingBottom = a.getDimensionPixelSize(attr, -1);
		            paddingLeft = a.getDimensionPixelSize(attr, -1);
		            paddingRight = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_paddingTop:
		            paddingTop = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_paddingBottom:
		            paddingBottom = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_paddingLeft:
		            paddingLeft = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_paddingRight:
		            paddingRight = a.getDimensionPixelSize(attr, -1);
		            break;
		        case R.styleable.MechanicalCounter_android_background:
		            background = a.getDrawable(attr);
		            break;
		    }
		}
		a.recycle();

		// A cell is the text plus one spacing, and the window is one spacing taller, so half a
		// spacing of the neighbouring digits shows above and below.
		digitHeight = textSize + digitSpace;
		windowHeight = textSize + digitSpace * 2;
		digitWidth = textSize * 3 / 4;
		// The dot is drawn in a gap, so a text size given without a gap gets the gap that sizing
		// from the view would give.
		if( digitGap == 0 ){
			digitGap = digitWidth / 4;
		}
	}

	public MechanicalCounter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if( background != null ){
			background.draw(canvas);
		}
		paint.setStrokeWidth(1);

		int offset, window_top;
		// n is the equal left and right margin that centres the digits and gaps across the view
		// width.
		int n = (getWidth() - (numDigits * digitWidth + (numDigits - 1) * digitGap)) / 2;
		int scaledDigitHeight = digitHeight;
		scaledValue = value * scale;
		// Scaled value in strip pixels: with digitHeight 100, a value of 19.5 gives 1950.
		offset = Math.round(scaledValue * scaledDigitHeight);

		// Only when setPoint gave a positive count; with four digits and point 1 the dot covers x
		// from n + 3 * digitWidth + 2 * digitGap to n + 3 * digitWidth + 3 * digitGap.
		if( point > 0 ){
			src.left = 0;
			src.top = 0;
			src.right = digitGap;
			src.bottom = windowHeight;
			// The dot fills the gap before the last point digits.
			dst.left = digitWidth * (numDigits - point) + n + digitGap * (numDigits - point - 1);
			dst.top = paddingTop;
			dst.right = (digitWidth + digitGap) * (numDigits - point) + n;
			dst.bottom = paddingTop + windowHeight;
			canvas.drawBitmap(dot, src, dst, paint);
		}

		// Splits offset into the whole higher digits and the ones drum's position within one turn
		// of the strip: 1950 gives drum_number 1 and offset 950.
		int drum_number = offset / (scaledDigitHeight * 10);
		offset = offset % (scaledDigitHeight * 10);
		// Digits are drawn from the right, least significant first, with x0 moving left by one
		// digit and one gap each time.
		int x0 = getWidth() - n;

		for( int i = 0; i < numDigits; i++) {

			x0 -= digitWidth;
			int left = x0;
			int top;

			// Past digit 9 the drum carries into the next one
			if( offset > 9 * scaledDigitHeight ) {
				// With offset 950 and height 100, top is 50, half a digit past 9; it is added to
				// the next drum so that drum rolls in step.
				top = offset - 9 * scaledDigitHeight;
			} else {
				top = 0;
			}

			window_top = (getHeight() - windowHeight) / 2;

			src.left = 0;
			// The slice starts half a spacing above the digit's cell so the digit sits centred in
			// the taller window.
			src.top = offset - digitSpace / 2;
			src.right = digitWidth;
			src.bottom = offset - digitSpace / 2 + windowHeight;
			dst.left = left;
			dst.top = window_top;
			dst.right = digitWidth + left;
			dst.bottom = windowHeight + window_top;

			// The slice starts above the strip: its missing top is taken from the end of the
			// strip, the lower part of 9, and drawn first, and the main draw is shortened to the
			// rest.
			if( src.top < 0 ) {
				src1.left = 0;
				src1.top = 10 * scaledDigitHeight + src.top;
				src1.right = digitWidth;
				src1.bottom = 10 * scaledDigitHeight;
				dst1.left = left;
				dst1.top = window_top;
				dst1.right = digitWidth + left;
				dst1.bottom = window_top - src.top;
				canvas.drawBitmap(drum, src1, dst1, paint);
				dst.top -= src.top;
				src.top = 0;
			}

			// The slice runs past the last cell: the part up to the strip's end fills the upper
			// window, and the overflow of adjust pixels comes from the strip's top, digit 0, at
			// the window's bottom.
			if( src.bottom > 10 * scaledDigitHeight ) {
				int adjust = src.bottom - 10 * scaledDigitHeight;
				src1.set(src);
				src1.bottom = src1.bottom - adjust;
				dst1.set(dst);
				dst1.bottom = dst1.bottom - adjust;
				canvas.drawBitmap(drum, src1, dst1, paint);
				src.top = 0;
				src.bottom = adjust;
				dst.top = dst.bottom - adjust;
			}

			canvas.drawBitmap(drum, src, dst, paint);
			x0 -= digitGap;
			// Each higher drum sits on its whole digit plus the carry from its right neighbour, so
			// it moves only while that neighbour passes 9; for 99.5 both lower drums sit at 9.5
			// and the hundreds drum at 0.5.
			int digit = drum_number % 10;
			offset =  digit * scaledDigitHeight;
			if( top > 0 ) {
				offset += top;
			}
			drum_number /= 10;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A zero width or height is skipped, because a bitmap cannot be created with a zero size.
		if( w * h == 0 ) return;
		src = new Rect();
		dst = new Rect();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// With no text size attribute, every size comes from the shorter side: 400 by 200 gives
		// text 50, spacing 12, cell 62, window 74, digit width 37 and gap 9.
		if( textSize < 0 ){
			textSize = Math.min(w, h) / 4;
			digitSpace = Math.min(w, h) / 16;
			digitHeight = textSize + digitSpace;
			windowHeight = textSize + digitSpace * 2;
			digitWidth = textSize * 3 / 4;
			digitGap = digitWidth / 4;
			paddingTop = digitSpace;
			paddingBottom = digitSpace;
			paddingLeft = digitGap;
			paddingRight = digitGap;
		}

		if( drum != null ){
			drum.recycle();
		}
		if( dot != null ){
			dot.recycle();
		}

		if( background != null ){
			background.setBounds(new Rect(0, 0, w, h));
		}

		drum = Bitmap.createBitmap(digitWidth, digitHeight * 10, Bitmap.Config.ARGB_8888);
		Canvas textCanvas = new Canvas(drum);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.MONOSPACE);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.TRANSPARENT);
		textCanvas.drawRect(0, 0, digitWidth, digitHeight * 10, textPaint);
		textPaint.setColor(Color.WHITE);
		Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
		textPaint.getFontMetrics(fontMetrics);
		// Baseline offset that centres each glyph in its cell; ascent is negative, so subtracting
		// ascent plus descent and halving places the text midway.
		float ofs = (digitHeight - (fontMetrics.ascent + fontMetrics.descent)) / 2;
		for( int i = 0; i < 10; i++ ){
			String digit = Integer.toString(i);
			textCanvas.drawText(digit, digitWidth / 2, digitHeight * i + ofs, textPaint);
		}

		dot = Bitmap.createBitmap(digitGap, windowHeight, Bitmap.Config.ARGB_8888);
		textCanvas = new Canvas(dot);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		float radius = digitGap * 0.5f;
		// A circle of diameter digitGap whose bottom sits at (digitHeight + windowHeight) / 2, the
		// lower edge of the digit cell as a slice shows it.
		textCanvas.drawCircle(digitGap * 0.5f, (digitHeight + windowHeight) * 0.5f - radius, radius, textPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);

		// Natural size: all digits, the gaps between them, and the padding.
		int max_width = paddingLeft + paddingRight + digitGap * (numDigits - 1)
				+ digitWidth * numDigits;
		int max_height = paddingTop + paddingBottom + windowHeight;
		int new_wSize = wSize, new_hSize = hSize;

		// EXACTLY keeps the given size, AT_MOST caps it at the natural size, and UNSPECIFIED takes
		// the natural size.
		switch (wMode) {
		case MeasureSpec.AT_MOST:
			if (wSize > max_width) {
				new_wSize = max_width;
			}
			break;

		case MeasureSpec.UNSPECIFIED:
			new_wSize = max_width;
			break;
		}

		switch (hMode) {
		case MeasureSpec.AT_MOST:
			if (hSize > max_height) {
				new_hSize = max_height;
			}
			break;

		case MeasureSpec.UNSPECIFIED:
			new_hSize = max_height;
			break;
		}

		this.setMeasuredDimension(new_wSize, new_hSize);
	}

	/**
	 * postInvalidate queues a redraw and may be called from a thread other than the UI thread.
	 */
	void setValue(float value) {
		this.value = value;
		postInvalidate();
	}

	/**
	 * Sets scale to 10 to the power of point, so 2 gives 100 and zero or a negative count gives 1;
	 * no redraw is requested here.
	 */
	void setPoint(int point) {
		this.point = point;
		scale = 1.0f;
		for (; point > 0; point--) {
			scale *= 10.0f;
		}
	}
}
