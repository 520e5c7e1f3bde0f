/*
 * Sets isfirststart to false in the flowerlease preferences the app reads, then builds
 * StartbackAty and polls until it finishes. Robolectric does not start the next activity by
 * itself, so the Intent StartbackAty left behind is used to build MainActivity by hand. Images
 * count as loaded only once they hold a BitmapDrawable, which makes the screenshot show the real
 * pictures.
 */
package com.cynolia.flowerlease;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.cynolia.flowerlease.activitys.StartbackAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the app launched as a user launches it, from StartbackAty, on a later start (the guide
 * was seen), through the countdown and the version check to MainActivity's home tab, whose screen
 * is saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart extends AppTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("flowerlease", Context.MODE_PRIVATE)
                .edit().putBoolean("isfirststart", false).commit();
        ActivityController<StartbackAty> start = Robolectric.buildActivity(StartbackAty.class).setup();
        waitFor("the countdown and the version check", () -> {
            // Each poll moves the looper's clock 500 ms, so a countdown posted with delays can run
            // out. waitFor on its own moves it only 10 ms per step.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return start.get().isFinishing();
        });
        Intent next = opened(start.get(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The grid fills only after the home data request is answered on the main looper.
        waitFor("the home screen's data", () -> ((GridView) main.findViewById(R.id.gv_flowertype)).getCount() > 0);
        com.youth.banner.Banner banner = main.findViewById(R.id.banner);
        // Both a first page in the banner's pager and a bitmap inside it are required before the
        // picture counts as shown.
        waitFor("the banner's picture", () -> banner.getViewPager().getChildCount() > 0
                && ((ImageView) banner.getViewPager().getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        waitFor("the flower kinds' pictures", () -> ((ImageView) ((GridView) main.findViewById(R.id.gv_flowertype))
                .getChildAt(0).findViewById(R.id.img_logo)).getDrawable() instanceof BitmapDrawable);
        File png = screenshot(main, "start");
        // A non-empty file shows that the window was drawn at the configured 360x640 dp size and
        // written out.
        assertTrue(png.length() > 0);
        System.out.println("The home screen: " + png.getAbsolutePath());
    }
}
