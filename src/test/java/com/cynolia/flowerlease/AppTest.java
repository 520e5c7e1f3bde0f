package com.cynolia.flowerlease;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynolia.flowerlease.views.NumberPickerView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Broken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The app against the backend stand-in, reached through this JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.startAsProxy();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A new process starts with an empty event bus; activities of earlier tests stay subscribed otherwise. */
    @Before
    public void newEventBus() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, its clock going as the wall clock does, until the condition holds
     * (requests answer on it), or fails after 20 s. Tasks run a bounded batch at a time, so that an
     * animation that posts itself again sees its clock move.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        step();
    }

    /**
     * Starts an activity as the launcher or another screen does, once the main looper is quiet:
     * Robolectric runs the looper on a stopped clock while it starts one, so a pull-to-refresh
     * animation still running would never end.
     */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        waitFor("a quiet main looper", () -> Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void step() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
    }

    /** The user flings the list to its end; returns the row at the position once the list holds it. */
    protected static View scrollToEnd(RecyclerView list, int position) {
        list.smoothScrollBy(0, 100_000);
        waitFor("row " + position, () -> {
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                list.scrollToPosition(position);
            }
            return list.getLayoutManager().findViewByPosition(position) != null;
        });
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The next page of the list fails: its footer says it loads while the server holds the answer, then that it failed. */
    protected static void nextPageFails(RecyclerView list, String path) {
        CountDownLatch answer = new CountDownLatch(1);
        int footer = list.getAdapter().getItemCount();
        Broken.during(backend, path, Broken.noneAfter(answer), () -> {
            assertEquals("正在加载中", ((TextView) scrollToEnd(list, footer).findViewById(R.id.tv_hint)).getText().toString());
            answer.countDown();
            waitFor("the failed page", () -> {
                View shown = list.getLayoutManager().findViewByPosition(footer);
                return shown != null && "加载失败!".contentEquals(((TextView) shown.findViewById(R.id.tv_hint)).getText());
            });
        });
    }

    /** Turns a wheel to the value as the user does; the screen hears of it. */
    protected static void turn(Object screen, int wheelId, Dialog dialog, int value) {
        NumberPickerView wheel = dialog.findViewById(wheelId);
        int old = wheel.getValue();
        wheel.setValue(value);
        ((NumberPickerView.OnValueChangeListener) screen).onValueChange(wheel, old, value);
    }

    private static long lastClick;

    /** A tap; xUtils drops a tap that comes within 300 ms of the last one, so taps are spaced out. */
    protected static void click(View view) {
        spaced(view::performClick);
    }

    private static void spaced(Runnable tap) {
        long wait = lastClick + 400 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        tap.run();
        lastClick = System.currentTimeMillis();
    }

    /** A finger on the screen where the view shows: whatever lies on top there takes it. */
    protected static void tap(Activity activity, View view) {
        waitFor("the view on the screen", () -> view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        spaced(() -> {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                        at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
            }
            step();
        });
    }

    /** What the WeChat app does once its user answers: it starts the app's entry activity with the answer. */
    protected static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(entry, intent).setup();
    }

    /** Clicks and waits for the request's progress dialog to go. */
    protected static void submit(Activity activity, int id) {
        click(activity.findViewById(id));
        waitFor("the answer", () -> !(ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The screen the given one started, which must be of the type. */
    protected static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity started from the given one, or null. */
    protected static String nextStarted(Activity activity) {
        Intent intent = Shadows.shadowOf(activity).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Draws the activity's window, as it is laid out on the screen, into target/<name>.png. */
    protected static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
