/*
 * Drives the personal-centre screens under Robolectric against the backend that the base class
 * provides, checking each outcome both on screen and on the Store records that the requests
 * change. signIn runs before each test. It creates a new Store.User and copies its memberid and
 * name into the app's controller, so every screen launched afterwards belongs to that member.
 * Assertions then read fields such as balance, cashpledge, birthday, sex and faceimg straight from
 * that user object, or from backend.store lists such as coupons and reports. The list helper is
 * the shared way to wait for a RecyclerView before any test reads rows by child index.
 */
package com.cynolia.flowerlease;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cynolia.flowerlease.activitys.FAQAty;
import com.cynolia.flowerlease.activitys.FeedbackAty;
import com.cynolia.flowerlease.activitys.MyCouponsAty;
import com.cynolia.flowerlease.activitys.MyMessageAty;
import com.cynolia.flowerlease.activitys.MyOrderAty;
import com.cynolia.flowerlease.activitys.MyPersonalAty;
import com.cynolia.flowerlease.activitys.MyPurseAty;
import com.cynolia.flowerlease.activitys.RechargeAty;
import com.cynolia.flowerlease.activitys.SettingAty;
import com.cynolia.flowerlease.activitys.StatementAty;
import com.cynolia.flowerlease.activitys.WebAty;
import com.cynolia.flowerlease.fragment.InfoFragment;
import com.cynolia.flowerlease.views.NumberPickerView;
import com.cynolia.flowerlease.wxapi.WXPayEntryActivity;
import com.luck.picture.lib.PictureSelector;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import backend.Broken;
import backend.Store;
import backend.WeChatPay;

