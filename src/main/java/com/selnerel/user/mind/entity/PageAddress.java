/*
 * Wraps one page node and reads its address, last index and parent address from that node's
 * LinkAddress on every call, so nothing is cached here.
 */
package com.selnerel.user.mind.entity;

/**
 * The current page and its node.
 */
public class PageAddress {
    private final TN mNode;

    public PageAddress(TN aNode) {
        mNode = aNode;
    }

    public LinkAddress getAddress() {
        return mNode.getAddress();
    }

    public TN getNode() {
        return mNode;
    }

    public int getIndex() {
        return mNode.getIndex();
    }

    public LinkAddress getParentAddress() {
        return mNode.getAddress().parentAddress();
    }
}
