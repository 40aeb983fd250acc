/*
 * Base FragmentStatePagerAdapter that maps each pager position to a child of the book set with
 * setNodeBook; subclasses only pick the fragment type in newPage. Count and titles read the book
 * live. getItemPosition answers POSITION_NONE, so on notifyDataSetChanged the pager drops and
 * rebuilds every page.
 */
package com.selnerel.user.mind.ui.node_num_n;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selnerel.user.mind.entity.BookAddress;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.TN;

/**
 * The pages of one book: page i (0-based) is the book's child i.
 */
public abstract class pager_adapter_base extends FragmentStatePagerAdapter {
    private BookAddress mNodeBook = null;

    pager_adapter_base(FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the selected page reaches RESUMED; the
        // neighbours the pager keeps stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    abstract Fragment newPage(LinkAddress aPage);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions in 0..getCount()-1, and getCount is 0 while no book is
        // set, so a book is present by the time this runs.
        return newPage(mNodeBook.getChild(position).getAddress());
    }

    @Override
    public int getCount() {
        return ( null == mNodeBook ) ? 0 : mNodeBook.getNode().getChildCount();
    }

    /**
     * A new book replaces every page.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TN page = ( null == mNodeBook ) ? null : mNodeBook.getChild(position);
        // The title is empty when no book is set or getChild returns null for a position out of
        // range.
        return ( null == page ) ? "" : page.getFirstData();
    }

    public void setNodeBook(BookAddress aBook) {
        mNodeBook = aBook;
    }

    public BookAddress getNodeBook() {
        return mNodeBook;
    }

    public boolean isSame(BookAddress aBook) {
        if ( null == mNodeBook || null == aBook ) return false;
        // Books are compared by address, not by identity, and a null on either side counts as
        // different.
        return mNodeBook.getAddress().equals(aBook.getAddress());
    }
}
