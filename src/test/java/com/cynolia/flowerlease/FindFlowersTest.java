/*
 * Tests the branch-finding screens with a faked GPS fix. Each test starts at one position set
 * through the shadow LocationManager; the map test moves to a second position and checks that a
 * refresh follows it. The map test follows a marker to navigation, switches to the list view, then
 * listens on EventBus while pressing back. The search test checks the address tips, opens the
 * network list for one tip, refuses navigation without a location, and pages the list.
 */
package com.cynolia.flowerlease;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.help.Tip;
import com.cynolia.flowerlease.activitys.FlowershareAty;
import com.cynolia.flowerlease.activitys.NavigationAty;
import com.cynolia.flowerlease.activitys.NetworkListAty;
import com.cynolia.flowerlease.activitys.SearchFlowerAty;
import com.cynolia.flowerlease.entity.IntentServiceResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The map and list of branches, address search, the network list and navigation. */
public class FindFlowersTest extends AppTest {

    /**
     * Runs before each test, so every screen starts from the same last known GPS location.
     */
    @Before
    public void standAtHongqiao() {
        standAt(31.1940, 121.3200);
    }

    /**
     * Replaces the GPS provider's last known location in the shadow LocationManager. Tests call it
     * again to move, then ask the screen to refresh.
     */
    private static void standAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Codes of the IntentServiceResult events received while this test object is registered on
     * EventBus.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(IntentServiceResult result) {
        events.add(result.getCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void mapAndListShowTheBranchesNearMe() {
        FlowershareAty share = Robolectric.buildActivity(FlowershareAty.class).setup().get();
        MapView mapView = share.findViewById(R.id.map);
        AMap map = mapView.getMap();
        // Waits until every branch in the store has a marker on the screen.
        waitFor("the branches on the map", () -> map.getMapScreenMarkers().size() == backend.store.branches.size());
        Marker marker = map.getMapScreenMarkers().get(0);
        map.clickMarker(marker);
        assertTrue(marker.isInfoWindowShown());
        assertEquals("虹桥火车站花柜", ((TextView) mapView.findViewById(R.id.tv_name)).getText().toString());
        // A touch is sent at the info window's position rather than performClick, so whatever view
        // lies on top there takes it.
        tap(share, mapView.findViewById(R.id.ll_navigation));
        Intent navigation = opened(share, NavigationAty.class);
        // The latitude travels as a string with four decimals.
        assertEquals("31.1943", navigation.getStringExtra("lat"));
        NavigationAty route = Robolectric.buildActivity(NavigationAty.class, navigation).setup().get();
        // From the start fix at 31.1940 to this branch at 31.1943 the screen shows about 0.03 km.
        assertEquals("距网点约0.03km", ((TextView) route.findViewById(R.id.tv_distance)).getText().toString());
        // Clicking the same marker again hides its window.
        map.clickMarker(marker);
        assertTrue(!marker.isInfoWindowShown());
        standAt(31.2234, 121.4458);
        click(share.findViewById(R.id.img_refresh));
        // The refresh must both copy the new fix into the controller and reload the markers, with
        // the first marker now in the new area.
        waitFor("the branches near the new place", () -> MyApplicaction.getController().getLat() == 31.2234
                && map.getMapScreenMarkers().size() == backend.store.branches.size()
                && map.getMapScreenMarkers().get(0).getSnippet().contains("静安寺"));

        click(share.findViewById(R.id.btn_network));
        // The check allows the list view not to exist yet when the tab is pressed.
        waitFor("the list", () -> share.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) share.findViewById(R.id.recyclerview)).getChildCount() > 0);
        RecyclerView list = share.findViewById(R.id.recyclerview);
        assertEquals(backend.store.branches.size(), list.getAdapter().getItemCount());
        assertEquals("静安寺花柜", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The nearest branch sits at the new fix, so its distance shows as 0.00 km.
        assertEquals("相距:0.00km", ((TextView) list.getChildAt(0).findViewById(R.id.tv_distance)).getText().toString());
        // Tapping a row opens a details dialog for the same branch; navigation starts from that
        // dialog.
        click(list.getChildAt(1));
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString(),
                ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        click(details.findViewById(R.id.ll_navigation));
        assertEquals(NavigationAty.class.getName(), nextStarted(share));

        // The subscription covers only the back tap, and finally removes it so that a failed
        // assert does not leave this object registered.
        EventBus.getDefault().register(this);
        try {
            click(share.findViewById(R.id.img_left_btn));
            // The back button posts exactly one event, with code 60000, and closes the screen.
            assertEquals(List.of(60000), events);
            assertTrue(share.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void searchAPlaceThenPageItsNetworkList() {
        SearchFlowerAty search = Robolectric.buildActivity(SearchFlowerAty.class).setup().get();
        EditText words = search.findViewById(R.id.edt_keywords);
        ListView tips = search.findViewById(R.id.lv_tip);
        // Searching with empty text only shows a toast asking for an address.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入具体地址", lastToast());
        words.setText("中山");
        waitFor("the tips", () -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
        // Clearing the text removes the adapter instead of leaving an empty one.
        words.setText("");
        assertNull(tips.getAdapter());
        words.setText("虹桥");
        waitFor("the tips", () -> tips.getAdapter() != null && tips.getAdapter().getCount() == 3);
        assertEquals("虹桥天地", ((Tip) tips.getAdapter().getItem(1)).getName());
        // Choosing the second tip closes the search and opens the network list for it.
        tips.performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());
        Intent intent = opened(search, NetworkListAty.class);

        NetworkListAty networks = Robolectric.buildActivity(NetworkListAty.class, intent).setup().get();
        RecyclerView list = networks.findViewById(R.id.recyclerview);
        waitFor("the first page", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first page holds 10 rows, the nearest being the branch at the chosen place.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("虹桥天地花柜", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // A latitude of 0 makes navigation fail with a toast. Restoring the coordinates lets the
        // same dialog start navigation.
        MyApplicaction.getController().setLat(0);
        click(list.getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_navigation));
        assertEquals("定位获取失败", lastToast());
        MyApplicaction.getController().setLat(31.194);
        MyApplicaction.getController().setLng(121.32);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_navigation));
        Intent navigation = Shadows.shadowOf(networks).getNextStartedActivity();
        assertEquals("31.1929", navigation.getStringExtra("lat"));
        // Scrolling to position 11 pulls the next page; once it arrives the adapter holds 13
        // items.
        assertEquals("世纪公园花柜", ((TextView) scrollToEnd(list, 11).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(13, list.getAdapter().getItemCount());
    }
}
