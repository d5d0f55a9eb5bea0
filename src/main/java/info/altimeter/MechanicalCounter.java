/*
 * Draws an odometer-style counter whose digits roll like drums. onSizeChanged renders the digits 9
 * to 0 into one drum strip and hands it to a DrumProjection, which builds a native projection that
 * bends the strip as if wrapped round a cylinder. setValue queues a message on a background thread
 * that every counter shares. There, project() works out each digit's roll with carries, writes the
 * projected columns into one bitmap and posts an invalidate, and onDraw copies the columns to the
 * screen right to left. project() and onSizeChanged are synchronized on the view, so the bitmaps
 * are never replaced mid-projection.
 */
package info.altimeter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class MechanicalCounter extends View implements Checkable {

	/**
	 * drum is a strip of ten digitHeight cells showing 9 down to 0. projections holds one
	 * projected column per digit, with the lowest digit leftmost.
	 */
	Bitmap drum, dot, projections;
	Paint paint;

	Drawable background;
	int colorBackground = 0;
	boolean isChecked = false;

	/**
	 * Holds the drum offset last projected into each column of projections. Integer.MIN_VALUE
	 * forces a fresh projection.
	 */
	int[] projectionValue = new int[4];
	DrumProjection projector;
	Handler projectHandler;
	static HandlerThread handlerThread;

	// dimensions
	int numDigits = 4;
	int textSize = 0;
	/**
	 * Each *Set flag marks a value given as an XML attribute, which onSizeChanged keeps instead of
	 * deriving it from the view size.
	 */
	boolean textSizeSet = false;
	int digitSpace = 0;
	boolean digitSpaceSet = false;
	int drumGap = 0;
	boolean drumGapSet = false;
	/**
	 * digitHeight is one drum cell, text plus one digitSpace. windowHeight is the visible height
	 * of every digit but the lowest, text plus two digitSpace.
	 */
	int digitWidth = 0, digitHeight;
	int windowHeight;
	int paddingTop = 0;
	int paddingBottom = 0;
	int paddingLeft = 0;
	int paddingRight = 0;
	boolean paddingTopSet = false;
	boolean paddingBottomSet = false;
	boolean paddingLeftSet = false;
	boolean paddingRightSet = false;

	int point = 0;

	/**
	 * value is the raw number and scaledValue = value·fK is what the drums show, so with point 2
	 * the value 12.34 rolls to 1234.
	 */
	float value, scaledValue;
	float fK = 1;

	Rect src = new Rect(), dst = new Rect();

	/**
	 * Runs project() on the shared thread, then postInvalidate schedules onDraw on the UI thread.
	 */
	class ProjectHandler extends Handler {

		public ProjectHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			project();
			postInvalidate();
		}
	}

	public MechanicalCounter(Context context) {
		this(context, null, 0);
	}

	public MechanicalCounter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MechanicalCounter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Gives the layout editor a sample background and a counter caught mid-roll.
		if (isInEditMode()) {
			colorBackground = Color.DKGRAY;
			value = 2999.5f;
			point = 2;
		}

		// Each attribute overwrites what earlier ones set: padding sets all four sides,
		// paddingVertical and paddingHorizontal set two, and verticalGap and lineSpacingExtra both
		// set digitSpace.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MechanicalCounter);
		int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.MechanicalCounter_android_textSize) {
				textSize = a.getDimensionPixelSize(attr, -1);
				textSizeSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_padding) {
				paddingTop = a.getDimensionPixelSize(attr, 0);
				paddingBottom = a.getDimensionPixelSize(attr, 0);
				paddingLeft = a.getDimensionPixelSize(attr, 0);
				paddingRight = a.getDimensionPixelSize(attr, 0);
				paddingTopSet = true;
				paddingBottomSet = true;
				paddingLeftSet = true;
				paddingRightSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_paddingVertical) {
				paddingTop = a.getDimensionPixelSize(attr, -1);
				paddingBottom = a.getDimensionPixelSize(attr, -1);
				paddingTopSet = true;
				paddingBottomSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_paddingHorizontal) {
				paddingLeft = a.getDimensionPixelSize(attr, -1);
				paddingRight = a.getDimensionPixelSize(attr, -1);
				paddingLeftSet = true;
				paddingRightSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_paddingTop) {
				paddingTop = a.getDimensionPixelSize(attr, -1);
				paddingTopSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_paddingBottom) {
				paddingBottom = a.getDimensionPixelSize(attr, -1);
				paddingBottomSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_paddingLeft) {
				paddingLeft = a.getDimensionPixelSize(attr, -1);
				paddingLeftSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_paddingRight) {
				paddingRight = a.getDimensionPixelSize(attr, -1);
				paddingRightSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_horizontalGap) {
				drumGap = a.getDimensionPixelSize(attr, -1);
				drumGapSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_verticalGap) {
				digitSpace = a.getDimensionPixelSize(attr, -1);
				digitSpaceSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_lineSpacingExtra) {
				digitSpace = a.getDimensionPixelSize(attr, -1);
				digitSpaceSet = true;
			}
			if (attr == R.styleable.MechanicalCounter_android_background) {
				background = a.getDrawable(attr);
			}
			if (attr == R.styleable.MechanicalCounter_android_colorBackground) {
				colorBackground = a.getColor(attr, 0);
			}
		}
		a.recycle();
		// onMeasure needs these heights before the first onSizeChanged. Without both attributes
		// they stay 0 until then.
		if (textSizeSet && digitSpaceSet) {
			digitHeight = textSize + digitSpace;
			windowHeight = textSize + 2 * digitSpace;
		}

		projectHandler = new ProjectHandler(getHandlerThread().getLooper());
	}

	// for Checkable interface:
	
	@Override
	public void setChecked(boolean checked) {
		isChecked = checked;
		setActivated(checked);
		refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
		// Same effect as setChecked(!isChecked): the activated state follows, and the drawable
		// state is rebuilt.
		setActivated(isChecked = !isChecked);
		refreshDrawableState();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// the projector only exists once the view has been sized
		if (projector != null) {
			projector.deleteProjection();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null) {
			background.setState(getDrawableState());
			background.draw(canvas);
		}
		paint.setStrokeWidth(1);		
		// Margin that centres the digits and the gaps between them. For example, width 240,
		// digitWidth 15 and drumGap 10 give (240 − 90)/2 = 75.
		int gapLeft = (getWidth() - (digitWidth * numDigits + (numDigits - 1) * this.drumGap)) / 2;
		if (point > 0) { // draw decimal point
			src.left = 0;
			src.top = 0;
			src.right = drumGap;
			src.bottom = dot.getHeight();
			// Dot fills the gap before the last point digits; with 4 digits and point 1, three
			// digits precede it.
			dst.left = gapLeft + digitWidth * (numDigits - point) + drumGap * (numDigits - point - 1);
			dst.top = src.top;
			dst.right = gapLeft + (digitWidth + drumGap) * (numDigits - point);
			dst.bottom = src.bottom;
			canvas.drawBitmap(dot, src, dst, paint);
		}
		// Drawing starts at the right margin with d = 0, the lowest digit.
		int digitRight = getWidth() - gapLeft;
		for (int d = 0; d < numDigits; d++) { // draw each digit
			int digitLeft = digitRight - digitWidth;
			int digitVisibleHeight = windowHeight;
			// The lowest digit shows as much of its column as the padding allows, clamped at 0.
			// The higher digits show only windowHeight.
			if (d == 0) {
				digitVisibleHeight = getHeight() - paddingBottom - paddingTop;
				if (digitVisibleHeight < 0) {
					digitVisibleHeight = 0;
				}
			}
			src.left = digitWidth * d;
			// Takes the middle of the column, where the projection centres the shown value.
			src.top = projections.getHeight() / 2 - digitVisibleHeight / 2;
			src.right = src.left + digitWidth;
			src.bottom = src.top + digitVisibleHeight;

			int digitTop = (getHeight() - digitVisibleHeight) / 2;
			dst.left = digitLeft;
			dst.top = digitTop;
			dst.right = digitLeft + digitWidth;
			dst.bottom = digitTop + digitVisibleHeight;

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			// The frame is translucent black, alpha 102 of 255. The setColor(WHITE) below resets
			// alpha to opaque for the bitmap.
			paint.setAlpha(102);
			paint.setStrokeWidth(3);
			canvas.drawRect(dst, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawBitmap(projections, src, dst, paint);
			digitRight = digitLeft - drumGap;
		}
	}

	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A zero side keeps the previous bitmaps. Before the first real size, drum stays null, so
		// project() returns early.
		if (w * h == 0) {
			return;
		}

		// w/6 only feeds the default drumGap below, and digitWidth is reset from textSize
		// afterwards. For 240×80 with no attributes: drumGap 10, textSize 20, digitSpace 5,
		// digitHeight 25, windowHeight 30, digitWidth 15.
		digitWidth = w / 6;
		src = new Rect();
		dst = new Rect();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int minWidthHeight = Math.min(w, h);
		if (!textSizeSet) {
			textSize = minWidthHeight / 4;
		}
		if (!digitSpaceSet) {
			digitSpace = textSize / 4;
		}
		if (!drumGapSet) {
			drumGap = digitWidth / 4;
		}
		digitHeight = textSize + digitSpace;
		windowHeight = textSize + 2 * digitSpace;
		digitWidth = textSize * 3 / 4;

		if (!paddingTopSet) {
			paddingTop = digitSpace;
		}
		if (!paddingBottomSet) {
			paddingBottom = digitSpace;
		}
		if (!paddingLeftSet) {
			paddingLeft = drumGap;
		}
		if (!paddingRightSet) {
			paddingRight = drumGap;
		}

		if (drum != null) {
			drum.recycle();
		}
		if (dot != null) {
			dot.recycle();
		}
		if (background != null) {
			background.setBounds(new Rect(0, 0, w, h));
		}

		// Releases the old native projection before a new one replaces it.
		if (projector != null) {
			projector.deleteProjection();
		}
		projector = new DrumProjection();

		// The strip is filled with colorBackground and drawn with 9 in the top cell down to 0. A
		// larger offset therefore moves the view up toward larger digits.
		drum = Bitmap.createBitmap(digitWidth, digitHeight * 10, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(drum);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorBackground);
		c.drawRect(0, 0, drum.getWidth(), drum.getHeight(), paint);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.WHITE);
		Paint.FontMetrics fm = new Paint.FontMetrics();
		paint.getFontMetrics(fm);
		for (int i = 0; i < 10; i++) {
			String s = Integer.toString(9 - i);
			// This baseline puts the middle of the glyph's ascent–descent box at the cell middle;
			// ascent is negative.
			c.drawText(s, digitWidth / 2, i * digitHeight + (digitHeight - (fm.ascent + fm.descent)) / 2f, paint);
		}

		// The dot is a column as wide as the gap and as tall as the view. It holds a circle of
		// radius drumGap/2 − 0.5 below the vertical centre, which onDraw copies into the gap.
		if (drumGap > 0) {
			dot = Bitmap.createBitmap(drumGap, h, Bitmap.Config.ARGB_8888);
			c = new Canvas(dot);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			float r = (drumGap) * 0.5f - 0.5f;
			c.drawCircle((drumGap + 1) * 0.5f, (h + digitHeight) / 2 + 2 * r, r, paint);
		}

		// This local shadows the field: the projection is three drum cells tall, showing the
		// rolling digit with its neighbours.
		int windowHeight = 3 * digitHeight;
		projector.setDrumBitmap(drum, windowHeight, true);
		if (projections != null) {
			projections.recycle();
			projections = null;
		}
		projections = Bitmap.createBitmap(4 * digitWidth, windowHeight, Bitmap.Config.ARGB_8888);
		// Invalidates every cached column, since the old projections came from the old drum.
		for (int i = 0; i < 4; i++) {
			projectionValue[i] = Integer.MIN_VALUE;
		}
		// At most one message is pending, and it reprojects with whatever value is current when it
		// runs.
		if (!projectHandler.hasMessages(0)) {
			projectHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int hmode = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int vpadding = paddingLeft + paddingRight;
		int hpadding = paddingTop + paddingBottom;

		// Width covers the digits, gaps and left/right padding, which vpadding holds; height
		// covers windowHeight plus hpadding. UNSPECIFIED takes these sizes, AT_MOST caps at them
		// and EXACTLY keeps the given size.
		int vPreferred = drumGap * (numDigits - 1) + digitWidth * numDigits + vpadding;
		int hPreferred = windowHeight + hpadding;

		if (wmode == MeasureSpec.UNSPECIFIED) {
			w = vPreferred;
		} else if (wmode == MeasureSpec.AT_MOST && w > vPreferred) {
			w = vPreferred;
		}

		if (hmode == MeasureSpec.UNSPECIFIED) {
			h = hPreferred;
		} else if (hmode == MeasureSpec.AT_MOST && h > hPreferred) {
			h = hPreferred;
		}

		setMeasuredDimension(w, h);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Add the Checked state to the view's drawable state
		final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
		// Reserves one extra slot for state_checked, which is merged in only while checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	/**
	 * Turns value into a pixel offset along the drum for each digit and redraws only the columns
	 * whose offset changed.
	 */
	private synchronized void project() {
		if (drum == null) {
			return;
		}
		// The lowest digit's offset spans the whole scaled value, one digitHeight per unit.
		// Example with digitHeight 25 and value 2999.5: 74988 pixels, so higherDigits is 299 and
		// the offset is 74988 mod 250 = 238.
		int currentProjection = Math.round((scaledValue = value * fK) * digitHeight);
		int drumLength = digitHeight * 10;
		int higherDigits = currentProjection / drumLength;
		currentProjection %= drumLength;

		for (int d = 0; d < numDigits; d++) {
			// determine overhang beyond the last digit, carried into the next digit
			int h = 0;
			// Past the 9 cell the digit is rolling to 0, and the next digit rolls by the same
			// overhang, like an odometer carry. An offset of 238 gives h = 13.
			if (currentProjection > digitHeight * 9) {
				h = currentProjection - digitHeight * 9;
			}

			// determine projection start
			int yneu = digitHeight * 9 + digitHeight / 2 - currentProjection;
			// Only a negative offset can push the row past the drum, and drawProjection wraps what
			// remains.
			if (yneu >= drum.getHeight()) {
				yneu -= drum.getHeight();
			}

			// perform projection, reusing an already projected digit where possible
			if (currentProjection != projectionValue[d]) {
				// A lower column already holding this offset is copied instead of projected again.
				// In the 2999.5 example, digits 1 and 2 copy digit 0.
				for (int d1 = 0; d1 < d; d1++) {
					if (currentProjection == projectionValue[d1]) {
						projector.carbonCopy(projections, d1, projections, d);
						projectionValue[d] = currentProjection;
					}
				}
			}
			if (currentProjection != projectionValue[d]) {
				projector.drawProjection(projections, yneu, digitWidth * d);
				projectionValue[d] = currentProjection;
			}

			// update context for next higher digit
			currentProjection = higherDigits % 10 * digitHeight;
			if (h > 0) {
				currentProjection += h;
			}
			higherDigits /= 10;
		}
	}

	public void setValue(float value) {
		this.value = value;
		// A pending message reads the latest value when it runs, so rapid calls coalesce.
		if (!projectHandler.hasMessages(0)) {
			projectHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Changes only the scale; the counter is reprojected on the next setValue or size change.
	 */
	public void setPoint(int point) {
		this.point = point;
		fK = 1;
		// fK becomes 10^point, so point 2 gives 100.
		for (int i = 0; i < point; i++) {
			fK *= 10;
		}
	}
	
	/**
	 * A sparse list of (destination line, source line, weight) entries passed to the native
	 * projection. Capacity N is fixed, so callers size it to the entry count.
	 */
	private static class ProjectionMatrix {
		int[] weights;
		int[] dstLineIndices;
		int[] srcLineIndices;
		int length;

		ProjectionMatrix(int N) {
			weights = new int[N];
			dstLineIndices = new int[N];
			srcLineIndices = new int[N];
			length = 0;
		}

		// weights are stored as fixed point values scaled by 0x01010100
		private void addNew(int dstLineIndex, int srcLineIndex, float weight) {
			// For example, weight 1 is stored as 16843008 and 0.5 as 8421504.
			weights[length] = Math.round(weight * 0x01010100);
			dstLineIndices[length] = dstLineIndex;
			srcLineIndices[length] = srcLineIndex;
			length++;
		}

		/**
		 * Overwrites the weight of an existing pair, otherwise appends; add accumulates onto it
		 * instead.
		 */
		void set(int dstLineIndex, int srcLineIndex, float weight) {
			for (int i = 0; i < length; i++)
				if (dstLineIndex == dstLineIndices[i] && srcLineIndex == srcLineIndices[i]) {
					weights[i] = Math.round(weight * 0x01010100);
					return;
				}
			addNew(dstLineIndex, srcLineIndex, weight);
		}

		void add(int dstLineIndex, int srcLineIndex, float weight) {
			for (int i = 0; i < length; i++)
				if (dstLineIndex == dstLineIndices[i] && srcLineIndex == srcLineIndices[i]) {
					weights[i] += Math.round(weight * 0x01010100);
					return;
				}
			addNew(dstLineIndex, srcLineIndex, weight);
		}

	}
	/**
	 * Holds a drum strip's pixels and the native projection built from them. setDrumBitmap sets up
	 * the buffers and id, and until it runs drawProjection does nothing.
	 */
	static class DrumProjection {
		Bitmap.Config drumConfig;
		int[] drumPixels, projA, projR, projG, projB;
		int drumStride, drumCircumference, projHeightMax = 0;
		int drumWidth;

		ProjectionMatrix projMatrix;
		int id = -1;

		public void drawProjection(Bitmap bitmap, int yneu) {
			drawProjection(bitmap, yneu, 0);
		}

		public void drawProjection(Bitmap bitmap, int yneu, int x) {
			if (drumCircumference == 0) {
				return;
			}
			// Wraps start rows into one turn of the drum, from below 0 as well.
			yneu = Math.floorMod(yneu, drumCircumference);
			Projection.project(id, projA, yneu);

			int height = projHeightMax;
			int soff = 0;
			int my = 0;
			// A taller bitmap gets the projection centred at margin my. A shorter one gets the
			// middle rows by skipping soff pixels. MechanicalCounter's bitmap is exactly
			// projHeightMax tall, so both are 0.
			if (bitmap.getHeight() > projHeightMax) {
				my = (bitmap.getHeight() - projHeightMax) / 2;
			} else {
				soff = ((projHeightMax - bitmap.getHeight()) / 2) * drumStride;
				my = 0;
				height = bitmap.getHeight();
			}
			bitmap.setPixels(projA, soff, drumStride, x, my, drumWidth, height);
		}

		public void setDrumBitmap(Bitmap bitmap, int windowHeight, boolean cosineWeights) {
			drumConfig = bitmap.getConfig();
			// Rounds the width up to a multiple of 8, so 15 becomes 16. Every pixel array uses
			// this as its row length.
			drumStride = (bitmap.getWidth() + 7) & ~7;
			drumWidth = bitmap.getWidth();
			drumCircumference = bitmap.getHeight();
			this.projHeightMax = windowHeight;
			projA = new int[drumStride * projHeightMax];
			if (drumConfig == Bitmap.Config.ARGB_8888) {
				projR = new int[drumStride * projHeightMax];
				projG = new int[drumStride * projHeightMax];
				projB = new int[drumStride * projHeightMax];
			} else {
				projR = projG = projB = null;
			}

			// get drum pixels
			drumPixels = new int[drumStride * drumCircumference];
			bitmap.getPixels(drumPixels, 0, drumStride, 0, 0, bitmap.getWidth(), drumCircumference);

			// prepare projection matrix
			int rows[] = new int[drumCircumference / 2];
			int columns[] = new int[drumCircumference / 2];
			float weights[] = new float[drumCircumference / 2];
			double r = 1;
			int count = 0, row = 1; // do not use row[-1] = 0
			// Stops after a sixth of the circumference, once cos f turns negative, or once half
			// the window is filled.
			while (row * 6 < drumCircumference) {
				double rs = 2 * row;
				double f = rs * Math.PI / bitmap.getHeight();
				double rerw = r + Math.cos(f);
				if (rerw < r) {
					break;
				}
				int irs = (int) Math.floor(r);
				while (irs < Math.floor(rerw)) {
					if (irs >= (this.projHeightMax - 1) / 2) {
						break;
					}
					double w = irs + 1 - r;
					// cosineWeights multiplies by cos f again, so rows turning away also dim.
					if (cosineWeights) {
						w *= Math.cos(f);
					}
					rows[count] = row;
					columns[count] = irs;
					weights[count] = (float) w;
					count++;
					irs += 1;
					r = irs;
				}
				double w = rerw - r;
				if (cosineWeights) {
					w *= Math.cos(f);
				}
				r = rerw;
				if (irs >= (this.projHeightMax - 1) / 2) {
					break;
				}
				rows[count] = row;
				columns[count] = irs;
				weights[count] = (float) w;
				count++;
				row++;
			}
			// Mirrors the half model: negative source rows map above the window's middle line, row
			// 0 maps to it with weight 1, and positive rows map below. Entries run in destination
			// order, 2·count + 1 in all.
			projMatrix = new ProjectionMatrix(2 * count + 1);
			for (int i = count; --i >= 0;) {
				projMatrix.set((this.projHeightMax - 1) / 2 - columns[i], -rows[i], weights[i]);
			}
			projMatrix.set((this.projHeightMax - 1) / 2, 0, 1);
			for (int i = 0; i < count; i++) {
				projMatrix.set((this.projHeightMax - 1) / 2 + columns[i], rows[i], weights[i]);
			}

			id = Projection.createProjection(drumPixels, drumStride, windowHeight, projMatrix.srcLineIndices, projMatrix.dstLineIndices, projMatrix.weights);
		}

		void deleteProjection() {
			Projection.deleteProjection(id);
		}

		/**
		 * Uses projA as scratch to move one digitWidth column, overwriting the last projection
		 * held there.
		 */
		void carbonCopy(Bitmap source, int from, Bitmap destination, int to) {
			source.getPixels(projA, 0, drumStride, from * drumWidth, 0, drumWidth, projHeightMax);
			destination.setPixels(projA, 0, drumStride, to * drumWidth, 0, drumWidth, projHeightMax);
		}
	}
	
	/**
	 * The first call starts the thread; every view shares it.
	 */
	static synchronized HandlerThread getHandlerThread() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("Counters", Process.THREAD_PRIORITY_FOREGROUND);
			handlerThread.start();
		}
		return handlerThread;
	}
}
