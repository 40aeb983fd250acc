/*
 * Maps six EditText fields, in the order of N_FIELD_IDS, onto six settings of ThisDatabase.
 * onCreate fills each field from its stored setting, and cmdSave parses every field before writing
 * any, so a refusal leaves all stored values as they were. Both steps leave the database alone
 * when its instance is null.
 */
package com.selnerel.user.mind.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.architecture.ThisDatabase;
import com.selnerel.user.mind.entity.TSETTING;

/**
 * Shows the six play settings as number fields and saves them. When any field is empty or not a
 * number nothing is saved.
 */
public class UI_setting extends AppCompatActivity {
    /**
     * The index order here must match the getter array in onCreate and the setter calls in
     * cmdSave, which go by the same positions.
     */
    private static final int[] N_FIELD_IDS = {
            R.id.setting_as_sense_time,
            R.id.setting_as_time_margin_between_page,
            R.id.setting_as_shape,
            R.id.setting_as_show_sense_cue,
            R.id.setting_ar_recall_time,
            R.id.setting_ar_sense__time,
    };
    private final EditText[] mFields = new EditText[N_FIELD_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        for ( int i = 0; i < N_FIELD_IDS.length; i++ ) {
            mFields[i] = findViewById(N_FIELD_IDS[i]);
        }
        findViewById(R.id.setting_btn_save).setOnClickListener(view -> cmdSave());

        ThisDatabase tb = ThisDatabase.Companion.getInstance();
        if ( null == tb ) return;
        TSETTING[] settings = {
                tb.getSetting_as_sense_time(),
                tb.getSetting_as_time_margin_between_page(),
                tb.getSetting_as_shape(),
                tb.getSetting_as_show_sense_cue(),
                tb.getSetting_ar_recall_time(),
                tb.getSetting_ar_sense__time(),
        };
        for ( int i = 0; i < settings.length; i++ ) {
            // A missing setting leaves its field blank, which cmdSave would then refuse.
            if ( null != settings[i] ) mFields[i].setText(String.valueOf(settings[i].getValue1()));
        }
    }

    private void cmdSave() {
        ThisDatabase tb = ThisDatabase.Companion.getInstance();
        if ( null == tb ) return;
        int[] values = new int[mFields.length];
        for ( int i = 0; i < mFields.length; i++ ) {
            try {
                // Trim accepts padded input such as " 12 " as 12; an empty field, a non-number or
                // a value beyond int range throws NumberFormatException.
                values[i] = Integer.parseInt(mFields[i].getText().toString().trim());
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.setting_refuse_not_number, Toast.LENGTH_SHORT).show();
                // One toast for the first bad field; the fields after it are not checked.
                return;
            }
        }
        tb.setSetting_as_sense_time(values[0]);
        tb.setSetting_as_time_margin_between_page(values[1]);
        tb.setSetting_as_shape(values[2]);
        tb.setSetting_as_show_sense_cue(values[3]);
        tb.setSetting_ar_recall_time(values[4]);
        tb.setSetting_ar_sense__time(values[5]);
        Toast.makeText(this, R.string.setting_saved, Toast.LENGTH_SHORT).show();
    }
}
