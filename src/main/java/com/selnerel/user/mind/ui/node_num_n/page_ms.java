/*
 * Manual-mode page fragment of the node pager. It lists its lines through pageLines and passes
 * each tapped line to World.cmd_item_clicked. Once its view exists, it follows World's move-top,
 * move-bottom and check-UI streams to scroll or refresh. setActivePageAddress keeps World's
 * current page in step with the pager's selection.
 */
package com.selnerel.user.mind.ui.node_num_n;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.selnerel.user.mind.architecture.World;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.PageAddress;
import com.selnerel.user.mind.entity.TN;

import java.util.List;

/**
 * Manual page: a tap on a line goes to World; follows move top/bottom and check-UI.
 */
public class page_ms extends page_base {
    public static page_ms newInstance(LinkAddress aPage) {
        return withPage(new page_ms(), aPage);
    }

    /**
     * The page the user selected in the pager becomes World's current page.
     */
    public void setActivePageAddress(LinkAddress aPage) {
        mPageAddress = aPage;
        PageAddress current = World.getInstance().get_s_event_change_page().getValue();
        // World is asked to change page only when none is set or its page differs, so selecting
        // the page World already shows sends no second request.
        if ( null == current || !current.getAddress().equals(aPage) ) World.getInstance().request_setCurrentPage(aPage);
    }

    @Override
    List<TN> loadLines() {
        return pageLines();
    }

    @Override
    void onLineClicked(TN aLine) {
        World.getInstance().cmd_item_clicked(aLine);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        World world = World.getInstance();
        // The subscriptions come after super.onCreateView, so the view the base class builds
        // exists before any scroll or refresh arrives. Move-bottom targets the last index,
        // mLines.size() - 1, which is 4 for five lines.
        subscribe(world.get_sc_action_move_top(), i -> scrollTo(0));
        subscribe(world.get_sc_action_move_bottom(), i -> scrollTo(mLines.size() - 1));
        subscribe(world.get_sc_action_check_ui(), i -> refresh());
        return view;
    }
}
