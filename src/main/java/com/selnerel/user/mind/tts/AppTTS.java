/*
 * Keeps one process-wide TextToSpeech behind a static instance that createInstance sets and
 * getInstance returns, null until createInstance has run. Text is appended with speak or restarted
 * with initQueue. The engine's done and error callbacks are posted to the main looper, where
 * whichever listener is set at that moment receives the utterance id.
 */
package com.selnerel.user.mind.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * The app's one TextToSpeech. Engine callbacks are handed to the main looper.
 */
public class AppTTS {
    public interface OnSpeakListener {
        void onDone(String aUtteranceId);
        void onError(String aUtteranceId);
    }

    private static AppTTS mInstance = null;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextToSpeech mTTS;
    /**
     * Starts as LANG_NOT_SUPPORTED, so the state reads as unsupported until setLanguage has run.
     */
    private int n_tts_state = TextToSpeech.LANG_NOT_SUPPORTED;
    private OnSpeakListener mListener = null;

    public static AppTTS getInstance() {
        return mInstance;
    }

    /**
     * Each call builds a new engine and replaces the stored instance.
     */
    public static AppTTS createInstance(Context aContext) {
        mInstance = new AppTTS(aContext);
        return mInstance;
    }

    private AppTTS(Context aContext) {
        // The application context keeps this long-lived instance from holding on to an activity.
        mContext = aContext.getApplicationContext();
        mTTS = new TextToSpeech(mContext, status -> { });
        mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(final String utteranceId) {
                mHandler.post(() -> {
                    if ( null != mListener ) mListener.onDone(utteranceId);
                });
            }

            @Override
            public void onError(final String utteranceId) {
                mHandler.post(() -> {
                    if ( null != mListener ) mListener.onError(utteranceId);
                });
            }
        });
    }

    public void setOnSpeakListener(OnSpeakListener aListener) {
        mListener = aListener;
    }

    public boolean isEngineExist() {
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        return !mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    /**
     * The result of the last setLanguage: a TextToSpeech.LANG_* value.
     */
    public int getTTSState() {
        return n_tts_state;
    }

    public int setLanguage(Locale aLocale) {
        n_tts_state = mTTS.setLanguage(aLocale);
        return n_tts_state;
    }

    public void speak(String aText, String aUtteranceId) {
        // QUEUE_ADD appends after speech already queued, and the id comes back to the listener's
        // onDone or onError.
        mTTS.speak(aText, TextToSpeech.QUEUE_ADD, null, aUtteranceId);
    }

    public void initQueue(String aText) {
        // Stops current speech first; null or empty text leaves the queue empty, otherwise
        // QUEUE_FLUSH replaces it with this text, spoken without an id.
        mTTS.stop();
        if ( null == aText || aText.isEmpty() ) return;
        mTTS.speak(aText, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
