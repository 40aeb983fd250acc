/*
 * Animates only the first child: each public method first resets it by cancelling any running
 * animation and restoring scale 1 and both rotations to 0, then starts its own animation from
 * there. With no child, nothing happens.
 */
package com.selnerel.user.mind.ui.movingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout around one child, with short animations of that child. Each animation ends with
 * the child upright at full size.
 */
public class MovingView extends FrameLayout {
    private static final long FRAME_MS = 16;

    public MovingView(Context context) {
        super(context);
    }

    public MovingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View resetChild() {
        View child = getChildAt(0);
        if ( null == child ) return null;
        child.animate().cancel();
        child.setScaleX(1.0f);
        child.setScaleY(1.0f);
        child.setRotation(0.0f);
        child.setRotationY(0.0f);
        return child;
    }

    private void pulse(float scale, long duration) {
        final View child = resetChild();
        if ( null == child ) return;
        // Splits the duration in half, out to the scale and back to 1 in the end action, e.g. 200
        // ms gives 100 ms each way.
        child.animate().scaleX(scale).scaleY(scale).setDuration(duration / 2)
                .withEndAction(() -> child.animate().scaleX(1.0f).scaleY(1.0f).setDuration(duration / 2));
    }

    public void moveSelectOneView() {
        pulse(0.85f, 200);
    }

    public void moveMaxOneView() {
        pulse(1.2f, 300);
    }

    public void flipOneView() {
        View child = resetChild();
        if ( null == child ) return;
        // Starts edge-on, turned 90 degrees about the vertical axis, and turns to face forward
        // over 250 ms.
        child.setRotationY(-90.0f);
        child.animate().rotationY(0.0f).setDuration(250);
    }

    public void standBackOneView2(int frames, float scale, float startAngle) {
        View child = resetChild();
        if ( null == child ) return;
        child.setRotation(startAngle);
        child.setScaleX(scale);
        child.setScaleY(scale);
        // The duration is frames times 16 ms, so 30 frames take 480 ms.
        child.animate().rotation(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(frames * FRAME_MS);
    }
}
