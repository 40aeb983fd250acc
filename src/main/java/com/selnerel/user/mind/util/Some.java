package com.selnerel.user.mind.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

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

    /**
     * Sets a dialog's content and keeps the window size its caller gave: setting the content of a
     * floating window lays it out to wrap that content.
     */
    public static void setDialogContent(Dialog aDialog, int aLayoutId) {
        Window window = aDialog.getWindow();
        int n_width = window.getAttributes().width;
        int n_height = window.getAttributes().height;
        aDialog.setContentView(aLayoutId);
        window.setLayout(n_width, n_height);
    }
}
