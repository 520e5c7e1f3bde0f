/*
 * Exercises app start: splash, first-run guide, version check, update download, and closing when
 * the check fails. The first-run flag "isfirststart" in the flowerlease preferences decides
 * between the three-page guide and a direct version check. laterStart clears that flag before
 * building StartbackAty. Tests that change shared state — backend.store.version or the
 * http.proxyPort property — put it back in finally so later tests see the usual values.
 */
package com.cynolia.flowerlease;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cynolia.flowerlease.activitys.StartbackAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Splash, guide, version check, update prompt and download. */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideThenHome() {
        StartbackAty start = Robolectric.buildActivity(StartbackAty.class).setup().get();
        ViewPager pager = start.findViewById(R.id.viewpager);
        View button = start.findViewById(R.id.btn_start);
        assertEquals(3, pager.getAdapter().getCount());
        // The start button stays hidden until the last of the three guide pages is shown.
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Each poll clicks again before checking isFinishing, so the wait ends only once a click
        // has closed the splash.
        waitFor("the version check", () -> {
            click(button);
            return start.isFinishing();
        });
        assertEquals(MainActivity.class.getName(), nextStarted(start));
        assertFalse(start.getSharedPreferences("flowerlease", Context.MODE_PRIVATE).getBoolean("isfirststart", true));
    }

    @Test
    public void newerVersionPromptsAndDownloadsTheApk() {
        backend.store.version = "2";
        try {
            StartbackAty start = laterStart();
            waitFor("the update prompt", () -> start.getSupportFragmentManager().findFragmentByTag("df") != null);
            DialogFragment prompt = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("df");
            click(prompt.getDialog().findViewById(R.id.btn_confirm));
            // The apk downloads asynchronously; the install intent appears once the file is
            // written.
            waitFor("the downloaded apk", () -> Shadows.shadowOf(start).peekNextStartedActivity() != null);
            Intent install = Shadows.shadowOf(start).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
            NotificationManager notifications = (NotificationManager) start.getSystemService(Context.NOTIFICATION_SERVICE);
            // No download notification is left behind, and the prompt screen stays open.
            assertEquals(0, Shadows.shadowOf(notifications).getAllNotifications().size());
            assertFalse(start.isFinishing());
        } finally {
            backend.store.version = "1";
        }
    }

    @Test
    public void failedVersionCheckCloses() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 binds a free port, and the socket is closed at the end of the try. That leaves a
        // port number with nothing listening, so requests through the proxy fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            StartbackAty start = laterStart();
            waitFor("the failed check", start::isFinishing);
            // A failed check finishes the splash without starting any other screen.
            assertEquals(null, nextStarted(start));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    private static StartbackAty laterStart() {
        RuntimeEnvironment.getApplication().getSharedPreferences("flowerlease", Context.MODE_PRIVATE)
                .edit().putBoolean("isfirststart", false).commit();
        return Robolectric.buildActivity(StartbackAty.class).setup().get();
    }
}
