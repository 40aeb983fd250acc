package com.selnerel.user.mind.entity;

/**
 * The current book and its node.
 */
public class BookAddress {
    private final TN mNode;

    public BookAddress(TN aNode) {
        mNode = aNode;
    }

    public LinkAddress getAddress() {
        return mNode.getAddress();
    }

    public TN getNode() {
        return mNode;
    }

    /**
     * 0-based; null out of range.
     */
    public TN getChild(int idx) {
        return mNode.getChild(idx);
    }
}
