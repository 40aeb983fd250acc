package com.selnerel.user.mind.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class Some {
    public static Random mRandom = new Random();

    /**
     * The whole text of an asset, each line ended by a newline.
     */
    public static String readAsset(Context aContext, String aAssetName) throws IOException {
        StringBuilder buffer = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                aContext.getAssets().open(aAssetName), StandardCharsets.UTF_8))) {
            String line;
            while ( (line = br.readLine()) != null ) {
                buffer.append(line).append('\n');
            }
        }
        return buffer.toString();
    }
}
