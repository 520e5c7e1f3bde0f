/*
 * Robolectric tests that drive the flower screens against the in-process backend store. The
 * screens covered are a take-rush tab list built from a home JSON string, a flower's details page
 * and its share, a flower chooser that returns its pick, the personal-info form with its pickers
 * and name editor, and a web page that pays out a red envelope once deposit and WeChat binding are
 * in place. signIn adds a fresh store user before each test, so assertions read what the screens
 * saved straight from that user's fields. pick and envelopePage wrap the repeated sequences of
 * completing a picker dialog and waiting for an envelope page to load.
 */
package com.cynolia.flowerlease;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolia.flowerlease.activitys.EditPersonalAty;
import com.cynolia.flowerlease.activitys.FlowerDetailsAty;
import com.cynolia.flowerlease.activitys.PayCashpledgeAty;
import com.cynolia.flowerlease.activitys.PerfectingInfoAty;
import com.cynolia.flowerlease.activitys.SelectTakeRushAty;
import com.cynolia.flowerlease.activitys.TakeRushListAty;
import com.cynolia.flowerlease.activitys.WebAty;
import com.cynolia.flowerlease.views.NumberPickerView;
import com.cynolia.flowerlease.wxapi.WXEntryActivity;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Broken;
import backend.Store;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static com.cynolia.flowerlease.RentTest.dialogButton;
import static com.cynolia.flowerlease.RentTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Take-rush flowers and their details, perfecting info, web pages, red envelope and WeChat binding. */
public class FlowersTest extends AppTest {
    /**
     * The store user signed in for the current test; tests change its deposit and read back the
     * name, sex, colour, flower, unionid and balance the screens wrote.
     */
    private Store.User user;

    @Before
    public void signIn() {
        // The phone is "133" plus eight digits from nanoTime: the remainder is below 10^8, adding
        // 10^8 gives 100000000..199999999, and dividing by 10 leaves 10000000..19999999, e.g.
        // remainder 12345678 gives 13311234567, an 11-digit number unlikely to clash with earlier
        // tests.
        user = backend.store.addUser("133" + (System.nanoTime() % 100_000_000 + 100_000_000L) / 10, "flowerp1");
        // Screens act for whichever member id the app controller holds, so this makes them act as
        // the new user.
        MyApplicaction.getController().setMemberid(user.memberid);
    }

