/*
 * A tree node holding a fixed address, its text and an ordered list of child nodes that grows only
 * through addChild; page lists read that child list directly.
 */
package com.selnerel.user.mind.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node: a book, a page or a line, with its address and text.
 */
public class TN {
    private final LinkAddress mAddress;
    private final String mFirstData;
    private final ArrayList<TN> mChildren = new ArrayList<>();

    public TN(LinkAddress aAddress, String aData) {
        mAddress = aAddress;
        mFirstData = aData;
    }

    public LinkAddress getAddress() {
        return mAddress;
    }

    public String getFirstData() {
        return mFirstData;
    }

    /**
     * The last element of the address, 1-based, e.g. 3 for [1, 2, 3].
     */
    public int getIndex() {
        return mAddress.getIndex();
    }

    /**
     * Returns the live child list, not a copy, so changes made through it alter the tree.
     */
    public List<TN> getChildren() {
        return mChildren;
    }

    public int getChildCount() {
        return mChildren.size();
    }

    /**
     * 0-based; null out of range.
     */
    public TN getChild(int idx) {
        if ( idx < 0 || idx >= mChildren.size() ) return null;
        return mChildren.get(idx);
    }

    public void addChild(TN aChild) {
        mChildren.add(aChild);
    }

    public boolean hasChildren() {
        return !mChildren.isEmpty();
    }
}
