/*
 * Tests of the order screens for a fresh user who has paid a deposit and holds 100.00 in the
 * purse. rent() creates a real lease through the order screen, steps through the door dialog once
 * with the door open and once closed, and returns the store's order. The tests then list, detail,
 * share and relet that order, relet against failing server and Alipay answers, return the flowers
 * to another empty slot, and file an appeal and a fault report with a picture. Results are checked
 * on the store's order, slot and report objects.
 */
package com.cynolia.flowerlease;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cynolia.flowerlease.activitys.MalfunctionRepairAty;
import com.cynolia.flowerlease.activitys.MyOrderAty;
import com.cynolia.flowerlease.activitys.MyOrderDetailsAty;
import com.cynolia.flowerlease.activitys.OrderAppealAty;
import com.cynolia.flowerlease.activitys.ReturnFlowerAty;
import com.cynolia.flowerlease.activitys.ReturnorReletPayAty;
import com.cynolia.flowerlease.activitys.SelectDevicenumberAty;
import com.cynolia.flowerlease.activitys.SubmitOrdersAty;
import com.cynolia.flowerlease.views.SeatTable;
import com.cynolia.flowerlease.wxapi.WXPayEntryActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Broken;
import backend.Store;
import backend.WeChatPay;

import static com.cynolia.flowerlease.RentTest.dialogButton;
import static com.cynolia.flowerlease.RentTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My orders, details and share, return, relet, appeal, fault report. */
public class OrdersTest extends AppTest {
    private Store.User user;
    /**
     * Branch 1's cabinet; rent() and the return test both work with its slots.
     */
    private Store.Cabinet cabinet;

    @Before
    public void signIn() {
        // Same 11-digit scheme as the flower tests, with prefix "134", e.g. remainder 12345678
        // gives 13411234567.
        user = backend.store.addUser("134" + (System.nanoTime() % 100_000_000 + 100_000_000L) / 10, "orderpw1");
        user.cashpledge = Store.DEPOSIT;
        user.balance = "100.00";
        MyApplicaction.getController().setMemberid(user.memberid);
        cabinet = backend.store.branches.get(1).cabinet;
    }

    /** A lease rented through the order screen and paid from the purse; its door is closed again. */
    private Store.Order rent() {
        // Status 1 marks a slot that holds flowers (a returned slot becomes 1); orElseThrow fails
        // the test if none is left.
        Store.Slot slot = cabinet.slots.stream().filter(s -> s.status == 1).findFirst().orElseThrow();
        // The slot id travels in the extra named "bankcard", which the order screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrdersAty.class).putExtra("bankcard", slot.id);
        SubmitOrdersAty submit = launch(SubmitOrdersAty.class, intent);
        waitFor("the lease", () -> ((TextView) submit.findViewById(R.id.tv_name)).getText().length() > 0);
        click(submit.findViewById(R.id.btn_pay));
        waitFor("the payment", () -> Shadows.shadowOf(submit).peekNextStartedActivity() != null);
        Intent details = Shadows.shadowOf(submit).getNextStartedActivity();
        MyOrderDetailsAty door = launch(MyOrderDetailsAty.class, details);
        // Dismissing the take-out dialog makes the screen check the door: with the slot door still
        // open the toast says it is not closed.
        assertEquals("请将花卉从格子中取走\n并关好门", dialogText(door));
        dialogButton(door, R.id.btn_cancel);
        waitFor("the door's state", () -> "柜门未关闭，请关好柜门".equals(lastToast()));
        slot.doorOpen = false;
        // After closing the door in the store, a fresh details screen and the same dismissal must
        // report the door closed.
        RentTest.dialogButton(launch(MyOrderDetailsAty.class, details), R.id.btn_cancel);
        waitFor("the door's state", () -> "柜门已关闭".equals(lastToast()));
        // The serial number from the details intent is the key for finding the store's order.
        return backend.store.order(details.getStringExtra("serialnumber"));
    }

