/*
 * Builds the app's main menu screen. onCreate colours the system bars on Lollipop and later, shows
 * the layout, removes the 1.3 database files and copies the bundled 1.4 database to external
 * storage when it is missing, then wires the menu entries and the banner ad. A click on a topic
 * entry starts XqqActivity with a display title and a table name, and the about entry starts
 * AboutActivity. The "isAd" flag in the "users" preferences decides whether the banner loads, both
 * at startup and when a MessageEvent with code 0x11 arrives through EventBus.
 */
package com.garrofen.javabook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity implements View.OnClickListener {
    private LinearLayout javaBasicLayout;
    private LinearLayout javaAdvanceLayout;
    private LinearLayout databaseLayout;
    private LinearLayout frameworkLayout;
    private LinearLayout arithmeticLayout;
    private LinearLayout designPatternLayout;
    private LinearLayout javaWebLayout;
    private LinearLayout javaEeLayout;
    private LinearLayout aboutLayout;
    /**
     * Private "users" preferences, assigned in onCreate before initViews, which reads "isAd" from
     * it.
     */
    SharedPreferences prefs;
    /**
     * Assigned only in initViews, so the lifecycle callbacks below check it for null before
     * forwarding pause, resume and destroy.
     */
    AdView adView;
    /**
     * Every database file name is resolved against this directory. With an external root of
     * /storage/emulated/0 it becomes /storage/emulated/0/com.garrofen.javabook/db.
     */
    private String dbDirPath = Environment.getExternalStorageDirectory()
            + "/com.garrofen.javabook/db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that an event with code 0x11 can reload or hide the banner while this
        // screen is alive; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older versions
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The bar colours set below only show when the translucent flags are cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // These layout flags let the content draw behind the status and navigation bars with
            // stable insets.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(18, 146, 153));
            window.setNavigationBarColor(Color.rgb(18, 146, 153));
        }
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("users", MODE_PRIVATE);
        // Runs synchronously on the main thread, so the asset copy has finished before the menu is
        // wired.
        prepareDatabase();
        initViews();
    }

    private void initViews() {
        // 初始化Admob的App ID
        MobileAds.initialize(MainActivity.this, getResources().getString(R.string.admob_appid));
        javaBasicLayout = findViewById(R.id.java_basic);
        javaBasicLayout.setOnClickListener(MainActivity.this);
        javaAdvanceLayout = findViewById(R.id.java_advance);
        javaAdvanceLayout.setOnClickListener(MainActivity.this);
        databaseLayout = findViewById(R.id.database);
        databaseLayout.setOnClickListener(MainActivity.this);
        frameworkLayout = findViewById(R.id.framework);
        frameworkLayout.setOnClickListener(MainActivity.this);
        arithmeticLayout = findViewById(R.id.arithmetic);
        arithmeticLayout.setOnClickListener(MainActivity.this);
        designPatternLayout = findViewById(R.id.design_pattern);
        designPatternLayout.setOnClickListener(MainActivity.this);
        javaWebLayout = findViewById(R.id.java_web);
        javaWebLayout.setOnClickListener(MainActivity.this);
        javaEeLayout = findViewById(R.id.java_ee);
        javaEeLayout.setOnClickListener(MainActivity.this);
        // 关于
        aboutLayout = findViewById(R.id.lay_about);
        aboutLayout.setVisibility(View.VISIBLE);
        aboutLayout.setOnClickListener(MainActivity.this);

        // Admob广告
        adView = findViewById(R.id.adView);
        // The flag defaults to true, so the banner loads unless "isAd" has been stored as false.
        if (prefs.getBoolean("isAd", true)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // GONE rather than INVISIBLE, so the banner takes no space in the layout.
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the 1.3 files every time, then copies javabook1.4.db from the assets only if no copy
     * exists yet. An existing file is never overwritten; a copy that fails midway never gets the
     * final name, so the next start copies again. Copy failures are only printed, so the app
     * continues without the file.
     */
    private void prepareDatabase() {
        deleteOldDatabase();
        if (!databaseExists()) {
            try {
                String dir = ensureDbDirectory();
                copyDatabase(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 拷贝数据库
     * */
    private void copyDatabase(String dir) throws IOException {
        // The copy is written under a temporary name and takes the name databaseExists checks for
        // only once it is complete; both streams are closed even when the copy fails.
        File tmpFile = new File(dir + "/javabook1.4.db.tmp");
        // A leftover .tmp file from an earlier attempt is truncated when FileOutputStream reopens
        // it, so each retry starts from an empty file.
        try (OutputStream os = new FileOutputStream(tmpFile);
             InputStream is = getAssets().open("javabook1.4.db")) {
            byte[] buffer = new byte[1024];

            // read returns -1 at the end of the asset, which ends the loop. A 2500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            int length = is.read(buffer);
            while (length > 0) {
                os.write(buffer, 0, length);
                length = is.read(buffer);
            }
            os.flush();
        }
        tmpFile.renameTo(new File(dir + "/javabook1.4.db"));
    }

    /*
     * 创建数据库目录
     *
     * */
    private String ensureDbDirectory() {
        File f = new File(dbDirPath);
        if (!f.exists()) {
            // mkdirs also creates missing parents. If it fails, the FileOutputStream in
            // copyDatabase throws, and prepareDatabase catches that IOException.
            f.mkdirs();
        }
        return dbDirPath;
    }

    /*
     * 判断数据库是否已经存在
     * */
    private boolean databaseExists() {
        // Only the final name counts, so a leftover .tmp file does not stop the next copy.
        File dbFile = new File(dbDirPath + "/javabook1.4.db");
        if (dbFile.exists()) {
            return true;
        }

        return false;
    }

    /*
     * 删除旧数据库
     * */
    private void deleteOldDatabase() {
        // Removes the database file and its SQLite journal separately. Each is deleted only if
        // present, and a file that is not removed is tried again on the next start.
        File oldDbFile = new File(dbDirPath + "/javabook1.3.db");
        if (oldDbFile.exists()) {
            oldDbFile.delete();
        }
        File oldDbFileJournal = new File(dbDirPath + "/javabook1.3.db-journal");
        if (oldDbFileJournal.exists()) {
            oldDbFileJournal.delete();
        }
    }

    @Override
    public void onClick(View view) {
        // One Intent is built per click. A view with no matching case falls to default and starts
        // nothing.
        Intent intent = new Intent();
        switch (view.getId()) {
            // Each topic case targets XqqActivity with a "title" extra for display and a "table"
            // extra, and the values differ per entry.
            case R.id.java_basic:
                intent.setClass(MainActivity.this, XqqActivity.class);
                intent.putExtra("title", "Java基础");
                intent.putExtra("table", "java_basic");
                startActivity(intent);
                break;
            case R.id.java_advance:
                intent.setClass(MainActivity.this, XqqActivity.class);
                intent.putExtra("title", "Java进阶");
                intent.putExtra("table", "java_advance");
                startActivity(intent);
                break;
            case R.id.database:
                intent.setClass(MainActivity.this, XqqActivity.class);
                intent.putExtra("title", "数据库");
                intent.putExtra("table", "database");
                startActivity(intent);
                break;
            case R.id.framework:
                intent.setClass(MainActivity.this, XqqActivity.class);
                intent.putExtra("title", "流行框架");
                intent.putExtra("table", "framework");
                startActivity(intent);
                break;
            case R.id.arithmetic:
                intent.setClass(MainActivity.this, XqqActivity.class);
                intent.putExtra("title", "算法与编程");
                intent.putExtra("table", "arithmetic");
                startActivity(intent);
                break;
            case R.id.design_pattern:
                intent.setClass(MainActivity.this, XqqActivity.class);
                intent.putExtra("title", "设计模式");
                intent.putExtra("table", "design_pattern");
                startActivity(intent);
                break;
            case R.id.java_web:
                intent.setClass(MainActivity.this, XqqActivity.class);
                intent.putExtra("title", "Java Web");
                intent.putExtra("table", "java_web");
                startActivity(intent);
                break;
            case R.id.java_ee:
                intent.setClass(MainActivity.this, XqqActivity.class);
                intent.putExtra("title", "Java面试题");
                // The java_ee entry passes the table name java_interview, not java_ee.
                intent.putExtra("table", "java_interview");
                startActivity(intent);
                break;
            case R.id.lay_about:
                intent.setClass(MainActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, whichever thread posted the event, so touching
     * adView here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(MessageEvent event) {
        switch (event.getCode()) {
            case 0x11:
                // Re-reading the flag lets another screen change "isAd" and post code 0x11 to show
                // or hide the banner without a restart. VISIBLE is set because initViews may have
                // hidden the banner.
                if (prefs.getBoolean("isAd", true)) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
                break;
            // Other event codes are ignored.
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no event can reach the ad view after it is destroyed.
        EventBus.getDefault().unregister(this);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
