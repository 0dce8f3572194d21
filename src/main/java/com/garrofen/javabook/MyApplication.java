/*
 * Keeps the application instance in a static field once it is created, then starts Bugly crash
 * reporting, printing and otherwise ignoring any exception the setup throws.
 */
package com.garrofen.javabook;

import android.support.multidex.MultiDexApplication;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends MultiDexApplication{
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //初始化Bugly
        initCrashReport();
    }
    /**
     *初始化bugly
     */
    private void initCrashReport() {
        try {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
