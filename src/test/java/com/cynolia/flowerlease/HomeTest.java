/*
 * Tests of the home fragment hosted in a bare FragmentActivity, checking that its banner, kind
 * grid and entry rows show the store's data and that each tap opens the expected screen. home
 * waits until the server data has been bound before any assertion runs. The second test trims the
 * store's kinds and puts them back in finally, so the shared store is whole again for other tests.
 */
package com.cynolia.flowerlease;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynolia.flowerlease.activitys.LoginAty;
import com.cynolia.flowerlease.activitys.MyMessageAty;
import com.cynolia.flowerlease.activitys.ScanCodeAty;
import com.cynolia.flowerlease.activitys.TakeRushListAty;
import com.cynolia.flowerlease.activitys.WebAty;
import com.cynolia.flowerlease.fragment.HomeFragment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;

/** Home's icons, banner, flower kinds, refresh and entries. */
public class HomeTest extends AppTest {

    private FragmentActivity home() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        GridView kinds = activity.findViewById(R.id.gv_flowertype);
        // The grid adapter being set and the shared entry's label (child 1 of its row) reading
        // "扫码共享" together mark that the home answer has been applied.
        waitFor("the home data", () -> kinds.getAdapter() != null
                && "扫码共享".contentEquals(((TextView) ((LinearLayout) activity.findViewById(R.id.ll_shared)).getChildAt(1)).getText()));
        return activity;
    }

    @Test
    public void homeShowsTheServersDataAndOpensItsEntries() {
        FragmentActivity activity = home();
        Banner banner = activity.findViewById(R.id.banner);
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        click(banner.getViewPager().getChildAt(0));
        // The first banner page must open the web screen with content id 1.
        assertEquals("http://203.0.113.10/json/content.aspx?id=1", opened(activity, WebAty.class).getStringExtra("url"));

        GridView kinds = activity.findViewById(R.id.gv_flowertype);
        assertEquals(6, kinds.getCount());
        // Grid position 2 opens the list for flowerid 3, the third kind.
        kinds.performItemClick(null, 2, 2);
        assertEquals(3, opened(activity, TakeRushListAty.class).getIntExtra("flowerid", -1));

        // The three entry rows open the web screen with types 4, 5 and 6 in that order, which the
        // loop checks as 4 + i.
        int[] entries = {R.id.ll_shared, R.id.ll_return, R.id.ll_replacement};
        for (int i = 0; i < 3; i++) {
            click(activity.findViewById(entries[i]));
            assertEquals(4 + i, opened(activity, WebAty.class).getIntExtra("type", -1));
        }
        click(activity.findViewById(R.id.img_left_btn));
        opened(activity, MyMessageAty.class);
        // The scanner button leads to log-in while no member id is set, and to the scanner once
        // one is.
        click(activity.findViewById(R.id.img_right_btn));
        opened(activity, LoginAty.class);
        MyApplicaction.getController().setMemberid("m1");
        click(activity.findViewById(R.id.img_right_btn));
        opened(activity, ScanCodeAty.class);

        // With the camera denied, the tap asks for the permission; granting it through
        // onRequestPermissionsResult must then open the scanner.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(activity.findViewById(R.id.img_right_btn));
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        opened(activity, ScanCodeAty.class);
    }

    @Test
    public void fewerKindsThanCellsAndRefresh() {
        // The full kind list is copied so finally can restore it.
        List<Store.Kind> kept = new ArrayList<>(backend.store.kinds);
        // Keeps only the first three kinds, so the six-cell grid must show exactly three, the
        // third being "康乃馨".
        backend.store.kinds.subList(3, backend.store.kinds.size()).clear();
        try {
            FragmentActivity activity = home();
            GridView kinds = activity.findViewById(R.id.gv_flowertype);
            assertEquals(3, kinds.getCount());
            assertEquals("康乃馨", kinds.getAdapter().getView(2, null, kinds).<TextView>findViewById(R.id.tv_name).getText().toString());
            backend.store.kinds.clear();
            PtrFrameLayout ptr = activity.findViewById(R.id.ultra_ptr_frame);
            // Index 0 is the HomeFragment added by home(); it is driven as the pull-to-refresh
            // handler directly.
            Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
            ((in.srain.cube.views.ptr.PtrHandler) fragment).onRefreshBegin(ptr);
            // With the store's kinds emptied, a refresh must leave the grid with no cells.
            waitFor("the refreshed kinds", () -> kinds.getCount() == 0);
        } finally {
            backend.store.kinds.clear();
            backend.store.kinds.addAll(kept);
        }
    }
}
