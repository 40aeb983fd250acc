package com.selnerel.user.mind.ui.node_num_n;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of layout_app: one book, a page each.
 */
public class ViewPager_2 extends ViewPager {
    public ViewPager_2(Context context) {
        super(context);
    }

    public ViewPager_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
