package com.selnerel.user.mind.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.selnerel.user.mind.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Shows a title and the text of an asset, scrollable, with a close button.
 */
public class DialogNotice extends Dialog {
    private final String mTitle;
    private final String mAssetName;

    public DialogNotice(Context context, String title, String assetName) {
        super(context);
        mTitle = title;
        mAssetName = assetName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);
        ((TextView) findViewById(R.id.dialog_notice_title)).setText(mTitle);
        ((TextView) findViewById(R.id.dialog_notice_text)).setText(readAsset());
        findViewById(R.id.dialog_notice_btn_close).setOnClickListener(view -> dismiss());
    }

    private String readAsset() {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getContext().getAssets().open(mAssetName), StandardCharsets.UTF_8))) {
            String line;
            while ( null != (line = reader.readLine()) ) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
