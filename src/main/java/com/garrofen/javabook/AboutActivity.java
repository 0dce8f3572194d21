/*
 * Shows the about screen with "版本 " followed by the versionName the package manager reports for
 * this app, so a versionName of 1.4 reads "版本 1.4".
 */
package com.garrofen.javabook;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, tv_version keeps whatever text the layout gives it.
            e.printStackTrace();
        }
    }
}
