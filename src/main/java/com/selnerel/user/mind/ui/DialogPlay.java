package com.selnerel.user.mind.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.architecture.World;

/**
 * Offers the play methods: 1 read the page, 3 auto sense, 4 auto recall. A choice sets World's
 * play method, starts play in the activity and closes the dialog.
 */
public class DialogPlay extends Dialog {
    private final UI_app mActivity;

    public DialogPlay(UI_app activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play);
        findViewById(R.id.dialog_play_btn_method_1).setOnClickListener(view -> cmdChoosePlayMethod(1));
        findViewById(R.id.dialog_play_btn_method_3).setOnClickListener(view -> cmdChoosePlayMethod(3));
        findViewById(R.id.dialog_play_btn_method_4).setOnClickListener(view -> cmdChoosePlayMethod(4));
    }

    private void cmdChoosePlayMethod(int n_playMethod) {
        World.getInstance().setPlayMethod(n_playMethod);
        mActivity.cmdPlay();
        dismiss();
    }
}
