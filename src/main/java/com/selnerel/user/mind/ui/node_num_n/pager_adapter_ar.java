/*
 * Pager adapter whose pages are page_ar fragments; positions, counts and titles come from
 * pager_adapter_base, which calls newPage for each position.
 */
package com.selnerel.user.mind.ui.node_num_n;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnerel.user.mind.entity.LinkAddress;

public class pager_adapter_ar extends pager_adapter_base {
    public pager_adapter_ar(FragmentManager fm) {
        super(fm);
    }

    @Override
    Fragment newPage(LinkAddress aPage) {
        return page_ar.newInstance(aPage);
    }
}
