package com.selnerel.user.mind.entity;

/**
 * One stored setting: a name and an integer value.
 */
public class TSETTING {
    private final String mName;
    private final int mValue1;

    public TSETTING(String aName, int aValue1) {
        mName = aName;
        mValue1 = aValue1;
    }

    public String getName() {
        return mName;
    }

    public int getValue1() {
        return mValue1;
    }
}
