/*
 * Unit tests of LinkAddress's parent rules and copy editing, and of how BookAddress.getChild
 * handles indexes out of range.
 */
package com.selnerel.user.mind.entity;

import static org.junit.Assert.*;

import org.junit.Test;

public class LinkAddressTest {
    @Test
    public void parentRules() {
        LinkAddress page = new LinkAddress(1, 2, 5);
        // The parent drops the last index, and a one-index address has no parent. isParentAddress
        // is true only for the direct parent: not for the address itself, a grandparent or a
        // sibling.
        assertEquals(new LinkAddress(1, 2), page.parentAddress());
        assertNull(new LinkAddress(1).parentAddress());
        assertTrue(new LinkAddress(1, 2).isParentAddress(page));
        assertFalse(new LinkAddress(1).isParentAddress(page));
        assertFalse(page.isParentAddress(page));
        assertFalse(new LinkAddress(1, 3).isParentAddress(page));
    }

    @Test
    public void editsKeepTheCopyApart() {
        LinkAddress page = new LinkAddress(1, 2, 5);
        LinkAddress next = new LinkAddress(page);
        next.setLast(6);
        next.addLast(1);
        assertEquals(new LinkAddress(1, 2, 6, 1), next);
        assertEquals(Integer.valueOf(1), next.getIndex());
        assertEquals(4, next.size());
        assertEquals(Integer.valueOf(5), page.getIndex());
    }

    @Test
    public void bookChildOutOfRangeIsNull() {
        TN book = new TN(new LinkAddress(1, 1), "book");
        book.addChild(new TN(new LinkAddress(1, 1, 1), "page"));
        BookAddress address = new BookAddress(book);
        // getChild is 0-based and returns null for -1 or past the end instead of throwing.
        assertEquals("page", address.getChild(0).getFirstData());
        assertNull(address.getChild(1));
        assertNull(address.getChild(-1));
    }
}
