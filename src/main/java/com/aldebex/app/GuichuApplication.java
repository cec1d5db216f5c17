/*
 * Keeps the running Application in a static field for other classes, then starts crash reporting
 * and Fresco image loading.
 */
package com.aldebex.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;

public class GuichuApplication extends Application {

    private static GuichuApplication instance = null;

    public static GuichuApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, because getInstance returns null until onCreate has been
        // called.
        instance = this;

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        Fresco.initialize(this);
    }
}
