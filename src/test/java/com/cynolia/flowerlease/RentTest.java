/*
 * Covers renting from a cabinet: the cabinet is reached by QR scan or by typed code, then a slot
 * is picked, the deposit paid, and the rent paid until the slot's door opens. Before each test a
 * new member is signed in, and the cabinet used is that of the first branch in backend.store.
 * Effects are checked on the Store objects as well as the screens: user balance and cashpledge,
 * slot status and doorOpen, order state. The static helpers qr, dialogButton, dialogCancelled and
 * dialogText are shared with the other tests. Each finds the app's dialog through the fragment tag
 * "df", waiting until it exists.
 */
package com.cynolia.flowerlease;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cynolia.flowerlease.activitys.InputDevicenumberAty;
import com.cynolia.flowerlease.activitys.MyOrderDetailsAty;
import com.cynolia.flowerlease.activitys.PayCashpledgeAty;
import com.cynolia.flowerlease.activitys.ScanCodeAty;
import com.cynolia.flowerlease.activitys.SelectDevicenumberAty;
import com.cynolia.flowerlease.activitys.SubmitOrdersAty;
import com.cynolia.flowerlease.views.SeatTable;
import com.cynolia.flowerlease.wxapi.WXPayEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.Store;
import backend.WeChatPay;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Scan or type a cabinet, pick a slot, pay the deposit and the rent, the door opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RentTest extends AppTest {
    private Store.User user;
    /**
     * Subclass field initialisers run after the base class constructor, so backend is read as it
     * stands at construction.
     */
    private final Store.Cabinet cabinet = backend.store.branches.get(0).cabinet;

    @Before
    public void signIn() {
        // The phone derivation is the same as in PersonalCentreTest, with a 135 prefix. A
        // non-negative nanoTime always yields eleven digits.
        user = backend.store.addUser("135" + (System.nanoTime() % 100_000_000 + 100_000_000L) / 10, "rentpw1");
        MyApplicaction.getController().setMemberid(user.memberid);
    }

    static Bitmap qr(String text) throws Exception {
        // The text is encoded into a 200×200 module matrix. Each true module becomes a black pixel
        // and each false one a white pixel, giving a bitmap that ZXing can decode back to the
        // text.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    static void dialogButton(FragmentActivity activity, int id) {
        // getDialog is read only after the "df" fragment has appeared, since the dialog is shown
        // asynchronously.
        waitFor("the dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("df") != null);
        click(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df")).getDialog().findViewById(id));
    }

    /** Cancels the dialog; once it is gone, no back stack entry of it is left to eat a Back press. */
    static void dialogCancelled(FragmentActivity activity) {
        dialogButton(activity, R.id.btn_cancel);
        waitFor("the closed dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("df") == null);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    static String dialogText(FragmentActivity activity) {
        waitFor("the dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("df") != null);
        // v_context is the dialog's message view.
        return ((TextView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df")).getDialog()
                .findViewById(R.id.v_context)).getText().toString();
    }

    private SelectDevicenumberAty slots(Intent intent) {
        return Robolectric.buildActivity(SelectDevicenumberAty.class, intent).setup().get();
    }

    private Store.Slot slot(int status) {
        // Picks the first slot with the given status outside the top-left 2×2 corner. Row 1,
        // column 3 qualifies, while row 2, column 2 does not. Rows and columns are 1-based, and
        // orElseThrow fails the test when no slot matches. In these tests status 0 is an empty
        // slot and 1 a slot holding flowers.
        return cabinet.slots.stream().filter(s -> s.status == status && (s.row > 2 || s.cos > 2)).findFirst().orElseThrow();
    }

    @Test
    public void scanOrTypeTheCabinet() throws Exception {
        ActivityController<ScanCodeAty> scanning = Robolectric.buildActivity(ScanCodeAty.class).setup();
        ScanCodeAty scan = scanning.get();
        ZXingView camera = scan.findViewById(R.id.zxingview);
        click(scan.findViewById(R.id.img_flashlights));
        // Each click on the icon toggles the ZXingView's flashlight.
        assertTrue(camera.isFlashlightOpen());
        click(scan.findViewById(R.id.img_flashlights));
        assertTrue(!camera.isFlashlightOpen());
        // The code's JSON gives the cabinet as toid, and the scan must open slot selection with
        // that same toid.
        camera.decodeQRCode(qr("http://203.0.113.10/qr?json={\"toid\":\"" + cabinet.code + "\",\"types\":\"1\"}"));
        Intent byScan = opened(scan, SelectDevicenumberAty.class);
        assertEquals(cabinet.code, byScan.getStringExtra("toid"));
        // The light is switched on again so that destroying the activity below can be seen to turn
        // it off.
        click(scan.findViewById(R.id.img_flashlights));

        click(scan.findViewById(R.id.img_devicenumber));
        InputDevicenumberAty input = Robolectric.buildActivity(InputDevicenumberAty.class,
                Shadows.shadowOf(scan).getNextStartedActivity()).setup().get();
        click(input.findViewById(R.id.btn_complete));
        // An empty device number only raises a toast and starts nothing.
        assertEquals("请输入设备号", lastToast());
        ((EditText) input.findViewById(R.id.edt_code)).setText("999");
        click(input.findViewById(R.id.btn_complete));
        SelectDevicenumberAty unknown = slots(Shadows.shadowOf(input).getNextStartedActivity());
        // An unknown number still opens slot selection, which reports that device 999 does not
        // exist. Its cancel button closes that screen.
        assertEquals("设备号999不存在", dialogText(unknown));
        dialogButton(unknown, R.id.btn_cancel);
        assertTrue(unknown.isFinishing());
        scanning.pause().stop().destroy();
        assertTrue(!camera.isFlashlightOpen());
    }

    @Test
    public void depositThenRentWithThePurseOpensTheDoor() {
        Intent toCabinet = new Intent(RuntimeEnvironment.getApplication(), SelectDevicenumberAty.class).putExtra("toid", cabinet.code);
        SelectDevicenumberAty needsDeposit = slots(toCabinet);
        // A member without a deposit is asked to pay it before any slot is shown.
        assertEquals("是否去缴纳押金!", dialogText(needsDeposit));
        dialogButton(needsDeposit, R.id.btn_confirm);
        Intent depositIntent = Shadows.shadowOf(needsDeposit).getNextStartedActivity();
        // The deposit amount, 99.00, is passed to the payment screen as scashpledge.
        assertEquals("99.00", depositIntent.getStringExtra("scashpledge"));
        PayCashpledgeAty deposit = Robolectric.buildActivity(PayCashpledgeAty.class, depositIntent).setup().get();
        assertEquals("¥99.00", ((TextView) deposit.findViewById(R.id.tv_money)).getText().toString());
        click(deposit.findViewById(R.id.btn_pay));
        // Alipay is the default, and its answer is a payment error. The deposit stays 0.00.
        waitFor("Alipay's answer", () -> "支付异常!".equals(lastToast()));
        assertEquals("0.00", user.cashpledge);
        ((RadioGroup) deposit.findViewById(R.id.radiogroup)).check(R.id.radio_wx);
        submit(deposit, R.id.btn_pay);
        WeChatPay.paid(backend);
        // The WeChat payment is marked paid on the backend before the success response reaches the
        // entry activity. The deposit screen then returns RESULT_OK to its caller.
        weChatAnswers(WXPayEntryActivity.class, new PayResp());
        assertEquals("支付成功!", lastToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(deposit).getResultCode());
        assertEquals("99.00", user.cashpledge);

        SelectDevicenumberAty select = slots(toCabinet);
        SeatTable seats = select.findViewById(R.id.seatView);
        // Slots load asynchronously; cell (2, 0) existing means the table has been filled.
        waitFor("the slots", () -> seats.slotAt(2, 0) != null);
        Store.Slot empty = slot(0);
        // SeatTable coordinates are zero-based, hence the minus one on the store's 1-based row and
        // cos.
        seats.click(empty.row - 1, empty.cos - 1);
        assertEquals("该格子没有花卉，请选择其他格子", dialogText(select));
        Store.Slot full = slot(1);
        seats.click(full.row - 1, full.cos - 1);
        assertEquals(View.VISIBLE, select.findViewById(R.id.ll_cabinet).getVisibility());
        assertEquals(full.row + "排" + full.cos + "号", ((TextView) select.findViewById(R.id.tv_position)).getText().toString());
        click(select.findViewById(R.id.btn_complete));
        Intent submitIntent = opened(select, SubmitOrdersAty.class);
        // The chosen slot's id travels under the extra name bankcard.
        assertEquals(full.id, submitIntent.getStringExtra("bankcard"));

        SubmitOrdersAty submit = Robolectric.buildActivity(SubmitOrdersAty.class, submitIntent).setup().get();
        waitFor("the lease", () -> ((TextView) submit.findViewById(R.id.tv_name)).getText().length() > 0);
        assertEquals(backend.store.branches.get(0).name, ((TextView) submit.findViewById(R.id.tv_name)).getText().toString());
        click(submit.findViewById(R.id.btn_pay));
        // The purse is the default method, and with a balance of 0.00 it is refused for lack of
        // funds.
        waitFor("the purse's answer", () -> "余额不足，请先充值".equals(lastToast()));
        ((RadioGroup) submit.findViewById(R.id.radiogroup)).check(R.id.radio_alipay);
        click(submit.findViewById(R.id.btn_pay));
        // A failed Alipay payment leaves the slot full (status 1).
        waitFor("Alipay's answer", () -> "支付异常!".equals(lastToast()) && full.status == 1);
        user.balance = "50.00";
        ((RadioGroup) submit.findViewById(R.id.radiogroup)).check(R.id.radio_purse);
        click(submit.findViewById(R.id.btn_pay));
        waitFor("the paid lease", () -> Shadows.shadowOf(submit).peekNextStartedActivity() != null);
        Intent details = opened(submit, MyOrderDetailsAty.class);
        // 50.00 minus 30.10 shows the rent charged from the purse was 19.90. Paying also opens the
        // door, empties the slot and sets the order's state to 1.
        assertEquals("30.10", user.balance);
        assertTrue(full.doorOpen);
        assertEquals(0, full.status);
        assertEquals(1, backend.store.order(details.getStringExtra("serialnumber")).state);
    }
}
