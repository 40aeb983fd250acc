/*
 * Shows the display name of a locale and a button that asks the speech engine to install its voice
 * data, then closes.
 */
package com.selnerel.user.mind.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.util.Some;

import java.util.Locale;

/**
 * Names a language the speech engine lacks and offers the engine's voice-data install.
 */
public class DialogInstallVoice extends Dialog {
    /**
     * The device default until setLocale is called; onCreate reads it, so setLocale has to come
     * before the dialog is first shown.
     */
    private Locale mLocale = Locale.getDefault();

    public DialogInstallVoice(Context context) {
        super(context);
    }

    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Some.setDialogContent(this, R.layout.dialog_install_voice);
        ((TextView) findViewById(R.id.dialog_install_voice_locale)).setText(mLocale.getDisplayName());
        findViewById(R.id.dialog_install_voice_btn_install).setOnClickListener(view -> cmdInstallVoice());
        findViewById(R.id.dialog_install_voice_btn_close).setOnClickListener(view -> dismiss());
    }

    private void cmdInstallVoice() {
        // The intent carries no locale, so the engine's own install screen decides which voice
        // data is offered.
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        dismiss();
    }
}
