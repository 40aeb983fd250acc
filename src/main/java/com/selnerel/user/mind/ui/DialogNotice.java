/*
 * Builds the dialog from the title and asset name passed to the constructor; the asset's text is
 * read once in onCreate and set into a text view, beside a close button that dismisses.
 */
package com.selnerel.user.mind.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.util.Some;

import java.io.IOException;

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
        Some.setDialogContent(this, R.layout.dialog_notice);
        ((TextView) findViewById(R.id.dialog_notice_title)).setText(mTitle);
        ((TextView) findViewById(R.id.dialog_notice_text)).setText(readAsset());
        findViewById(R.id.dialog_notice_btn_close).setOnClickListener(view -> dismiss());
    }

    /**
     * A failed read logs the stack trace and returns an empty string, so the dialog still opens,
     * with blank text.
     */
    private String readAsset() {
        try {
            return Some.readAsset(getContext(), mAssetName);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