    private MyOrderAty orders() {
        MyOrderAty list = launch(MyOrderAty.class, null);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Rows are bound after the order list answers, so the helper waits for at least one child.
        waitFor("the orders", () -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return list;
    }

    @Test
    public void listDetailsShareAndRelet() {
        Store.Order lease = rent();
        MyOrderAty list = orders();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // A fresh user has only the lease just rented, so row 0 is that order.
        assertEquals("订单号:\t" + lease.serialnumber, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_serialnumber)).getText().toString());
        click(rows.getChildAt(0));
        MyOrderDetailsAty details = launch(MyOrderDetailsAty.class, Shadows.shadowOf(list).getNextStartedActivity());
        waitFor("the details", () -> "共享中".contentEquals(((TextView) details.findViewById(R.id.tv_status)).getText()));
        click(details.findViewById(R.id.img_right_btn));
        // Sharing starts with a permission request; the grant is then answered directly with 0,
        // PERMISSION_GRANTED.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(details).getNextStartedActivity().getAction());
        details.onRequestPermissionsResult(123, new String[0], new int[]{0});
        waitFor("the share", () -> ShareAction.getLast() != null);
        assertEquals("共享花卉，扫码即取", ShareAction.getLast().getWeb().getTitle());

        click(rows.getChildAt(0).findViewById(R.id.btn_relet));
        Intent reletIntent = opened(list, ReturnorReletPayAty.class);
        ReturnorReletPayAty relet = launch(ReturnorReletPayAty.class, reletIntent);
        waitFor("the relet", () -> ((TextView) relet.findViewById(R.id.tv_name)).getText().length() > 0);
        // The end date is read before paying, because the relet moves it forward by Store.DAYS.
        java.time.LocalDateTime end = lease.echopudate;
        ((RadioGroup) relet.findViewById(R.id.radiogroup)).check(R.id.radio_wx);
        submit(relet, R.id.btn_pay);
        // The backend records the WeChat payment as done before the app receives its PayResp
        // through the pay entry activity.
        WeChatPay.paid(backend);
        weChatAnswers(WXPayEntryActivity.class, new PayResp());
        assertEquals("续租成功", dialogText(launch(MyOrderDetailsAty.class, Shadows.shadowOf(relet).getNextStartedActivity())));
        assertEquals(end.plusDays(Store.DAYS), lease.echopudate);
    }

    @Test
    public void reletWhenTheServerFails() {
        Store.Order lease = rent();
        String fail = RuntimeEnvironment.getApplication().getString(R.string.fail);
        Intent reletIntent = new Intent(RuntimeEnvironment.getApplication(), ReturnorReletPayAty.class)
                .putExtra("typeId", 4).putExtra("serialnumber", lease.serialnumber);
        Broken.during(backend, "order/relet.aspx", Broken.EMPTY, () -> {
            ReturnorReletPayAty noDetails = launch(ReturnorReletPayAty.class, reletIntent);
            waitFor("the empty answer", noDetails::isFinishing);
            assertEquals(fail, lastToast());
        });
        // A one-element array lets the lambda hand out the launched activity, since a lambda may
        // only capture effectively final locals.
        ReturnorReletPayAty[] relet = new ReturnorReletPayAty[1];
        Broken.during(backend, "order/relet.aspx", Broken.NONE, () -> {
            relet[0] = launch(ReturnorReletPayAty.class, reletIntent);
            waitFor("the failed details", () -> fail.equals(lastToast()));
        });
        ((RadioGroup) relet[0].findViewById(R.id.radiogroup)).check(R.id.radio_alipay);
        submit(relet[0], R.id.btn_pay);
        // With its normal answer, the Alipay step reports the payment as not made.
        waitFor("Alipay's unpaid answer", () -> "支付异常!".equals(lastToast()));
        // An empty Alipay answer must show the generic failure text instead.
        Broken.during(backend, "pay/alipay.aspx", Broken.EMPTY, () -> {
            submit(relet[0], R.id.btn_pay);
            waitFor("the empty Alipay answer", () -> fail.equals(lastToast()));
        });
    }

    @Test
    public void returnTheFlowersThenTheOrderIsComplete() {
        Store.Order lease = rent();
        // The cabinet is chosen by its identity code, as a scan would supply it.
        Intent toCabinet = new Intent(RuntimeEnvironment.getApplication(), SelectDevicenumberAty.class).putExtra("identitycode", cabinet.code);
        SelectDevicenumberAty select = launch(SelectDevicenumberAty.class, toCabinet);
        SeatTable seats = select.findViewById(R.id.seatView);
        // A non-null slot at (2, 0) signals that the slot grid has been laid out.
        waitFor("the slots", () -> seats.slotAt(2, 0) != null);
        Store.Slot empty = cabinet.slots.stream().filter(s -> s.status == 0 && s != lease.slot).findFirst().orElseThrow();
        // Store rows and columns count from 1 while the seat table counts from 0, e.g. row 3 col 1
        // is clicked as (2, 0).
        seats.click(empty.row - 1, empty.cos - 1);
        click(select.findViewById(R.id.btn_complete));
        Intent returnIntent = opened(select, ReturnFlowerAty.class);
        ReturnFlowerAty giveBack = launch(ReturnFlowerAty.class, returnIntent);
        waitFor("the lease", () -> ((TextView) giveBack.findViewById(R.id.tv_name)).getText().length() > 0);
        click(giveBack.findViewById(R.id.btn_return));
        // The first return tap's dialog is cancelled; the second is confirmed, and only then may
        // the slot's door open.
        RentTest.dialogCancelled(giveBack);
        click(giveBack.findViewById(R.id.btn_return));
        assertEquals("是否归还花卉!", dialogText(giveBack));
        dialogButton(giveBack, R.id.btn_confirm);
        waitFor("the open slot", () -> Shadows.shadowOf(giveBack).peekNextStartedActivity() != null);
        assertTrue(empty.doorOpen);
        MyOrderDetailsAty door = launch(MyOrderDetailsAty.class, Shadows.shadowOf(giveBack).getNextStartedActivity());
        assertEquals("请将花卉放入格子中\n并关好门", dialogText(door));
        empty.doorOpen = false;
        dialogButton(door, R.id.btn_cancel);
        waitFor("the return", () -> "还花成功".equals(lastToast()));
        // After the door is closed, the order's state must be 2, the slot must hold flowers again,
        // and the list row must lose its relet button.
        assertEquals(2, lease.state);
        assertEquals(1, empty.status);
        RecyclerView rows = orders().findViewById(R.id.recyclerview);
        assertEquals(null, rows.getChildAt(0).findViewById(R.id.btn_relet));
    }

    private static String picture() throws Exception {
        // A QR bitmap is written as a PNG into the cache so the picker result points at a real
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            RentTest.qr("photo").compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Adds a picture through the picker, as the user picks it in Android's picture picker. */
    private static void addPicture(Activity activity, int requestCode) throws Exception {
        RecyclerView pictures = activity.findViewById(R.id.recycler_view);
        waitFor("the add button", () -> pictures.getChildCount() > 0);
        click(pictures.getChildAt(0));
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file comes back as a file Uri; afterwards the adapter must hold two items.
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
        assertEquals(2, pictures.getAdapter().getItemCount());
    }

    @Test
    public void appealAndReportAFault() throws Exception {
        Store.Order lease = rent();
        OrderAppealAty appeal = launch(OrderAppealAty.class, new Intent().putExtra("id", lease.id));
        addPicture(appeal, 188);
        ((EditText) appeal.findViewById(R.id.edt_content)).setText("花瓣有破损");
        click(appeal.findViewById(R.id.btn_submit));
        assertEquals("请选择申诉原因", lastToast());
        click(appeal.findViewById(R.id.tv_reason));
        waitFor("the reasons", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.picker_allege) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pop_complete));
        assertEquals("花卉有损坏", ((TextView) appeal.findViewById(R.id.tv_reason)).getText().toString());
        submit(appeal, R.id.btn_submit);
        assertEquals("申诉已提交", lastToast());
        assertTrue(appeal.isFinishing());
        Store.Report report = backend.store.reports.get(backend.store.reports.size() - 1);
        assertEquals("花卉有损坏/花瓣有破损/1", report.cause + "/" + report.text + "/" + report.pictures);

        MalfunctionRepairAty repair = launch(MalfunctionRepairAty.class, null);
        click(repair.findViewById(R.id.btn_submit));
        // The fault report checks the device number in turn: empty is refused locally, unknown
        // "404" is refused by the server, and the cabinet's real code with one picture succeeds.
        assertEquals("请输入设备的设备号!", lastToast());
        ((EditText) repair.findViewById(R.id.edt_facility)).setText("404");
        ((EditText) repair.findViewById(R.id.edt_content)).setText("柜门打不开");
        submit(repair, R.id.btn_submit);
        assertEquals("设备号不存在", lastToast());
        ((EditText) repair.findViewById(R.id.edt_facility)).setText(cabinet.code);
        addPicture(repair, PictureConfig.CHOOSE_REQUEST);
        submit(repair, R.id.btn_submit);
        assertEquals("报修成功", lastToast());
        assertTrue(repair.isFinishing());
        assertEquals(1, backend.store.reports.get(backend.store.reports.size() - 1).pictures);
    }
}
