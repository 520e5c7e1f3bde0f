/*
 * Tests of MainActivity's bottom tabs and back-button exit. Each setup immediately starts the
 * share screen, which main() asserts and removes so later checks see only what the test causes.
 * The share tab starts that screen and keeps home checked, the info tab sends a signed-out user to
 * log-in and a signed-in user to the personal centre, and posting event 60000 switches back to
 * home.
 */
package com.cynolia.flowerlease;

import android.content.Intent;
import android.widget.RadioGroup;

import com.cynolia.flowerlease.activitys.FlowershareAty;
import com.cynolia.flowerlease.activitys.LoginAty;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.cynolia.flowerlease.fragment.InfoFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main tabs, the log-in gate, back twice to exit, the 60000 event (50000: PushTest). */
public class MainTabsTest extends AppTest {

    private ActivityController<MainActivity> main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup starts the share screen straight away; the following getNextStartedActivity takes
        // it off the queue.
        assertEquals(FlowershareAty.class.getName(), nextStarted(main.get()));
        Shadows.shadowOf(main.get()).getNextStartedActivity();
        return main;
    }

    @Test
    public void tabsOpenShareAndAskForLogIn() {
        MainActivity main = main().get();
        RadioGroup tabs = main.findViewById(R.id.radiogroup);
        assertEquals(R.id.radio_home, tabs.getCheckedRadioButtonId());
        click(main.findViewById(R.id.radio_share));
        // The share tab only starts a screen, so the checked tab must stay on home.
        assertEquals(FlowershareAty.class.getName(), nextStarted(main));
        Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(R.id.radio_home, tabs.getCheckedRadioButtonId());
        click(main.findViewById(R.id.radio_info));
        Intent login = opened(main, LoginAty.class);
        // Log-in is opened with isback true while the selection returns to home.
        assertTrue(login.getBooleanExtra("isback", false));
        assertEquals(R.id.radio_home, tabs.getCheckedRadioButtonId());

        MyApplicaction.getController().setMemberid("m1");
        click(main.findViewById(R.id.radio_info));
        waitFor("the personal centre", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof InfoFragment && f.isVisible()));
        // Posted on the default EventBus while the personal centre is showing, code 60000 must put
        // the selection back on home.
        EventBus.getDefault().post(new IntentServiceResult(60000, "", ""));
        assertEquals(R.id.radio_home, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = main().get();
        // The first back press only shows the toast; the second, straight after, finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出", lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
