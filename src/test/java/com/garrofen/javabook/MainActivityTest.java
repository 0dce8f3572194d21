/*
 * Robolectric tests of MainActivity. They cover the housekeeping it does on start for the question
 * database on external storage, the tiles that open XqqActivity with title and table extras, the
 * about entry, and the ad banner, which is driven by the "isAd" preference and by EventBus events.
 */
package com.garrofen.javabook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The folder under external storage where MainActivity keeps its database; the tests plant
     * files here and inspect them.
     */
    private final File dbDir = new File(Environment.getExternalStorageDirectory(), "com.garrofen.javabook/db");

    /**
     * setup() runs create, start and resume, so the side effects of starting up, such as the file
     * copy and the EventBus registration, have happened by the time this returns.
     */
    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startRemovesOldDatabaseAndCopiesBundledOneUnlessPresent() throws Exception {
        // An older database and its journal are planted before the start, and both are expected to
        // be gone afterwards.
        File old = new File(dbDir, "javabook1.3.db");
        File journal = new File(dbDir, "javabook1.3.db-journal");
        dbDir.mkdirs();
        old.createNewFile();
        journal.createNewFile();
        MainActivity main = startMain();
        assertFalse(old.exists());
        assertFalse(journal.exists());
        File db = new File(dbDir, "javabook1.4.db");
        byte[] bundled;
        // The bundled asset is read to check the copy byte for byte.
        try (InputStream in = main.getAssets().open("javabook1.4.db")) {
            bundled = in.readAllBytes();
        }
        assertArrayEquals(bundled, Files.readAllBytes(db.toPath()));

        // The copy is overwritten with a single byte before a second start: if the start copied
        // the asset again, the length would be the asset's size, not 1.
        Files.write(db.toPath(), new byte[]{1});
        startMain();
        assertEquals(1, db.length());
    }

    @Test
    public void tilesOpenTheirListsAndAboutShowsTheVersion() {
        MainActivity main = startMain();
        // The three arrays run in parallel, so tile i must send title i and table i; the names can
        // differ, as java_ee sends the table java_interview.
        int[] tiles = {R.id.java_basic, R.id.java_advance, R.id.database, R.id.framework,
                R.id.arithmetic, R.id.design_pattern, R.id.java_web, R.id.java_ee};
        String[] titles = {"Java基础", "Java进阶", "数据库", "流行框架", "算法与编程", "设计模式", "Java Web", "Java面试题"};
        String[] tables = {"java_basic", "java_advance", "database", "framework", "arithmetic",
                "design_pattern", "java_web", "java_interview"};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each click is checked on
            // its own.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(XqqActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertEquals(tables[i], intent.getStringExtra("table"));
        }
        main.findViewById(R.id.lay_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本 1.4", ((TextView) aboutActivity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void bannerFollowsTheIsAdFlagAndRereadsItOnEvent() {
        MainActivity main = startMain();
        View banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getBackground());

        // commit() writes synchronously, so the flag is already stored when the events are posted.
        main.getSharedPreferences("users", Context.MODE_PRIVATE).edit().putBoolean("isAd", false).commit();
        // An event of 0x10 leaves the banner as it was, even with the flag now false; only 0x11
        // makes the activity read the flag again and hide the banner.
        EventBus.getDefault().post(new MessageEvent(0x10));
        assertEquals(View.VISIBLE, banner.getVisibility());
        EventBus.getDefault().post(new MessageEvent(0x11));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, startMain().findViewById(R.id.adView).getVisibility());

        // A destroyed activity must have left the default bus, which would otherwise keep holding
        // it.
        MainActivity destroyed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(destroyed));
    }
}
