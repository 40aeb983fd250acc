/*
 * Robolectric tests of the app's dialogs and settings screen, run on a UI_setting activity built
 * once the shared database has created the world. DialogNotice must show a title and an asset's
 * full text and close on its button. DialogInstallVoice must show the locale's display name and
 * launch the TTS data installer. Saving the settings must store every field or none.
 */
package com.selnerel.user.mind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.architecture.ThisDatabase;

import java.util.Locale;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ThisDatabase db;
    private UI_setting activity;

    @Before
    public void setUp() throws Exception {
        db = ThisDatabase.Companion.getInstance();
        // Integer.valueOf(1).equals keeps the check false, rather than throwing, while the current
        // value is still null.
        while ( !Integer.valueOf(1).equals(db.getScWorldCreated().getValue()) ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity = Robolectric.buildActivity(UI_setting.class).setup().get();
    }

    @Test
    public void noticeShowsAssetAndCloses() throws Exception {
        DialogNotice d = new DialogNotice(activity, "Guide", "contents.txt");
        d.show();
        // The \A delimiter makes next() return the whole asset as one token, the text the dialog
        // is expected to show.
        String text = new Scanner(activity.getAssets().open("contents.txt"), "UTF-8").useDelimiter("\\A").next();
        assertEquals("Guide", ((TextView) d.findViewById(R.id.dialog_notice_title)).getText().toString());
        assertEquals(text, ((TextView) d.findViewById(R.id.dialog_notice_text)).getText().toString());
        d.findViewById(R.id.dialog_notice_btn_close).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void installVoiceNamesLocaleAndStartsInstall() {
        DialogInstallVoice d = new DialogInstallVoice(activity);
        d.setLocale(Locale.JAPAN);
        d.getWindow().setLayout(300, 400);
        // Window features must be requested before content is set, and the dialog sets its content
        // when shown, so this call comes before show.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.show();
        assertEquals(Locale.JAPAN.getDisplayName(),
                ((TextView) d.findViewById(R.id.dialog_install_voice_locale)).getText().toString());
        d.findViewById(R.id.dialog_install_voice_btn_install).performClick();
        // The shadow application records the install intent instead of starting it, so its action
        // can be checked.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void settingSavesOrRefusesAll() {
        EditText senseTime = activity.findViewById(R.id.setting_as_sense_time);
        EditText margin = activity.findViewById(R.id.setting_as_time_margin_between_page);
        // The field opens filled with the stored sense time.
        assertEquals(String.valueOf(db.getSetting_as_sense_time().getValue1()), senseTime.getText().toString());
        senseTime.setText("3500");
        activity.findViewById(R.id.setting_btn_save).performClick();
        assertEquals(3500, db.getSetting_as_sense_time().getValue1());

        // With one field blank, save refuses every field: sense time stays 3500 though 4000 was
        // typed, and the not-a-number toast appears.
        senseTime.setText("4000");
        margin.setText("");
        activity.findViewById(R.id.setting_btn_save).performClick();
        assertEquals(3500, db.getSetting_as_sense_time().getValue1());
        assertEquals(activity.getString(R.string.setting_refuse_not_number), ShadowToast.getTextOfLatestToast());
    }
}
