package com.garrofen.javabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garrofen.javabook.widgets.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The grant results for a single denial, matching the one permission in the request.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * The grant has to be in place before setup, because the tests show the activity checking the
     * permission while starting: without it the label stays empty and a request is made.
     */
    private SplashActivity startSplash(boolean permissionHeld) {
        if (permissionHeld) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void countdownShowsYearAndOpensHomeAfterThreeAndAHalfSeconds() {
        SplashActivity splash = startSplash(true);
        // The end year comes from the current calendar, so the expectation holds in any year.
        assertEquals("Copyright © 2015-" + Calendar.getInstance().get(Calendar.YEAR) + " java学习",
                text(splash.findViewById(R.id.tv_copyright)));
        // The label starts at 3, as grantedPermissionStartsTheCountdown shows, and loses one each
        // second, so after 1 s it reads 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("点击跳过 2", text(splash.findViewById(R.id.skip_view)));
        // A back key press in the middle of the countdown must neither finish the splash nor start
        // the home screen.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // This brings the total to 1 s + 2.5 s = 3.5 s, after which home must have started and the
        // splash be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOpensHomeAtOnceAndOnlyOnce() {
        SplashActivity splash = startSplash(true);
        splash.findViewById(R.id.skip_view).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Idling 4 s, past the point where the countdown would end, must start no second home
        // screen, so the skip has stopped the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionStartsTheCountdown() {
        SplashActivity splash = startSplash(false);
        assertEquals(0x11, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Without the permission no countdown has run yet, so the label is empty.
        assertEquals("", text(splash.findViewById(R.id.skip_view)));
        // The grant is recorded in the shadow app before the result is delivered, as the system
        // would have it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        splash.onRequestPermissionsResult(0x11, SplashActivity.permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling runs the first posted tick, which shows 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击跳过 3", text(splash.findViewById(R.id.skip_view)));
    }

    @Test
    public void plainDenialShowsDialogWhoseOkAsksAgainAndCancelCloses() {
        SplashActivity splash = startSplash(false);
        ShadowActivity shadow = shadowOf(splash);
        // The first request is kept so the test can prove that OK makes a new one.
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        // Rationale still allowed: the user has not chosen "never ask again".
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        // With the rationale allowed, the denial is a plain one and brings up the dialog titled
        // "必需权限".
        splash.onRequestPermissionsResult(0x11, SplashActivity.permissions, DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        assertEquals("必需权限", text(dialog.findViewById(R.id.dialog_title)));
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        // OK closes the dialog and issues a fresh request, again with code 0x11.
        assertNotSame(first, shadow.getLastRequestedPermission());
        assertEquals(0x11, shadow.getLastRequestedPermission().requestCode);

        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        // A second plain denial, this time answered with the negative button, closes the splash.
        splash.onRequestPermissionsResult(0x11, SplashActivity.permissions, DENIED);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permanentDenialOpensAppSettingsAndReturningWithoutItAsksAgain() {
        SplashActivity splash = startSplash(false);
        ShadowActivity shadow = shadowOf(splash);
        // The rationale flag is left at its default of false, so this denial counts as permanent:
        // app settings open for result 16061 and no dialog appears.
        splash.onRequestPermissionsResult(0x11, SplashActivity.permissions, DENIED);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(16061, settings.requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        // Coming back from settings with result code 0 while the permission is still missing
        // brings up the dialog, and its OK opens settings again with the same code.
        shadow.receiveResult(settings.intent, 0, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(16061, shadow.getNextStartedActivityForResult().requestCode);
    }
}
