package com.selnerel.user.mind;

import android.app.Application;

import com.selnerel.user.mind.architecture.ThisDatabase;
import com.selnerel.user.mind.architecture.World;

/**
 * The start: the database and World with the application context, then the data load on a
 * background thread.
 */
public class ThisApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        final ThisDatabase db = ThisDatabase.Companion.createInstance(this);
        World.createInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.loadData();
            }
        }).start();
    }
}