    @Test
    public void takeRushTabsListsDetailsAndShare() {
        // Three kinds are listed and the intent asks for flowerid 2, the second of them, so the
        // pager must open on index 1 titled with that kind.
        String home = "{\"res\":1,\"types\":[{\"id\":1,\"typesname\":\"玫瑰\"},{\"id\":2,\"typesname\":\"百合\"},{\"id\":3,\"typesname\":\"康乃馨\"}]}";
        TakeRushListAty tabs = launch(TakeRushListAty.class, new Intent().putExtra("flower", home).putExtra("flowerid", 2));
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("百合", pager.getAdapter().getPageTitle(1).toString());
        // Pages fill in after their requests answer; the lily page is found by content, not by
        // pager index, because visibleList may return null until a row is laid out.
        waitFor("the lilies", () -> visibleList(pager) != null && visibleList(pager).getAdapter().getItemCount() == 3);
        RecyclerView list = visibleList(pager);
        assertEquals("百合", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        click(list.getChildAt(0));
        // The row click starts the details screen with the content page's url, which is then
        // launched by hand with the same intent.
        Intent details = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals("http://203.0.113.10/json/content.aspx?id=102", details.getStringExtra("url"));
        FlowerDetailsAty page = launch(FlowerDetailsAty.class, details);
        assertEquals("http://203.0.113.10/json/content.aspx?id=102", Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        click(page.findViewById(R.id.img_right_btn));
        // The share button first starts a permission request; it is taken off the queue and the
        // result is answered directly with 0, which is PERMISSION_GRANTED.
        Shadows.shadowOf(page).getNextStartedActivity();
        page.onRequestPermissionsResult(123, new String[0], new int[]{0});
        // The share is built after the grant, so the test waits until the most recent share
        // carries this page title.
        waitFor("the share", () -> ShareAction.getLast() != null && "共享花卉，扫码即取".equals(ShareAction.getLast().getWeb().getTitle()));

        // With no intent the chooser returns its choice as the activity result instead of opening
        // another screen.
        SelectTakeRushAty select = launch(SelectTakeRushAty.class, null);
        RecyclerView all = select.findViewById(R.id.recyclerview);
        waitFor("the flowers", () -> all.getChildCount() > 1);
        // The second row is tapped; the chooser must finish with RESULT_OK and put that flower's
        // display name in the flowername extra.
        click(all.getChildAt(1));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
        assertEquals("玫瑰·2", Shadows.shadowOf(select).getResultIntent().getStringExtra("flowername"));
        nextPageFails(all, "flower/list.aspx");
    }

    /**
     * A ViewPager keeps neighbouring pages attached, so its children are scanned for the list
     * whose first row's name starts with the lily name.
     */
    private static RecyclerView visibleList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recyclerview);
            // The adapter and child-count checks come first because getChildAt(0) on an empty list
            // is null and the name lookup would throw.
            if (list != null && list.getAdapter() != null && list.getChildCount() > 0
                    && ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().startsWith("百合")) {
                return list;
            }
        }
        // Returning null means "not yet laid out", which the caller's waitFor treats as keep
        // waiting.
        return null;
    }

    /** Opens a picker row, moves its wheel as the user does, and completes it. */
    private static void pick(Activity activity, int row, int pickerId, int value, int completeId) {
        click(activity.findViewById(row));
        // The dialog appears after the row click's queued work, so the helper polls until the
        // latest dialog contains the requested picker.
        waitFor("the picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(pickerId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // value is the wheel index handed to turn, not the label shown, e.g. index 1 on the gender
        // wheel shows "女".
        turn(activity, pickerId, dialog, value);
        click(dialog.findViewById(completeId));
    }

    /**
     * Fills every field of the personal-info form, checks the empty-flower-list path, renames
     * through the editor, then saves and reads the result from the store.
     */
    @Test
    public void perfectingInfoSavesThePreferences() {
        PerfectingInfoAty info = launch(PerfectingInfoAty.class, new Intent().putExtra("memberid", user.memberid));
        pick(info, R.id.ll_gender, R.id.picker_gender, 1, R.id.btn_pop_complete);
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_gender)).getText().toString());
        click(info.findViewById(R.id.ll_birthday));
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.picker_month) != null);
        Dialog date = ShadowDialog.getLatestDialog();
        NumberPickerView year = date.findViewById(R.id.picker_year);
        NumberPickerView day = date.findViewById(R.id.picker_day);
        // Starting from the last listed year, walks down the indices until the displayed year
        // (with "年" stripped) is a leap year; at least one listed year must be leap or the index
        // runs below zero.
        int leap = year.getMaxValue();
        while (!java.time.Year.isLeap(Integer.parseInt(year.getDisplayedValues()[leap].replace("年", "")))) {
            leap--;
        }
        turn(info, R.id.picker_year, date, leap);
        // Month index 1 is February; in a leap year the day wheel's top index is 28, so day index
        // i shows day i+1 and there are 29 days.
        turn(info, R.id.picker_month, date, 1);
        assertEquals(28, day.getMaxValue());
        turn(info, R.id.picker_day, date, 28);
        // The neighbouring index is a year one apart, hence not leap; the day wheel shrinks to top
        // index 27 and the chosen index 28 is clamped to 27, which is why the saved date ends
        // -2-28.
        turn(info, R.id.picker_year, date, leap - 1);
        assertEquals(27, day.getMaxValue());
        click(date.findViewById(R.id.btn_time_complete));
        String birthday = year.getDisplayedValues()[leap - 1].replace("年", "") + "-2-28";
        assertEquals(birthday, ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString());
        // Colour index 2 is what later shows up in the store as "绿色".
        pick(info, R.id.ll_color, R.id.picker_color, 2, R.id.btn_flowercolor_complete);
        // For the lambda's duration flower/list.aspx answers with no elements; tapping the flower
        // row twice checks that each tap, not only the first, shows the server's message.
        Broken.during(backend, "flower/list.aspx", r -> Map.of("res", 1, "msg", "暂无花卉", "elements", List.of()), () -> {
            for (int i = 0; i < 2; i++) {
                submit(info, R.id.ll_takerush);
                assertEquals("暂无花卉", lastToast());
            }
        });
        // Once the normal answer is back, like-wheel index 3 gives the lily, stored for the user
        // as flower id 201.
        pick(info, R.id.ll_takerush, R.id.picker_like, 3, R.id.btn_flowerlike_complete);
        assertEquals("百合", ((TextView) info.findViewById(R.id.tv_flowername)).getText().toString());
        click(info.findViewById(R.id.ll_edit_name));
        Intent edit = Shadows.shadowOf(info).getNextStartedActivity();
        EditPersonalAty name = launch(EditPersonalAty.class, edit);
        ((EditText) name.findViewById(R.id.edt_name)).setText("花花");
        click(name.findViewById(R.id.tv_right_btn));
        // The editor's result is handed back to the info screen by hand, because the two
        // activities were launched separately and nothing routes results between them.
        Shadows.shadowOf(info).receiveResult(edit, Shadows.shadowOf(name).getResultCode(), Shadows.shadowOf(name).getResultIntent());
        submit(info, R.id.btn_save);
        assertTrue(info.isFinishing());
        // One joined string checks all four saved fields at once: name, sex, colour and flower id.
        assertEquals("花花/女/绿色/201", user.name + "/" + user.sex + "/" + user.color + "/" + user.flower);
        assertEquals("花花", MyApplicaction.getController().getName());
    }

    /**
     * Covers a FAQ page, then the red envelope's three gates in order: no deposit, deposit without
     * WeChat binding, and bound, followed by a repeat claim and the delayed dialog against a
     * stopped or destroyed page.
     */
    @Test
    public void pagesRedEnvelopeAndWeChatBinding() {
        // typeurl_id 1 with type 3 must load the FAQ details page for id 3 and set its title.
        WebAty faq = launch(WebAty.class, new Intent().putExtra("typeurl_id", 1).putExtra("type", 3));
        assertEquals("http://203.0.113.10/json/faq/faqdetails.aspx?id=3", Shadows.shadowOf((android.webkit.WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("问题详情", ((TextView) faq.findViewById(R.id.tv_titlebar_name)).getText().toString());

        // One envelope intent is reused for every visit below; the state that changes between
        // visits lives in the store user.
        Intent envelope = new Intent(RuntimeEnvironment.getApplication(), WebAty.class).putExtra("toid", "8101");
        WebAty noDeposit = launch(WebAty.class, envelope);
        assertEquals("是否去缴纳押金!", dialogText(noDeposit));
        // Without a deposit the page asks to pay one, and confirming must open the deposit payment
        // screen.
        dialogButton(noDeposit, R.id.btn_confirm);
        assertEquals(PayCashpledgeAty.class.getName(), nextStarted(noDeposit));

        user.cashpledge = Store.DEPOSIT;
        WebAty unbound = launch(WebAty.class, envelope);
        // With a deposit but no unionid the page starts the WeChat sign-in; that request is taken
        // off the queue and an approved answer is fed through the WeChat entry activity.
        waitFor("the sign-in request to the WeChat app", () -> Shadows.shadowOf(unbound).peekNextStartedActivity() != null);
        Shadows.shadowOf(unbound).getNextStartedActivity();
        weChatAnswers(WXEntryActivity.class, AccountTest.approved("wechat-carol"));
        waitFor("the binding", () -> "绑定成功".equals(lastToast()));
        assertTrue(user.unionid != null);

        WebAty bound = launch(WebAty.class, envelope);
        // The first bound visit credits 5 yuan to the purse; the second shows it already claimed
        // and leaves the balance at 5.00, so a claim pays out once per user.
        assertEquals("恭喜获得红包5元，已存入钱包", dialogText(bound));
        assertEquals("5.00", user.balance);
        WebAty again = launch(WebAty.class, envelope);
        assertEquals("红包已领取", dialogText(again));
        assertEquals("5.00", user.balance);

        ActivityController<WebAty> away = envelopePage(envelope);
        // The page is stopped before its two-second delay ends; after idling three seconds no
        // fragment tagged "df" may have been added to the stopped page.
        away.pause().stop();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, away.get().getSupportFragmentManager().findFragmentByTag("df"));
        away.start().resume();
        // After restarting, the page must still show the already-claimed message.
        assertEquals("红包已领取", dialogText(away.get()));
        // A page destroyed before the delay ends; idling past the delay lets the pending work run
        // against the destroyed page.
        envelopePage(envelope).pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The envelope's page, once its answer has come: the dialog is then two seconds away. */
    private static ActivityController<WebAty> envelopePage(Intent envelope) {
        // setup takes the activity through create, start and resume; the web view's loaded url is
        // used as the sign that the envelope's answer has arrived.
        ActivityController<WebAty> page = Robolectric.buildActivity(WebAty.class, envelope).setup();
        waitFor("the envelope", () -> Shadows.shadowOf((android.webkit.WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl() != null);
        return page;
    }
}
