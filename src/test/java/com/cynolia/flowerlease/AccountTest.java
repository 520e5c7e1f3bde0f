/*
 * Drives the account screens through Robolectric against the backend test server. Each test seeds
 * users in backend.store, types into fields, presses buttons with submit, and then checks the last
 * toast, the next started activity, the store and the flowerlease preferences. Verification codes
 * are never guessed: code() requests one through the screen and reads the one the server stored
 * for that phone. The WeChat test plays the WeChat app's replies with weChatAnswers and the
 * WeChatSignIn stub, then carries the binding screen's result back to the login screen.
 */
package com.cynolia.flowerlease;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolia.flowerlease.activitys.BindingMobileAty;
import com.cynolia.flowerlease.activitys.ForgotPasswordAty;
import com.cynolia.flowerlease.activitys.LoginAty;
import com.cynolia.flowerlease.activitys.PerfectingInfoAty;
import com.cynolia.flowerlease.activitys.RegisterAty;
import com.cynolia.flowerlease.activitys.StartbackAty;
import com.cynolia.flowerlease.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.Store;
import weixin.sns.WeChatSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Log in, WeChat sign-in and binding, register, forgot password. */
public class AccountTest extends AppTest {

    /**
     * Sets the text in one go, with no key events, so only listeners on text changes see it.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh LoginAty on each call, so no input or state carries over between attempts.
     * The isback extra decides the outcome the tests check: true just finishes the screen, false
     * opens MainActivity.
     */
    static LoginAty login(String phone, String pwd, boolean isback) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAty.class).putExtra("isback", isback);
        LoginAty login = Robolectric.buildActivity(LoginAty.class, intent).setup().get();
        type(login, R.id.edt_user, phone);
        type(login, R.id.edt_pwd, pwd);
        submit(login, R.id.btn_login);
        return login;
    }

    /** Asks for a code as the screen does and reads it from the SMS the server sent. */
    static String code(Activity activity, String phone) {
        // The screen must use R.id.edt_user and R.id.btn_code. Whatever code the store holds for
        // the phone is returned, so callers that expect a refusal simply ignore it.
        type(activity, R.id.edt_user, phone);
        submit(activity, R.id.btn_code);
        return backend.store.codes.get(phone);
    }

    @Test
    public void logInChecksInputAndIsRemembered() {
        backend.store.addUser("13800000001", "secret1");
        // Each row holds a phone, a password and the expected toast: an empty phone, a 5-digit
        // phone, an empty password, a 5-character password, and a wrong password for the seeded
        // user.
        String[][] bad = {{"", "secret1", "请输入账号!"}, {"12345", "secret1", "手机号格式不正确"},
                {"13800000001", "", "请输入密码!"}, {"13800000001", "12345", "请输入6-12位密码"},
                {"13800000001", "wrong12", "账号或密码错误"}};
        for (String[] input : bad) {
            LoginAty login = login(input[0], input[1], false);
            assertEquals(input[2], lastToast());
            // A rejected input must keep the login screen open.
            assertFalse(login.isFinishing());
        }
        LoginAty back = login("13800000001", "secret1", true);
        assertTrue(back.isFinishing());
        // With isback true, a successful log-in finishes the screen without starting another one.
        assertEquals(null, nextStarted(back));
        LoginAty login = login("13800000001", "secret1", false);
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        String memberid = MyApplicaction.getController().getMemberid();
        assertEquals(backend.store.byPhone("13800000001").memberid, memberid);

        // The member id is cleared in memory and the guide is marked as seen. Starting
        // StartbackAty must then bring the same id back on its own.
        MyApplicaction.getController().setMemberid("");
        login.getSharedPreferences("flowerlease", Context.MODE_PRIVATE).edit().putBoolean("isfirststart", false).commit();
        Robolectric.buildActivity(StartbackAty.class).setup();
        assertEquals(memberid, MyApplicaction.getController().getMemberid());
        // A new login screen is prefilled with the last phone, while no password is kept under
        // userpwd.
        assertEquals("13800000001", ((TextView) Robolectric.buildActivity(LoginAty.class).setup().get()
                .findViewById(R.id.edt_user)).getText().toString());
        assertFalse(login.getSharedPreferences("flowerlease", Context.MODE_PRIVATE).contains("userpwd"));
    }

    @Test
    public void registerThenLogIn() {
        backend.store.addUser("13800000002", "secret2");
        RegisterAty taken = Robolectric.buildActivity(RegisterAty.class).setup().get();
        // A phone that already has an account is refused at the code request.
        code(taken, "13800000002");
        assertEquals("该手机号已注册", lastToast());

        RegisterAty register = Robolectric.buildActivity(RegisterAty.class).setup().get();
        String code = code(register, "13900000003");
        assertTrue(((TextView) register.findViewById(R.id.btn_code)).getText().toString().endsWith("重新获取"));
        // The code typed here always differs from the real one: if the server sent 000000 the test
        // types 111111, otherwise it types 000000.
        type(register, R.id.edt_code, "000000".equals(code) ? "111111" : "000000");
        type(register, R.id.edt_user_pwd, "newpass1");
        type(register, R.id.edt_pwd_verify, "newpass1");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        submit(register, R.id.btn_register);
        assertEquals("验证码错误", lastToast());
        // Retyping the real code on the same screen lets registration go on to PerfectingInfoAty.
        type(register, R.id.edt_code, code);
        submit(register, R.id.btn_register);
        assertEquals(PerfectingInfoAty.class.getName(), nextStarted(register));
        // Registration stores the user but no password under userpwd; the new password then works
        // for log-in.
        assertFalse(register.getSharedPreferences("flowerlease", Context.MODE_PRIVATE).contains("userpwd"));
        assertNotNull(backend.store.byPhone("13900000003"));
        assertEquals(MainActivity.class.getName(), nextStarted(login("13900000003", "newpass1", false)));
    }

    @Test
    public void forgotPasswordChangesIt() {
        backend.store.addUser("13800000004", "oldpass1");
        ForgotPasswordAty forgot = Robolectric.buildActivity(ForgotPasswordAty.class).setup().get();
        String code = code(forgot, "13800000004");
        type(forgot, R.id.edt_code, code);
        type(forgot, R.id.edt_pwd, "newpass4");
        type(forgot, R.id.edt_pwd_verify, "newpass4");
        submit(forgot, R.id.btn_forgot_pwd);
        assertEquals("密码修改成功", lastToast());
        assertTrue(forgot.isFinishing());
        // The screen hands RESULT_OK back to whichever screen opened it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(forgot).getResultCode());
        assertFalse(forgot.getSharedPreferences("flowerlease", Context.MODE_PRIVATE).contains("userpwd"));
        // Once the password is changed, the old password is rejected.
        login("13800000004", "oldpass1", false);
        assertEquals("账号或密码错误", lastToast());
        assertEquals(MainActivity.class.getName(), nextStarted(login("13800000004", "newpass4", false)));

        ForgotPasswordAty unknown = Robolectric.buildActivity(ForgotPasswordAty.class).setup().get();
        // A phone with no account is refused at the code request.
        code(unknown, "13800000099");
        assertEquals("该手机号未注册", lastToast());
    }

    /**
     * The code comes from the WeChatSignIn stub, which later exchanges it for that user's info
     * inside WXEntryActivity.onResp.
     */
    static SendAuth.Resp approved(String wechatUser) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = WeChatSignIn.approve(wechatUser);
        resp.state = "wechat_sdk_demo_test";
        return resp;
    }

    @Test
    public void weChatSignInBindsAPhoneThenLogsIn() {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        click(login.findViewById(R.id.img_wechat));
        // Waiting is needed because the request to WeChat may only go out once main-looper tasks
        // run. Its package proves the app asked WeChat for sign-in.
        waitFor("the sign-in request to the WeChat app", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", Shadows.shadowOf(login).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled reply must leave the user on the login screen with a toast.
        weChatAnswers(WXEntryActivity.class, cancelled);
        assertEquals("授权取消", lastToast());

        weChatAnswers(WXEntryActivity.class, approved("wechat-bob"));
        // An approved reply for an unknown WeChat user leads to the binding page, whose intent
        // carries a non-empty unionid.
        waitFor("the binding page", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent bindIntent = opened(login, BindingMobileAty.class);
        String unionid = bindIntent.getStringExtra("unionid");
        assertFalse(unionid.isEmpty());

        backend.store.addUser("13700000015", "alice15");
        // After the code is sent, a phone that already has an account hides the password field. A
        // new phone shows it, so a password can be set.
        BindingMobileAty registered = Robolectric.buildActivity(BindingMobileAty.class, bindIntent).setup().get();
        code(registered, "13700000015");
        assertFalse(registered.findViewById(R.id.edt_user_pwd).isShown());
        BindingMobileAty bind = Robolectric.buildActivity(BindingMobileAty.class, bindIntent).setup().get();
        String code = code(bind, "13700000005");
        assertTrue(bind.findViewById(R.id.edt_user_pwd).isShown());
        type(bind, R.id.edt_code, code);
        type(bind, R.id.edt_user_pwd, "bobpass5");
        type(bind, R.id.edt_pwd_verify, "bobpass5");
        submit(bind, R.id.btn_binding);
        Intent perfecting = opened(bind, PerfectingInfoAty.class);
        Store.User bob = backend.store.byPhone("13700000005");
        // Binding saves the WeChat unionid on the newly created user.
        assertEquals(unionid, bob.unionid);
        // A RESULT_OK from PerfectingInfoAty makes the binding screen finish as well.
        Shadows.shadowOf(bind).receiveResult(perfecting, Activity.RESULT_OK, new Intent());
        assertTrue(bind.isFinishing());

        // The binding screen's result code and intent are fed back to the login screen. It then
        // logs in through WeChat: MainActivity opens, the member id is the new user's, and
        // logintype is saved as 2.
        Shadows.shadowOf(login).receiveResult(bindIntent, Shadows.shadowOf(bind).getResultCode(), Shadows.shadowOf(bind).getResultIntent());
        waitFor("the WeChat log-in", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertEquals(bob.memberid, MyApplicaction.getController().getMemberid());
        assertEquals(2, login.getSharedPreferences("flowerlease", Context.MODE_PRIVATE).getInt("logintype", -1));
    }
}
