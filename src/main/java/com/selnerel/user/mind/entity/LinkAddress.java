package com.selnerel.user.mind.entity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Address of a node: 1-based indexes from the root. The root is [1], books [1, b], pages
 * [1, b, p], lines [1, b, p, l].
 */
public class LinkAddress {
    private final ArrayList<Integer> mIndexes = new ArrayList<>();

    public LinkAddress(int... aIndexes) {
        for (int i : aIndexes) mIndexes.add(i);
    }

    public LinkAddress(LinkAddress aOther) {
        mIndexes.addAll(aOther.mIndexes);
    }

    public void addLast(int aIndex) {
        mIndexes.add(aIndex);
    }

    public void setLast(int aIndex) {
        mIndexes.set(mIndexes.size() - 1, aIndex);
    }

    public Integer getIndex() {
        return mIndexes.get(mIndexes.size() - 1);
    }

    public int get(int i) {
        return mIndexes.get(i);
    }

    public int size() {
        return mIndexes.size();
    }

    /**
     * Null for a one-element address.
     */
    public LinkAddress parentAddress() {
        if ( 1 >= mIndexes.size() ) return null;
        LinkAddress parent = new LinkAddress(this);
        parent.mIndexes.remove(parent.mIndexes.size() - 1);
        return parent;
    }

    /**
     * True only when this is the direct parent of aChild.
     */
    public boolean isParentAddress(LinkAddress aChild) {
        if ( null == aChild ) return false;
        return this.equals(aChild.parentAddress());
    }

    public int[] toArray() {
        int[] out = new int[mIndexes.size()];
        for (int i = 0; i < out.length; i++) out[i] = mIndexes.get(i);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        if ( !(o instanceof LinkAddress) ) return false;
        return mIndexes.equals(((LinkAddress) o).mIndexes);
    }

    @Override
    public int hashCode() {
        return mIndexes.hashCode();
    }

    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}
