/*
 * Keeps the shape in the fragment arguments next to the page address, and reads it back with a
 * default of 1.
 */
package com.selnerel.user.mind.ui.node_num_n;

import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.TN;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-sense page. Shape 1: the page's lines, the spoken one marked and scrolled to. Shape 2: the
 * spoken line alone, large.
 */
public class page_as extends page_base {
    private static final String ARG_SHAPE = "shape";

    public static page_as newInstance(LinkAddress aPage, int aShape) {
        page_as page = withPage(new page_as(), aPage);
        page.requireArguments().putInt(ARG_SHAPE, aShape);
        return page;
    }

    private int shape() {
        return requireArguments().getInt(ARG_SHAPE, 1);
    }

    @Override
    List<TN> loadLines() {
        if ( 1 == shape() ) return pageLines();
        List<TN> lines = new ArrayList<>();
        TN line = currentLine();
        // Shape 2 shows the current line only when it is a direct child of this page; otherwise
        // the list is empty.
        if ( null != line && mPageAddress.isParentAddress(line.getAddress()) ) lines.add(line);
        return lines;
    }

    @Override
    float textScale() {
        return ( 1 == shape() ) ? 1.0f : 2.0f;
    }

    @Override
    void refresh() {
        if ( 2 == shape() ) {
            // In shape 2 the single row follows the current line, so each refresh reloads it
            // before the rows are rebound.
            mLines.clear();
            mLines.addAll(loadLines());
        }
        super.refresh();
        // scrollTo ignores -1, so nothing moves when no row is marked.
        scrollTo(markedPosition());
    }
}
