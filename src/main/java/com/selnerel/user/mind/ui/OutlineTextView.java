/*
 * Draws a text view's background and text itself when text mode is 1, and otherwise falls back to
 * the normal TextView drawing. Each setter stores a value and invalidates; onDraw then picks
 * normal or active values by the pressed or selected state, resolves each colour by its method,
 * and draws the layout twice, as a stroke for the outline and as a fill on top. Method 3 colours
 * come from a random palette that ready builds and dynamicColor blends over time, asking for a new
 * frame on each call so the colour keeps moving while shown.
 */
package com.selnerel.user.mind.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.selnerel.user.mind.util.Some;

/**
 * In text mode 1 draws its background colour and its text outlined (stroke) then filled, in the
 * normal colours or, while pressed or selected, the active ones. Colour methods: 1 the view's own
 * text colour, 2 the colour given, 3 random dynamic (moves through random colours). Outline size
 * methods: 1 no outline, otherwise the size given.
 */
public class OutlineTextView extends AppCompatTextView {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private int n_text_mode = 0;
    private int n_background_color = Color.TRANSPARENT;
    private int n_normal_text_color = Color.BLACK;
    private int n_active_text_color = Color.BLACK;
    private int n_normal_color_method = 2;
    private int n_active_color_method = 2;
    private int n_outline_normal_size = 0;
    private int n_outline_active_size = 0;
    private int n_outline_normal_size_method = 1;
    private int n_outline_active_size_method = 1;
    private int n_outline_normal_color = Color.BLACK;
    private int n_outline_active_color = Color.BLACK;
    private int n_outline_normal_color_method = 2;
    private int n_outline_active_color_method = 2;
    /**
     * Palette size for method 3; values below 1 still give one colour.
     */
    private int n_random_dynamic_number = 5;
    /**
     * Higher values move faster through the palette; values below 1 count as 1.
     */
    private int n_random_dynamic_speed_ratio = 10;
    private int[] mRandomColors = new int[0];
    private long mDynamicStart = 0L;
    private final Paint mBackgroundPaint = new Paint();

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set_text_mode(int aMode) { n_text_mode = aMode; invalidate(); }
    public void set_background_color(int aColor) { n_background_color = aColor; invalidate(); }
    public void set_normal_text_color(int aColor) { n_normal_text_color = aColor; invalidate(); }
    public void set_active_text_color(int aColor) { n_active_text_color = aColor; invalidate(); }
    public void set_normal_color_method(int aMethod) { n_normal_color_method = aMethod; invalidate(); }
    public void set_active_color_method(int aMethod) { n_active_color_method = aMethod; invalidate(); }
    public void set_outline_normal_size(int aSize) { n_outline_normal_size = aSize; invalidate(); }
    public void set_outline_active_size(int aSize) { n_outline_active_size = aSize; invalidate(); }
    public void set_outline_normal_size_method(int aMethod) { n_outline_normal_size_method = aMethod; invalidate(); }
    public void set_outline_active_size_method(int aMethod) { n_outline_active_size_method = aMethod; invalidate(); }
    public void set_outline_normal_color(int aColor) { n_outline_normal_color = aColor; invalidate(); }
    public void set_outline_active_color(int aColor) { n_outline_active_color = aColor; invalidate(); }
    public void set_outline_normal_color_method(int aMethod) { n_outline_normal_color_method = aMethod; invalidate(); }
    public void set_outline_active_color_method(int aMethod) { n_outline_active_color_method = aMethod; invalidate(); }

    public void set_outline_color_random_dynamic_number(int aNumber) {
        n_random_dynamic_number = aNumber;
        // The palette is rebuilt at once, so the new size takes effect and the cycle restarts.
        ready();
    }

    public void set_outline_color_random_dynamic_speed_ratio(int aRatio) {
        n_random_dynamic_speed_ratio = aRatio;
        invalidate();
    }

    /**
     * Picks new random colours and restarts their cycle.
     */
    public void ready() {
        // Math.max keeps at least one entry, so the modulo in dynamicColor has a non-zero length;
        // with one entry both ends of the blend are the same colour.
        mRandomColors = new int[Math.max(1, n_random_dynamic_number)];
        for (int i = 0; i < mRandomColors.length; i++) {
            mRandomColors[i] = Color.rgb(Some.mRandom.nextInt(256), Some.mRandom.nextInt(256), Some.mRandom.nextInt(256));
        }
        mDynamicStart = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * One colour step takes 10000 / speed_ratio ms.
     */
    private int dynamicColor() {
        if ( 0 == mRandomColors.length ) ready();
        // t counts colour steps elapsed: with ratio 10 and 2500 ms gone, t = 2500 * 10 / 10000 =
        // 2.5.
        float t = (SystemClock.uptimeMillis() - mDynamicStart) * Math.max(1, n_random_dynamic_speed_ratio) / 10000.0f;
        // The whole part picks the palette entry, wrapping around; with 5 colours and t = 2.5, i =
        // 2 and next = 3, blended halfway by the fraction 0.5.
        int i = (int) t % mRandomColors.length;
        int next = (i + 1) % mRandomColors.length;
        // Schedules another frame so the colour keeps changing while method 3 is being drawn.
        postInvalidateOnAnimation();
        return (Integer) EVALUATOR.evaluate(t - (int) t, mRandomColors[i], mRandomColors[next]);
    }

    /**
     * Any method other than 1 or 3, including the default 2, returns the stored colour unchanged.
     */
    private int color(int aMethod, int aColor) {
        if ( 1 == aMethod ) return getCurrentTextColor();
        if ( 3 == aMethod ) return dynamicColor();
        return aColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Other modes, or a view with no layout yet, use the stock TextView drawing.
        if ( 1 != n_text_mode || null == layout ) {
            super.onDraw(canvas);
            return;
        }
        boolean bActive = isPressed() || isSelected();
        int fill = bActive ? color(n_active_color_method, n_active_text_color) : color(n_normal_color_method, n_normal_text_color);
        int outline = bActive ? color(n_outline_active_color_method, n_outline_active_color) : color(n_outline_normal_color_method, n_outline_normal_color);
        // Size method 1 forces 0, which skips the stroke pass below.
        int size = bActive ? (1 == n_outline_active_size_method ? 0 : n_outline_active_size) : (1 == n_outline_normal_size_method ? 0 : n_outline_normal_size);

        mBackgroundPaint.setColor(n_background_color);
        // Offset by the scroll so the rectangle covers the visible area of the view.
        canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight(), mBackgroundPaint);
        int top = getExtendedPaddingTop();
        // Free vertical room inside the padding: for height 100, paddings of 10 and 10 and a
        // 40-pixel layout, space is 40, so centre gravity draws at top 30 and bottom gravity at
        // 50.
        int space = getHeight() - top - getExtendedPaddingBottom() - layout.getHeight();
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if ( Gravity.CENTER_VERTICAL == gravity ) top += space / 2;
        else if ( Gravity.BOTTOM == gravity ) top += space;
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), top);
        TextPaint paint = getPaint();
        // The stroke goes first so the fill drawn after it covers the stroke's inner half, leaving
        // the outline around the glyphs.
        if ( 0 < size ) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(size);
            paint.setColor(outline);
            layout.draw(canvas);
        }
        // The view's own TextPaint is left in FILL style with the fill colour.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed and selected changes alter which colours onDraw picks, so a redraw follows.
        invalidate();
    }
}
