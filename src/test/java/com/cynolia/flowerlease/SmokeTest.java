package com.cynolia.flowerlease;

import com.cynolia.flowerlease.activitys.LoginAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void login() {
        LoginAty a = Robolectric.buildActivity(LoginAty.class).setup().get();
        assertNotNull(a.findViewById(R.id.btn_login));
    }
}
