/*
 * Reads screen width and height from the system resources' display metrics and converts dp to
 * pixels by the given context's density, e.g. 16 dp at density 2.0 gives 32 px.
 */
package com.selnerel.user.mind.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * The display's size in pixels and dp conversion.
 */
public enum Screen {
    INSTANCE;

    public float getHeightPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public float getWidthPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
