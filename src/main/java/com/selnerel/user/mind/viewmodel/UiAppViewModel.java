/*
 * Plain holder for flags, timings, screen measures, the current line, page, book and stage, and
 * the three pager adapters. It extends ViewModel, so the values outlive a recreated activity.
 */
package com.selnerel.user.mind.viewmodel;

import androidx.lifecycle.ViewModel;

import com.selnerel.user.mind.entity.BookAddress;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.NodeCollection;
import com.selnerel.user.mind.entity.PageAddress;
import com.selnerel.user.mind.entity.TN;
import com.selnerel.user.mind.ui.node_num_n.pager_adapter_ar;
import com.selnerel.user.mind.ui.node_num_n.pager_adapter_as;
import com.selnerel.user.mind.ui.node_num_n.pager_adapter_ms;

/**
 * State of UI_app that outlives a recreation of the activity.
 */
public class UiAppViewModel extends ViewModel {
    public boolean bWorldCreated = false;
    public boolean bLoadingInitialized = false;
    public boolean bAppUiInitialized = false;
    public boolean bMainUiInitialized = false;
    public boolean bButtonInitialized = false;
    public float elapsedTimeLoading_sec = 0.0f;
    public float elapsedTime = 0.0f;
    public int senseTime = 0;
    public int senseTimeAfterRecall = 0;
    public int n_playMethod = 1;
    public int n_eventPageChanged = 0;
    public float menuLineHeight = 0.0f;
    public float SCREEN_HEIGHT_PX = 0.0f;
    public float SCREEN_STAGE_PX = 0.0f;
    public TN mNodeLine = null;
    public PageAddress mNodePage = null;
    public LinkAddress mNodePageAddress = null;
    public BookAddress mNodeBook = null;
    public NodeCollection mCurrentStage = null;
    /**
     * Because the adapters are kept here, the same adapter instances, and the book each holds,
     * carry over to the next activity instance.
     */
    public pager_adapter_ms pagerAdapter_ms = null;
    public pager_adapter_as pagerAdapter_as = null;
    public pager_adapter_ar pagerAdapter_ar = null;

    /**
     * Only these two flags have setters; every other field is assigned directly.
     */
    public void setLoadingInitialized(boolean b) {
        bLoadingInitialized = b;
    }

    public void setWorldCreated(boolean b) {
        bWorldCreated = b;
    }
}
