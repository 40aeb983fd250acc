/*
 * Chooses in onCreate, from whether the store package is installed, both the message and the
 * button label, and remembers that choice so cmdGo later opens the matching screen: a store search
 * for speech apps or the system text-to-speech settings. The close button only dismisses.
 */
package com.selnerel.user.mind.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.util.Some;

/**
 * No speech engine is installed: offers one from the store when the store app exists, else opens
 * the system's text-to-speech settings.
 */
public class DialogInstallTTSEngine extends Dialog {
    /**
     * Written only in onCreate; cmdGo reads it, and the button that calls cmdGo is wired in
     * onCreate after it is set.
     */
    private boolean b_market_exist = false;

    public DialogInstallTTSEngine(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Some.setDialogContent(this, R.layout.dialog_install_tts_engine);
        b_market_exist = UI_app.isPackageInstalled("com.android.vending", getContext().getPackageManager());
        ((TextView) findViewById(R.id.dialog_install_tts_engine_text)).setText(b_market_exist
                ? R.string.dialog_install_tts_engine_market : R.string.dialog_install_tts_engine_settings);
        Button btnGo = findViewById(R.id.dialog_install_tts_engine_btn_go);
        btnGo.setText(b_market_exist
                ? R.string.dialog_install_tts_engine_btn_market : R.string.dialog_install_tts_engine_btn_settings);
        btnGo.setOnClickListener(view -> cmdGo());
        findViewById(R.id.dialog_install_tts_engine_btn_close).setOnClickListener(view -> dismiss());
    }

    private void cmdGo() {
        Intent intent;
        if ( b_market_exist ) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=text%20to%20speech&c=apps"));
        } else {
            intent = new Intent("com.android.settings.TTS_SETTINGS");
        }
        // NEW_TASK lets startActivity run from the dialog's context even when that context is not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        dismiss();
    }
}
