package com.selnerel.user.mind.util;

import java.util.Random;

public class Some {
    public static Random mRandom = new Random();
}
