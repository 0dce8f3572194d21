package com.garrofen.javabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its launcher does: MyApplication, then SplashActivity (permission held), then
 * the home screen. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsFromItsLauncherThroughToTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Bugly has taken over uncaught exceptions, and its setup did not stop the start.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
        // Granted before the splash starts, so it counts down instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be the splash.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 3.5 seconds is the whole countdown, after which the splash opens the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // setup() runs create, start and resume, as a real launch does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // A tile being found shows the home layout was inflated.
        assertNotNull(main.findViewById(R.id.java_basic));
        System.out.println("javabook started: MyApplication, SplashActivity, MainActivity");
    }
}
