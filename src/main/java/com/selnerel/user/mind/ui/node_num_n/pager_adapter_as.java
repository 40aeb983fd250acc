/*
 * Pager adapter that builds page_as fragments and gives each the shape last passed to setShape, 1
 * until then; only pages created after a call get the new shape.
 */
package com.selnerel.user.mind.ui.node_num_n;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnerel.user.mind.entity.LinkAddress;

public class pager_adapter_as extends pager_adapter_base {
    private int n_shape = 1;

    public pager_adapter_as(FragmentManager fm) {
        super(fm);
    }

    public void setShape(int aShape) {
        n_shape = aShape;
    }

    @Override
    Fragment newPage(LinkAddress aPage) {
        return page_as.newInstance(aPage, n_shape);
    }
}