import static com.cynolia.flowerlease.RentTest.dialogButton;
import static com.cynolia.flowerlease.RentTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Purse, top-up, statement, coupons, messages, FAQ, settings, feedback, profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCentreTest extends AppTest {
    private Store.User user;

    @Before
    public void signIn() {
        // For a non-negative nanoTime, the remainder plus 100,000,000 falls in
        // 100,000,000..199,999,999, and dividing by ten leaves an eight-digit number. The phone
        // therefore has eleven digits. For example, a remainder of 23,456,789 gives 12,345,678 and
        // the phone 13212345678. A new phone for each run keeps addUser from meeting an existing
        // account.
        user = backend.store.addUser("132" + (System.nanoTime() % 100_000_000 + 100_000_000L) / 10, "centre01");
        // The controller is set by hand, as a log-in would set it, before any screen is built.
        MyApplicaction.getController().setMemberid(user.memberid);
        MyApplicaction.getController().setName(user.name);
    }

    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The adapter count alone is not enough, because getChildAt reads attached views. The wait
        // also needs at least one laid-out child before callers index rows.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void personalCentreOpensEachScreen() {
        // A bare FragmentActivity hosts InfoFragment. commitNow runs the transaction at once, so
        // the fragment's views exist for the findViewById calls that follow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InfoFragment()).commitNow();
        assertEquals(user.name, ((TextView) host.findViewById(R.id.tv_name)).getText().toString());
        GridView grid = host.findViewById(R.id.grid);
        // The array order is the grid order: clicking position i must start screens[i].
        Class<?>[] screens = {MyOrderAty.class, MyMessageAty.class, MyCouponsAty.class,
                MyPurseAty.class, FAQAty.class, SettingAty.class};
        for (int i = 0; i < screens.length; i++) {
            // The item view is passed as null, and position and id are both i.
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), nextStarted(host));
            // Robolectric's getNextStartedActivity removes the intent from the queue. The next
            // pass therefore reads the intent of its own click, not this one.
            Shadows.shadowOf(host).getNextStartedActivity();
        }
        click(host.findViewById(R.id.img_head));
        assertEquals(MyPersonalAty.class.getName(), nextStarted(host));
    }

    @Test
    public void purseRechargeStatementAndRefund() {
        MyPurseAty purse = launch(MyPurseAty.class, null);
        // The balance arrives asynchronously, so the test waits for a member with nothing in the
        // purse to show ¥0.00.
        waitFor("the purse", () -> "¥0.00".contentEquals(((TextView) purse.findViewById(R.id.tv_symoney)).getText()));
        // With no deposit paid, the refund button offers to pay the deposit instead.
        assertEquals("缴纳押金", ((TextView) purse.findViewById(R.id.btn_refund)).getText().toString());
        click(purse.findViewById(R.id.btn_recharge));
        Intent top = Shadows.shadowOf(purse).getNextStartedActivity();
        RechargeAty recharge = launch(RechargeAty.class, top);
        EditText amount = recharge.findViewById(R.id.edt_money);
        // A value with three decimal places is refused and the field stays empty. The one-decimal
        // 20.5 below is kept as typed.
        amount.setText("12.345");
        assertEquals("", amount.getText().toString());
        amount.setText("20.5");
        assertEquals("20.5", amount.getText().toString());
        submit(recharge, R.id.btn_submit);
        // The default payment choice is Alipay, and its answer here is a cancelled payment. The
        // balance stays 0.00.
        waitFor("Alipay's unpaid answer", () -> "支付取消!".equals(lastToast()));
        assertEquals("0.00", user.balance);
        // Only while the lambda runs, the alipay endpoint gives an empty answer, and the app must
        // show its generic fail string.
        Broken.during(backend, "pay/alipay.aspx", Broken.EMPTY, () -> {
            submit(recharge, R.id.btn_submit);
            waitFor("the empty Alipay answer", () -> recharge.getString(R.string.fail).equals(lastToast()));
        });
        ((RadioGroup) recharge.findViewById(R.id.radiogroup)).check(R.id.radio_wx);
        // The WeChat order is placed first, then marked paid on the backend. Only then is a
        // PayResp delivered to the WeChat entry activity, whose default error code is the SDK's
        // success code.
        submit(recharge, R.id.btn_submit);
        WeChatPay.paid(backend);
        weChatAnswers(WXPayEntryActivity.class, new PayResp());
        assertTrue(recharge.isFinishing());
        // The top-up of 20.5 is stored with two decimals.
        assertEquals("20.50", user.balance);

        // Giving the member a paid deposit turns the purse's button into a refund.
        user.cashpledge = Store.DEPOSIT;
        MyPurseAty again = launch(MyPurseAty.class, null);
        waitFor("the purse", () -> "¥20.50".contentEquals(((TextView) again.findViewById(R.id.tv_symoney)).getText()));
        click(again.findViewById(R.id.btn_refund));
        assertEquals("静候花开，等待归期。", dialogText(again));
        // The refund runs from the dialog's btn_cancel, as the wait for cashpledge 0.00 shows.
        dialogButton(again, R.id.btn_cancel);
        waitFor("the refund", () -> "0.00".equals(user.cashpledge));
        // The title bar's right button opens the statement, whose intent is launched by hand.
        click(again.findViewById(R.id.tv_right_btn));
        StatementAty statement = launch(StatementAty.class, Shadows.shadowOf(again).getNextStartedActivity());
        RecyclerView rows = list(statement, 2);
        // Rows run newest first: the deposit refund made last is row 0, and the earlier 20.50
        // top-up is row 1.
        assertEquals("退押金", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_typename)).getText().toString());
        assertEquals("+20.50", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void couponsMessagesAndFaq() {
        for (int i = 3; i <= 12; i++) {
            // Ten coupons valued 3.00 to 12.00 are added, each valid from today to today.
            backend.store.coupons.add(new Store.Coupon("C" + user.memberid + i, user.memberid, i + ".00", LocalDate.now(), LocalDate.now()));
        }
        // With isback set, the coupon list is opened for picking: a click sets a result instead of
        // only showing the coupon.
        MyCouponsAty pick = launch(MyCouponsAty.class, new Intent().putExtra("isback", true));
        RecyclerView coupons = list(pick, 2);
        // The first row shows 5.00, not the lowest added value of 3.00.
        assertEquals("¥5.00", ((TextView) coupons.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
        click(coupons.getChildAt(0));
        // The picked coupon comes back as its amount under breaks and its id under cid. The next
        // check proves that cid belongs to this member.
        assertEquals("5.00", Shadows.shadowOf(pick).getResultIntent().getStringExtra("breaks"));
        assertEquals(user.memberid, backend.store.coupons.stream().filter(c -> c.id.equals(
                Shadows.shadowOf(pick).getResultIntent().getStringExtra("cid"))).findFirst().orElseThrow().memberid);
        assertEquals("¥12.00", ((TextView) scrollToEnd(coupons, 11).findViewById(R.id.tv_price)).getText().toString());
        // The adapter holds 13 items, three more than the coupons added here.
        assertEquals(13, coupons.getAdapter().getItemCount());

        MyMessageAty messages = launch(MyMessageAty.class, null);
        RecyclerView received = list(messages, 3);
        // a picture can make the first message fill the list, before or after the second is laid
        // out: the second row is taken while it shows
        received.scrollToPosition(1);
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // found view out of the wait.
        View[] second = new View[1];
        waitFor("the second message", () -> (second[0] = received.getLayoutManager().findViewByPosition(1)) != null);
        click(second[0]);
        Intent message = opened(messages, WebAty.class);
        // The second message opens WebAty with both typeurl_id and type equal to 2.
        assertEquals(2, message.getIntExtra("typeurl_id", 0));
        assertEquals(2, message.getIntExtra("type", 0));

        FAQAty faq = launch(FAQAty.class, null);
        // The FAQ page is read only after ten rows have loaded. nextPageFails then tries the next
        // page of faq/faqlist.aspx.
        RecyclerView questions = list(faq, 10);
        assertEquals("如何租花？", ((TextView) questions.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        nextPageFails(questions, "faq/faqlist.aspx");
    }

    @Test
    public void settingsFeedbackAndLogOut() throws Exception {
        // A file placed in the picture selector's cache lets the test see whether clearing data
        // really removes files.
        File cached = new File(PictureSelector.cacheDir(RuntimeEnvironment.getApplication()), "old.jpg");
        assertTrue(cached.createNewFile());
        SettingAty settings = launch(SettingAty.class, null);
        click(settings.findViewById(R.id.tv_empty));
        // Cancelling first must leave the cache alone; only the confirmed second attempt below
        // clears it.
        RentTest.dialogCancelled(settings);
        click(settings.findViewById(R.id.tv_empty));
        dialogButton(settings, R.id.btn_confirm);
        assertEquals("数据已清空!", lastToast());
        assertFalse(cached.exists());

        click(settings.findViewById(R.id.tv_feedback));
        FeedbackAty feedback = launch(FeedbackAty.class, Shadows.shadowOf(settings).getNextStartedActivity());
        // An empty feedback is not sent: no report for this member reaches the store.
        submit(feedback, R.id.btn_submit);
        assertEquals(0, backend.store.reports.stream().filter(r -> r.memberid.equals(user.memberid)).count());
        ((EditText) feedback.findViewById(R.id.edt_content)).setText("希望多开网点");
        submit(feedback, R.id.btn_submit);
        assertEquals("感谢您的反馈", lastToast());
        // Reports are appended, so the last one in the list is the feedback just sent.
        assertEquals("希望多开网点", backend.store.reports.get(backend.store.reports.size() - 1).text);

        SettingAty exit = launch(SettingAty.class, null);
        click(exit.findViewById(R.id.btn_exit));
        dialogButton(exit, R.id.btn_confirm);
        // Logging out leaves an empty memberid, not null, and starts MainActivity.
        assertEquals("", MyApplicaction.getController().getMemberid());
        assertEquals(MainActivity.class.getName(), nextStarted(exit));
    }

    /**
     * Writes a decodable JPEG at quality 90 to the given path, standing in for what a camera or
     * cropper would save there. try-with-resources closes the stream even if compress fails.
     */
    private static void photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            RentTest.qr("face").compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void profileShowsAndChanges() throws Exception {
        MyPersonalAty profile = launch(MyPersonalAty.class, null);
        // The profile loads asynchronously, so the test waits until the member's phone is shown.
        waitFor("the profile", () -> user.phone.contentEquals(((TextView) profile.findViewById(R.id.tv_mobile)).getText()));
        tap(profile, profile.findViewById(R.id.img_head));
        // The photo choice is a plain Dialog, not a "df" fragment, so it is found through
        // ShadowDialog.
        waitFor("the photo choice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.photo) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
        Intent camera = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The test writes the picture to the camera intent's EXTRA_OUTPUT path itself, as a camera
        // would, before handing back RESULT_OK.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo(shot);
        Shadows.shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Dialog choice = ShadowDialog.getLatestDialog();
        // A cancelled crop opens no new dialog: the latest dialog is still the photo choice.
        Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals(choice, ShadowDialog.getLatestDialog());
        photo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // Only after the cropped file exists and RESULT_OK arrives does the new head upload. Its
        // URL is then stored on the controller and on the backend's user alike.
        waitFor("the new head", () -> MyApplicaction.getController().getFaceimg().startsWith("http://203.0.113.17/files/face"));
        assertEquals(user.faceimg, MyApplicaction.getController().getFaceimg());

        click(profile.findViewById(R.id.ll_birthday));
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.picker_month) != null);
        Dialog date = ShadowDialog.getLatestDialog();
        NumberPickerView year = date.findViewById(R.id.picker_year);
        // The year is read from the picker's current display with the 年 suffix removed. A display
        // of 1990年 would give the expected birthday 1990-4-30.
        String birthday = year.getDisplayedValues()[year.getValue()].replace("年", "") + "-4-30";
        // The month goes to index 0, the day to index 30 (the 31st), then the month to index 3
        // (April). April has 30 days, so the expected -4-30 proves the day is pulled back from 31
        // to 30. The month is not zero-padded.
        turn(profile, R.id.picker_month, date, 0);
        turn(profile, R.id.picker_day, date, 30);
        turn(profile, R.id.picker_month, date, 3);
        click(date.findViewById(R.id.btn_time_complete));
        waitFor("the saved birthday", () -> birthday.contentEquals(((TextView) profile.findViewById(R.id.tv_birthday)).getText()));
        assertEquals(birthday, user.birthday);

        click(profile.findViewById(R.id.ll_gender));
        waitFor("the picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.picker_gender) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPickerView gender = dialog.findViewById(R.id.picker_gender);
        gender.setValue(1);
        // The same change, old value 0 to new value 1, is handed to the activity's onValueChange,
        // so the activity sees index 1, which is 女.
        profile.onValueChange(gender, 0, 1);
        click(dialog.findViewById(R.id.btn_pop_complete));
        waitFor("the saved gender", () -> "女".contentEquals(((TextView) profile.findViewById(R.id.tv_sex)).getText()));
        assertEquals("女", user.sex);
    }
}
