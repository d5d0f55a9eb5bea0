/*
 * Draws a three-hand altimeter dial as a custom View and turns finger drags on it into knob-turn
 * events. onSizeChanged renders the plate, the three hands, the screw head and a striped warning
 * pattern into bitmaps. They are laid out in a 320-unit design square scaled to the view's shorter
 * side. onDraw then stacks them, rotating each hand by the altitude times the unit factor. onDraw
 * needs those bitmaps and the shared paint, so it can only run after onSizeChanged has seen a
 * non-zero size. setUnit re-renders everything because the unit name is painted into the plate.
 */
package com.tallevo.altimeter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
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

public class ClassicIndicator extends View implements AltitudeIndicator {
    private OnKnobTurnListener mOnKnobTurnListener;
    /**
     * NaN while no drag is under way; ACTION_DOWN stores the start angle in radians and ACTION_UP
     * clears it, so moves without a preceding down inside the dial report nothing.
     */
    private float mLastTouchAngle = Float.NaN;

    /**
     * Stays null in the layout editor, where onMeasure then keeps whatever sizes it is offered.
     */
    DisplayMetrics metrics = null;
    Bitmap dialPlate = null;
    Bitmap screwHead = null;
    Bitmap crossHatch = null;
    /**
     * Hand bitmaps are side/4 wide and side tall, with the hand's pivot at the bitmap center so
     * onDraw can rotate them about the view center.
     */
    Bitmap hundred;
    Bitmap thousand;
    Bitmap tenthousand;
    Paint paint;
    float altitude = 0f;
    float[] filterArray;
    int filterSize = 1;
    int filterIndex = 0;
    float filterSizeR = 1f;
    boolean inReset = true;
    /**
     * Multiplier applied to the raw altitude before anything is drawn; the hands and the warning
     * threshold work in the multiplied units.
     */
    float altUnit = 1f;
    /**
     * Compared against the multiplied altitude; shading starts 1000 units below it and is solid
     * from 1000 units above it.
     */
    float warningAltitude = 10000f;
    String unitName = "ft";
    /**
     * Shorter view side in pixels; the drawing code is written for a 320-pixel square, and scale =
     * side / 320 maps it to this size.
     */
    int side = 320;
    float scale = 1f;
    int shadowColor = Color.rgb(17,17,17);
    int plateColor = Color.rgb(34, 34, 34);
    int arrowColor = Color.rgb(51, 51, 51);
    int screwColor = Color.rgb(51,51, 51);
    int frameColor = Color.rgb(68,68,68);
    // rotations per radian of knob angle
    float rotations_in_angle = 0.15915494f;            // 1/2pi

    /**
     * Hand outlines in design units around a pivot at the origin, pointing toward negative y (up);
     * refilled in onSizeChanged.
     */
    Path tenThousand;
    Path darkThousand;
    Path lightThousand;
    Path darkHundred;
    Path lightHundred;

    public ClassicIndicator(Context context) {
        this(context, null);
    }

