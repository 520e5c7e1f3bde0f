/*
 * Checks two sides of push: the client id travels with log-in, and a pushed signed-in-elsewhere
 * message forces the member out. MainActivity obtains the client id and stores it on the
 * controller, and AccountTest.login then sends it, so the backend keeps it as the user's token.
 * Delivering a code-50000 payload clears the memberid and the saved password, then starts
 * LoginAty, which shows the pushed text in its "df" dialog.
 */
package com.cynolia.flowerlease;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.cynolia.flowerlease.activitys.LoginAty;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The push client id reaches log-in; a signed-in-elsewhere message forces the member out. */
public class PushTest extends AppTest {

    @Test
    public void clientIdGoesWithLogInAndSignedInElsewhereForcesOut() {
        backend.store.addUser("13600000006", "pushpw6");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's own first start is removed from the queue, so the later peek sees only
        // the start caused by the push.
        Shadows.shadowOf(main).getNextStartedActivity();
        // The client id arrives asynchronously; an empty string means it has not come yet.
        waitFor("the client id", () -> !MyApplicaction.getController().getClientid().isEmpty());
        String clientid = MyApplicaction.getController().getClientid();
        AccountTest.login("13600000006", "pushpw6", true);
        // The log-in request carries the client id as token, and the backend stores it on the
        // user.
        assertEquals(clientid, backend.store.byPhone("13600000006").token);
        SharedPreferences prefs = main.getSharedPreferences("flowerlease", Context.MODE_PRIVATE);
        // After this log-in no password is stored under userpwd.
        assertNull(prefs.getString("userpwd", null));

        byte[] message = "{\"code\":50000,\"msg1\":\"账号在其他设备登录\",\"msg2\":\"\"}".getBytes(StandardCharsets.UTF_8);
        // The payload's code 50000 and msg1 text are what the app reacts to. msg1 is the text the
        // login dialog must show.
        assertTrue(PushManager.getInstance().deliver(main, message));
        waitFor("the forced log-out", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = opened(main, LoginAty.class);
        assertEquals("", MyApplicaction.getController().getMemberid());
        // The forced log-out writes an empty password, which differs from the absent key checked
        // above.
        assertEquals("", prefs.getString("userpwd", null));
        // LoginAty is built from the very intent the push produced, so any extras it carries reach
        // the hint dialog.
        LoginAty login = Robolectric.buildActivity(LoginAty.class, intent).setup().get();
        DialogFragment hint = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("df");
        assertNotNull(hint);
        assertEquals("账号在其他设备登录", ((TextView) hint.getDialog().findViewById(R.id.v_context)).getText().toString());
    }
}
