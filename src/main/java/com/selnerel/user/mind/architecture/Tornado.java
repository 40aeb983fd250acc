package com.selnerel.user.mind.architecture;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.subjects.PublishSubject;

/**
 * Ticker: once started it emits a growing tick count at the set frequency on the main looper until
 * stopped. A second start restarts the count. After clean it stays stopped.
 */
public class Tornado {
    private final PublishSubject<Integer> sc_action_update = PublishSubject.create();
    private float mFrequencyHz_update = 1.0f;
    private Handler mHandler = null;
    private boolean b_cleaned = false;
    private int n_tick = 0;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            n_tick++;
            sc_action_update.onNext(n_tick);
            if ( null != mHandler ) mHandler.postDelayed(this, getPeriodMs());
        }
    };

    public PublishSubject<Integer> get_sc_action_update() {
        return sc_action_update;
    }

    public void setFrequencyHz_update(float aHz) {
        mFrequencyHz_update = aHz;
    }

    private long getPeriodMs() {
        return Math.round(1000.0f / mFrequencyHz_update);
    }

    public void ready() {
        if ( b_cleaned ) return;
        if ( null == mHandler ) mHandler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        if ( null == mHandler ) return;
        stop();
        n_tick = 0;
        mHandler.postDelayed(mTick, getPeriodMs());
    }

    public void stop() {
        if ( null != mHandler ) mHandler.removeCallbacks(mTick);
    }

    public void clean() {
        stop();
        mHandler = null;
        b_cleaned = true;
    }
}
