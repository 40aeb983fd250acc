/*
 * Fills the list from World's current stage instead of the page's own lines, copying the stage and
 * shuffling it with the shared random source each time the lines are reloaded. A new stage
 * triggers checkData and so a new shuffle, while a line change only rebinds the rows in their
 * current order. A tap hands the tapped line to World as the recall answer.
 */
package com.selnerel.user.mind.ui.node_num_n;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.selnerel.user.mind.architecture.World;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.NodeCollection;
import com.selnerel.user.mind.entity.TN;
import com.selnerel.user.mind.util.Some;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Auto-recall page: the current stage's lines in random order, whatever the page's pager position
 * (UI_app keeps the pager still in play method 4); a tap answers the recall.
 */
public class page_ar extends page_base {
    public static page_ar newInstance(LinkAddress aPage) {
        return withPage(new page_ar(), aPage);
    }

    @Override
    List<TN> loadLines() {
        List<TN> lines = new ArrayList<>();
        NodeCollection stage = World.getInstance().get_s_event_change_current_stage().getValue();
        if ( null == stage ) return lines;
        lines.addAll(stage);
        Collections.shuffle(lines, Some.mRandom);
        return lines;
    }

    @Override
    int markedPosition() {
        // No row is highlighted, even when the current line is in the list.
        return -1;
    }

    @Override
    void onLineClicked(TN aLine) {
        World.getInstance().cmd_recall_answer(aLine);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        subscribe(World.getInstance().get_s_event_change_current_stage(), s -> checkData());
        return view;
    }
}