    public ClassicIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // Created once here, then reset and refilled on every size change.
        tenThousand = new Path();
        darkThousand = new Path();
        lightThousand = new Path();
        darkHundred = new Path();
        lightHundred = new Path();
    }

    /**
     * Sizes each axis independently, so the view need not be square: EXACTLY keeps the offer,
     * UNSPECIFIED takes the screen's shorter side, and AT_MOST does the same only when the offer
     * is wider than the screen. On a 720×1280 screen, an AT_MOST 1080 becomes 720 and an AT_MOST
     * 600 stays 600.
     */
    @Override
    protected void onMeasure(int w, int h) {
        int wMode = MeasureSpec.getMode(w);
        int wSize = MeasureSpec.getSize(w);
        int hMode = MeasureSpec.getMode(h);
        int hSize = MeasureSpec.getSize(h);

        // AT_MOST shrinks only when the offered size exceeds the screen width.
        switch (wMode) {
            case MeasureSpec.UNSPECIFIED:
                if (metrics != null) {
                    wSize = Math.min(metrics.widthPixels, metrics.heightPixels);
                }
                break;
            case MeasureSpec.AT_MOST:
                if (metrics != null) {
                    if (wSize > metrics.widthPixels)
                        wSize = Math.min(metrics.widthPixels, metrics.heightPixels);
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
        }

        switch (hMode) {
            case MeasureSpec.UNSPECIFIED:
                if (metrics != null) {
                    hSize = Math.min(metrics.widthPixels, metrics.heightPixels);
                }
                break;
            case MeasureSpec.AT_MOST:
                if (metrics != null) {
                    // The height offer is also checked against the screen width, so a 1000-pixel
                    // AT_MOST height on that 720-wide screen becomes 720.
                    if (hSize > metrics.widthPixels)
                        hSize = Math.min(metrics.widthPixels, metrics.heightPixels);
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
        }

        setMeasuredDimension(wSize, hSize);
    }

    /**
     * Layers back to front: the warning background (cross-hatch and/or shade), then the plate,
     * whose transparent window shows that background, then the ten-thousand, thousand and hundred
     * hands and the screw head.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float alt;
        float cx = getWidth() * 0.5f;
        float cy = getHeight() * 0.5f;

        // In the layout editor the bitmaps are rebuilt on each draw and the dial shows zero.
        if (isInEditMode()) {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            altitude = 0f;
        }

        // A NaN altitude stays NaN, so every comparison below is false: the plain cross-hatch and
        // the plate are drawn, but no hands or screw.
        if (Float.isNaN(altitude))
            alt = Float.NaN;
        else
            alt = altitude * altUnit;

        // Above warning + 1000, a dark rectangle over the lower middle of the view replaces the
        // cross-hatch.
        if (alt > warningAltitude + 1000) {
            // warning area fully dark
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(shadowColor);
            canvas.drawRect(cx * 0.5f, cy, cx * 1.5f, cy * 1.5f, paint);
        } else {
            // always draw background
            canvas.drawBitmap(crossHatch, cx - crossHatch.getWidth() * 0.5f, cy, paint);
            // Within 1000 units of the warning level, a dark half-plane (the view's right half)
            // rotates about the center at 0.036° per unit, from -36° at warning - 1000 to +36° at
            // warning + 1000. The plate's window spans 60°–120° clockwise from the right. At -36°
            // the shade ends at 54° and leaves the window clear, at the warning level it covers
            // the 60°–90° half, and at +36° it reaches 126° and covers it all.
            if (alt > warningAltitude - 1000) {
                // rotate dark shade over the cross-hatch
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.rotate((alt - warningAltitude)*360*0.0001f, cx, cy);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shadowColor);
                canvas.drawRect(cx, 0, cx * 2f, cy * 2f, paint);
                canvas.restore();
            }
        }

        // draw plate as overlay
        canvas.drawBitmap(dialPlate, 0, 0, paint);

        // The plate drawn just above is opaque except for the window cut out in onSizeChanged; for
        // NaN no hands or screw follow.
        if (!Float.isNaN(alt)) {
            // Hand bitmaps are already rendered at the view's scale; bitmap filtering smooths them
            // as they are rotated.
            canvas.save();
            if (scale != 1f)
                canvas.scale(scale, scale, cx, cy);
            paint.setFilterBitmap(true);
            canvas.restore();

            // Each hand turns 360° over its span: 100000 units here, 10000 for the thousand hand,
            // 1000 for the hundred hand. At 12500 this one sits at 45° (1.25 on the 0–9 dial), the
            // thousand hand at 450° ≡ 90° (2.5) and the hundred hand at 4500° ≡ 180° (5).
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate((360f * alt * 1e-5f), cx, cy);
            // Centering the bitmap on the view center puts the hand's pivot there, since the pivot
            // sits at the bitmap's center.
            canvas.drawBitmap(tenthousand, cx - tenthousand.getWidth() * 0.5f, cy - tenthousand.getHeight() * 0.5f, paint);
            canvas.restore();

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate((360f * alt * 0.0001f), cx, cy);
            canvas.drawBitmap(thousand, cx - thousand.getWidth() * 0.5f, cy - thousand.getHeight() * 0.5f, paint);
            canvas.restore();

            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate((360f * alt * 0.001f), cx, cy);
            canvas.drawBitmap(hundred, cx - hundred.getWidth() * 0.5f, cy - hundred.getHeight() * 0.5f, paint);
            canvas.restore();

            // The screw circle sits at the center of its bitmap, over the hand pivots.
            canvas.drawBitmap(screwHead, cx - screwHead.getWidth() * 0.5f, cy - screwHead.getHeight() * 0.5f, paint);
        }
    }

    /**
     * Rebuilds every bitmap and hand path for the new size. All geometry below is in 320-unit
     * design coordinates multiplied by scale, except the cross-hatch, which is drawn in pixels.
     * setUnit and onDraw also call this directly with the current size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int i;
        Matrix matrix = new Matrix();
        Path frontPath = new Path();
        int cx = w / 2;
        int cy = h / 2;

        // A zero width or height returns before any bitmap is replaced, since Bitmap.createBitmap
        // rejects zero dimensions.
        if (w * h == 0)
            return;

        if (h > w)
            side = w;
        else
            side = h;

        // Example: a 480×800 view gives side 480 and scale 1.5, so the 154-unit frame radius
        // becomes 231 pixels.
        if (side == 320)
            scale = 1f;
        else
            scale = side/320f;

        // Each old bitmap is recycled before its replacement is created, releasing its pixel
        // memory at once instead of at garbage collection.
        if (dialPlate != null) {
            dialPlate.recycle();
            dialPlate = null;
        }

        // The plate covers the whole view, not just the side × side square.
        dialPlate = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        if (hundred != null) {
            hundred.recycle();
            hundred = null;
        }
        // 80×320 in design units: the pivot, translated to (40, 160) below, lands at the bitmap
        // center.
        hundred = Bitmap.createBitmap(side / 4, side, Bitmap.Config.ARGB_8888);

        if (thousand != null) {
            thousand.recycle();
            thousand = null;
        }
        thousand = Bitmap.createBitmap(side / 4, side, Bitmap.Config.ARGB_8888);

        if (tenthousand != null) {
            tenthousand.recycle();
            tenthousand = null;
        }
        tenthousand = Bitmap.createBitmap(side / 4, side, Bitmap.Config.ARGB_8888);

        if (screwHead != null) {
            screwHead.recycle();
            screwHead = null;
        }

        // 80×80 design units, with a radius-10 screw at (40, 40), the bitmap center.
        screwHead = Bitmap.createBitmap(side / 4, side / 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas (screwHead);
        // The paint field is replaced several times below; onDraw uses the last one, created for
        // the ten-thousand hand.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (scale != 1f)
            matrix.setScale(scale, scale);

        canvas.setMatrix(matrix);

        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(screwColor);
        canvas.drawCircle(40, 40, 10, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(plateColor);
        canvas.drawCircle(40, 40, 10, paint);

        if (crossHatch != null)
            crossHatch.recycle();
        // Square of half the shorter side. onDraw places it at cx ± side/4, extending side/2 down
        // from cy, which covers the window whose outer radius of 80 scales to side/4.
        crossHatch = Bitmap.createBitmap(side / 2, side / 2, Bitmap.Config.ARGB_8888);
        canvas = new Canvas (crossHatch);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(shadowColor);
        // cx and cy are at least side/2, so this fills the whole bitmap dark before the stripes go
        // on.
        canvas.drawRect(0, 0, cx, cy, paint);

        // Twenty light bands, each one step (side/40) wide and parallel to the top-left to
        // bottom-right diagonal: ten run from the top edge to the right edge, ten from the left
        // edge to the bottom edge. With side 320 the step is 8, and band 0 runs from (0..8, 0) to
        // (160, 152..160).
        int n = 20;
        float tx = (float) (side / 2) / (n);
        float ty = (float) (side / 2) / (n);
        for (i = 0; i < n; i+=2) {
            frontPath.reset();
            frontPath.moveTo(i * tx, 0);
            frontPath.lineTo((i + 1) * tx, 0);
            frontPath.lineTo(side / 2, (n - i - 1) * ty);
            frontPath.lineTo(side / 2, (n - i) * ty);
            frontPath.close();
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.LTGRAY);
            paint.setAlpha(255);
            canvas.drawPath(frontPath, paint);
        }
        for (i = 1; i < n; i+=2) {
            frontPath.reset();
            frontPath.moveTo(0, i * ty);
            frontPath.lineTo(0, (i+1) * ty);
            frontPath.lineTo((n - i - 1) * tx, side / 2);
            frontPath.lineTo((n - i) * tx, side / 2);
            frontPath.close();
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.LTGRAY);
            paint.setAlpha(255);
            canvas.drawPath(frontPath, paint);
        }

        canvas = new Canvas (dialPlate);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);
        // Everything outside the 154-unit frame circle stays black.
        canvas.drawRect(0, 0, w, h, paint);


        // With scale 1 the matrix is still identity here; otherwise this centered scale replaces
        // the pivot-less one set for the screw head.
        if (scale != 1f) {
            matrix.setScale(scale, scale, cx, cy);
        }
        canvas.setMatrix(matrix);

        paint.setColor(frameColor);
        canvas.drawCircle(cx, cy, 154, paint);
        paint.setColor(plateColor);
        canvas.drawCircle(cx, cy, 152, paint);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1f);

        // text
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.LTGRAY);

        matrix.reset();
        // Rotating by -18° and then +18° about the center, before scaling, puts "100" left of the
        // top tick and the unit name right of it, both 108 units above the center.
        matrix.setRotate(-18, cx, cy);
        if (scale != 1)
            matrix.postScale(scale, scale, cx, cy);
        canvas.setMatrix(matrix);

        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(16f);
        canvas.drawText("100", cx, cy - 108, paint);

        matrix.reset();
        matrix.setRotate(18, cx, cy);
        if (scale != 1)
            matrix.postScale(scale, scale, cx, cy);
        canvas.setMatrix(matrix);

        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(16f);
        canvas.drawText(unitName, cx, cy - 108, paint);

        // numbers
        matrix.reset();
        if (scale != 1)
            matrix.setScale(scale, scale, cx, cy);
        canvas.setMatrix(matrix);

        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(32f);
        Paint.FontMetrics metrics = new Paint.FontMetrics();
        paint.getFontMetrics(metrics);
        // ascent is negative, so subtracting this mean shifts each baseline down and centers the
        // digit's glyphs on the computed point.
        float textMiddle = (metrics.ascent + metrics.descent) / 2f;

        paint.setColor(Color.WHITE);
        // Digits 0–9 sit at radius 104, 36° apart clockwise from the top: sin gives x and -cos
        // gives y because screen y grows downward, so 5 lands straight below the center.
        for (i = 0; i < 10; i++) {
            tx = cx + 104 * (float) Math.sin(i * 2 * (float) Math.PI * 0.1f);
            ty = cy - 104 * (float) Math.cos(i * 2 * (float) Math.PI * 0.1f);
            canvas.drawText(Integer.toString(i), tx, ty - textMiddle, paint);
        }

        // marks
        for (i = 0; i < 100; i+=2) {
            // Even i from 0 to 98 gives 50 ticks 7.2° apart; the 10 where i is a multiple of 10
            // line up with the digits and are drawn longer and thicker.
            matrix.setRotate(i * 3.6f, cx, cy);
            if (scale != 1)
                matrix.postScale(scale, scale, cx, cy);
            canvas.setMatrix(matrix);
            if (i % 10 == 0) {
                paint.setStrokeWidth(3f);
                canvas.drawLine(cx, cy-140, cx, cy-120, paint);
            } else {
                paint.setStrokeWidth(2f);
                canvas.drawLine(cx, cy-140, cx, cy-128, paint);
            }
        }

        // transparent cut-out showing the cross-hatch
        matrix.reset();
        if (scale != 1)
          matrix.setScale(scale, scale, cx, cy);
        canvas.setMatrix(matrix);

        // The window is a ring sector between radii 40 and 80, from 60° to 120° clockwise from the
        // right, so it lies below the center. The path starts at the inner 90° point, follows the
        // inner arc to 120°, the outer arc back to 60°, then the inner arc to 90°.
        frontPath.reset();
        int r_in = 40;
        int r_out = 80;
        frontPath.moveTo(cx, cy + r_in);
        frontPath.arcTo(new RectF(cx - r_in, cy - r_in, cx + r_in, cy + r_in), 90f, 30f);
        frontPath.arcTo(new RectF(cx - r_out, cy - r_out, cx + r_out, cy + r_out), 120f, -60f);
        frontPath.arcTo(new RectF(cx - r_in, cy - r_in, cx + r_in, cy + r_in), 60f, 30f);
        frontPath.close();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        canvas.drawPath(frontPath, paint);
        // After the outline, filling with SRC_OUT and a fully transparent source turns the
        // destination pixels inside the path transparent, so onDraw's background shows through.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x00000000);
        canvas.drawPath(frontPath, paint);
        paint.setXfermode(null);

        // From here cx and cy are 0: hand paths are built around a pivot at the origin, and each
        // hand canvas translates that origin to its bitmap center.
        cx = 0;
        cy = 0;
        tenThousand.reset();
        // Ten-thousand hand: a thin shaft from the pivot up to -125, ending in a 24-unit-wide
        // triangle at -140, the radius where the ticks begin.
        tenThousand.moveTo(cx, cy);
        tenThousand.lineTo(cx - 2.5f, cy);
        tenThousand.lineTo(cx - 2.5f, -48);
        tenThousand.lineTo(cx - 1.5f, -52);
        tenThousand.lineTo(cx - 1.5f, -125);
        tenThousand.lineTo(-12, -140);
        tenThousand.lineTo(12, -140);
        tenThousand.lineTo(cx + 1.5f, -125);
        tenThousand.lineTo(cx + 1.5f, -52);
        tenThousand.lineTo(cx + 2.5f, -48);
        tenThousand.lineTo(cx + 2.5f, cy);
        tenThousand.lineTo(cx, cy);
        tenThousand.close();

        darkThousand.reset();
        // Thousand hand base: a 10×40 hub rectangle plus a 60° wedge of radius 35 pointing down
        // (60°–120°) on the far side of the pivot.
        darkThousand.addRect(-5, -20, 5, 20, Path.Direction.CW);
        darkThousand.moveTo(cx, cy);
        darkThousand.addArc(new RectF(-35, -35, 35, 35), 60f, 60f);
        darkThousand.lineTo(cx, cy);
        darkThousand.close();

        lightThousand.reset();
        // Light kite-shaped tip running from -20 to -80 above the pivot.
        lightThousand.moveTo(cx, -80);
        lightThousand.lineTo(-10, -50);
        lightThousand.lineTo(-5, -20);
        lightThousand.lineTo(5, -20);
        lightThousand.lineTo(10, -50);
        lightThousand.lineTo(cx, -80);
        lightThousand.close();

        darkHundred.reset();
        // Hundred hand tail: a bar from -25 down to 30, with a radius-8 disk centered 35 below the
        // pivot.
        darkHundred.moveTo(cx, 30);
        darkHundred.lineTo(-4, 30);
        darkHundred.lineTo(-4, -25);
        darkHundred.lineTo(4, -25);
        darkHundred.lineTo(4, 30);
        darkHundred.lineTo(cx, 30);
        darkHundred.close();
        darkHundred.addCircle(cx, 35, 8, Path.Direction.CW);

        lightHundred.reset();
        // Hundred hand pointer from -25 up to a tip at -132.
        lightHundred.moveTo(cx, -132);
        lightHundred.lineTo(-4, -116);
        lightHundred.lineTo(-4, -25);
        lightHundred.lineTo(4, -25);
        lightHundred.lineTo(4, -116);
        lightHundred.lineTo(cx, -132);
        lightHundred.close();

        canvas = new Canvas(hundred);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        if (scale != 1f)
            canvas.scale(scale, scale);
        // Because the scale is applied first, this (40, 160) design offset becomes (side/8,
        // side/2) pixels, the center of the side/4 × side bitmap.
        canvas.translate(40f, 160f);

        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(shadowColor);
        // Dark part is outlined, then filled, and the light part is painted afterwards, so it lies
        // on top.
        canvas.drawPath(darkHundred, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(arrowColor);
        canvas.drawPath(darkHundred, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(lightHundred, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawPath(lightHundred, paint);
        canvas.restore();

        canvas = new Canvas(thousand);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        if (scale != 1f)
            canvas.scale(scale, scale);
        canvas.translate(40f, 160f);

        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(shadowColor);
        canvas.drawPath(darkThousand, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(arrowColor);
        canvas.drawPath(darkThousand, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(lightThousand, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(lightThousand, paint);
        canvas.restore();

        canvas = new Canvas(tenthousand);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        if (scale != 1f)
            canvas.scale(scale, scale);
        canvas.translate(40f, 160f);

        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(tenThousand, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(shadowColor);
        canvas.drawPath(tenThousand, paint);
        canvas.restore();
    }

    /**
     * Turns a drag around the dial center into knob-turn reports in rotations, positive when
     * clockwise on screen. Events outside the circle of radius min(width, height)/2 are not
     * consumed; when that happens to an ACTION_DOWN, Android sends no more of that gesture here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float center_x = getWidth() * 0.5f;
        final float center_y = getHeight() * 0.5f;
        final float y = ev.getY() - center_y;
        final float x = ev.getX() - center_x;
        final float maxr = Math.min(center_x, center_y);
        if (x * x + y * y > maxr * maxr)
            return false;
        // Radians in (-π, π], measured clockwise from the right because view y grows downward; ±π
        // is at the left.
        float angle = (float)Math.atan2(y, x);
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mLastTouchAngle = angle;
            break;
        case MotionEvent.ACTION_MOVE:
            // atan2 is NaN only for NaN coordinates; reporting then stops until the next
            // ACTION_DOWN.
            if (Float.isNaN(angle))
                mLastTouchAngle = Float.NaN;
            else if (!Float.isNaN(mLastTouchAngle)) {
                float delta = angle - mLastTouchAngle;
                // Unwraps a jump across ±π: moving from 3.1 to -3.1 gives -6.2, corrected to about
                // 0.083 rad, so a small clockwise step is not read as almost a full turn back.
                if (delta > Math.PI)
                    delta -= 2d * Math.PI;
                if (delta < -Math.PI)
                    delta += 2d * Math.PI;
                // Converts radians to rotations, so 0.083 rad becomes about 0.0132 of a turn; the
                // listener also gets the current angle in radians.
                delta *= rotations_in_angle;
                if (mOnKnobTurnListener != null)
                    mOnKnobTurnListener.onKnobTurn(this, delta, angle);
                // Updated only after a report, so after moves outside the dial that were ignored,
                // the delta is measured from the last position inside it.
                mLastTouchAngle = angle;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Ends the drag and schedules a redraw.
            mLastTouchAngle = Float.NaN;
            postInvalidate();
            break;
        }
        return true;
    }

    /**
     * postInvalidate lets this be called off the UI thread; the redraw multiplies the value by the
     * unit factor.
     */
    public void setAltitude(float alt) {
        altitude = alt;
        postInvalidate();
    }

    /**
     * The unit name is painted into the plate bitmap, so everything is rebuilt at the current
     * size; before the view has a size that rebuild returns at once, and the name appears on the
     * first real size change.
     */
    public void setUnit(float unit, String name) {
        altUnit = unit;
        unitName = name;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        postInvalidate();
    }

    /**
     * Takes a value in the multiplied units and does not redraw; it shows on the next draw.
     */
    public void setWarning(float altitude) {
        warningAltitude = altitude;
    }

    /**
     * A null listener turns reporting off; drags inside the dial are still consumed.
     */
    public void setKnobTurnListener(OnKnobTurnListener listener) {
        mOnKnobTurnListener = listener;
    }
}
