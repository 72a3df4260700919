/*
 * Robolectric tests that log in as the demo account and drive the tracking screens. They cover the
 * OnlineTracking vehicle list, the TrackingDetail map screen, and the popups, relay, lock and
 * camera actions reached from them. Each test starts from loginAsDemo, reads the fragment in the
 * fmContent container, and uses waitFor because loads, geocoding and polls land later. Screens and
 * tests share state through Common's static fields: the shared popup window, the loaded vehicle
 * record, the selected vehicle id and the service URL. Some tests swap that URL to DOWN to make
 * requests fail.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers HostGeocoder as the shadow for every Geocoder the app creates, so each expected
 * address can be built from the coordinates alone.
 */
@Config(shadows = TrackingTest.HostGeocoder.class)
public class TrackingTest extends AppTest {

    /** The host's geocoder: one address line naming the point. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Ignores max and always returns exactly one address. Its line is the prefix followed by
         * the coordinates as Java prints doubles, e.g. 21.048 and 105.825 give "Gần 21.048,
         * 105.825".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Gần " + lat + ", " + lng);
            return Collections.singletonList(a);
        }
    }

    /**
     * Resolves the app's own string resource, so expectations follow the resources rather than
     * copied text.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Whatever fragment fills fmContent is the current screen; tests check its class to know which
     * screen is up.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fmContent);
    }

    /** The tracking screen, whose loads the login (or waitForTracking) waited for. */
    static OnlineTracking vehicleList(MainActivity main) {
        // Throws ClassCastException if another screen is showing.
        return (OnlineTracking) shown(main);
    }

    /** Taps the vehicle's row and waits for its detail and car marker. */
    static TrackingDetail openDetail(MainActivity main, int row) {
        OnlineTracking list = vehicleList(main);
        // The row is clicked by position with no row view and id 0.
        list.lvVehicleTracking.performItemClick(null, row, 0);
        // Waits for the car marker as well as the screen swap, because the map reaches the
        // fragment later through getMapAsync, and car needs mMap.
        waitFor(() -> shown(main) instanceof TrackingDetail && car((TrackingDetail) shown(main)) != null);
        return (TrackingDetail) shown(main);
    }

    static Marker car(TrackingDetail d) {
        if (d.mMap == null) return null;
        // The car is the marker titled with Common.Cph. The result is null before the map exists
        // or before that marker is added.
        for (Marker m : d.mMap.getMarkers()) if (m.getTitle().equals(Common.Cph)) return m;
        return null;
    }

    static View popup() {
        // Reads whichever popup the app last placed in Common.mPopupWindow.
        return Common.mPopupWindow.getContentView();
    }

    static JSONObject serverRecord() throws Exception {
        // Fetches the current vehicle's record from the service through the app's own URL and HTTP
        // helper, so assertions check what the server stored and not only the screen.
        return new JSONObject(Common.getDataFromInter(Common.GetUrlTrackingDetail()));
    }

    @Test
    public void firstScreenListsTheVehiclesWarnsOfExpiryAndRefreshes() {
        MainActivity main = loginAsDemo();
        OnlineTracking list = vehicleList(main);
        // Row 1 is the lost-signal vehicle. Its address comes from geocoding after the list loads,
        // so it is empty at first.
        waitFor(() -> list.adapter.getItem(1).getAddress().length() > 0);
        View lost = list.adapter.getView(1, null, list.lvVehicleTracking);
        assertEquals("29C-456.78", text(lost, R.id.txtCph));
        assertEquals("Mất tín hiệu", text(lost, R.id.txtStatusStr));
        assertTrue(text(lost, R.id.txtQuangDuong).endsWith(" km"));
        // The row shows the address label, one space, then the geocoded line.
        assertEquals(str(R.string.onl_Address) + " Gần 21.048, 105.825", text(lost, R.id.txtAddress));
        View expired = list.adapter.getView(2, null, list.lvVehicleTracking);
        assertEquals("17/12/2026 18:00:00", text(expired, R.id.txtLastDateTime));
        assertEquals("Hết hạn dịch vụ ngày 01/12/2026", text(expired, R.id.txtStatusStr));
        // The expired vehicle's row shows its last time and an expiry status in red.
        assertEquals(Color.RED, ((TextView) expired.findViewById(R.id.txtStatusStr)).getCurrentTextColor());

        // the expiring and expired vehicles, under a header row
        assertTrue(Common.mPopupWindow.isShowing());
        ListView exp = popup().findViewById(R.id.lvList_popup);
        // Three rows: the header plus the two vehicles.
        assertEquals(3, exp.getAdapter().getCount());
        // Row 2 here is the same expired vehicle as row 2 of the main list.
        View row = exp.getAdapter().getView(2, null, exp);
        assertEquals("30E-789.01", text(row, R.id.tvcph_vehexp));
        assertEquals("01/12/2026", text(row, R.id.tvdateexp_vehexp));
        assertTrue(text(row, R.id.tvstatus_vehexp).startsWith("Đã hết hạn"));

        // an expired vehicle tells its status instead of opening
        list.lvVehicleTracking.performItemClick(expired, 2, 0);
        // The toast repeats the row's status text, and the list stays on screen.
        assertEquals("Hết hạn dịch vụ ngày 01/12/2026", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof OnlineTracking);

        // the next poll replaces the rows in place and keeps the addresses
        VehicleItem before = list.adapter.getItem(1);
        // Waiting for a different object, not different text, shows the poll put new items in. The
        // address check then shows the geocoded text was carried over to them.
        waitFor(() -> list.adapter.getItem(1) != before);
        assertEquals(3, list.adapter.getCount());
        assertEquals("Gần 21.048, 105.825", list.adapter.getItem(1).getAddress());
    }

    @Test
    public void tappingAVehicleShowsItOnTheMapAndTheNextPollMovesTheMarker() throws Exception {
        TrackingDetail d = openDetail(loginAsDemo(), 0);
        // Expected values come from the record the detail loaded, so only the plate is hard-coded.
        JSONObject rec = Common.VehicleRealTime;
        View v = d.getView();
        assertEquals("29A-123.45", text(v, R.id.txtCph_detail));
        assertEquals(rec.getString("LastTime"), text(v, R.id.txtLastTime_detail));
        assertEquals(rec.getString("TrangThaiXe"), text(v, R.id.txtStatus_detail));
        assertEquals(rec.getString("QuangDuongDiTrongNgay"), text(v, R.id.txtQuangDuong_detail));
        LatLng at = new LatLng(rec.getDouble("Latitude"), rec.getDouble("Longitude"));
        Marker car = car(d);
        assertEquals(at, car.getPosition());
        // Opening the detail centres the camera on the car.
        assertEquals(at, d.mMap.getCameraTarget());
        // Built from the LatLng doubles exactly as HostGeocoder formats them.
        assertEquals("Gần " + at.latitude + ", " + at.longitude, text(v, R.id.txtAddress_detail));

        // Switches the detail to 29C-456.78, whose record has the lost-signal status.
        d.TrackingVehicle(2, 15, "TT860002", "29C-456.78", 1);
        waitFor(() -> "Mất tín hiệu".equals(text(v, R.id.txtStatus_detail)));
        // The marker taken before the switch still holds the new position and title, so the car
        // marker was moved and renamed rather than replaced.
        assertEquals(new LatLng(21.048, 105.825), car.getPosition());
        assertEquals("29C-456.78", car.getTitle());
        assertEquals(R.drawable.car1_stop_270, car.getIcon().getResourceId()); // stopped, heading 285
        assertEquals(2, d.mMap.getMarkers().size()); // the start point and the one car
    }

    @Test
    public void detailShowsInfoSwitchesVehicleTogglesMapTypeAndFindsMe() {
        MainActivity main = loginAsDemo();
        TrackingDetail d = openDetail(main, 0);
        View v = d.getView();

        click(v, R.id.btnDetail_detail);
        LinearLayout info = popup().findViewById(R.id.llInfo_popup);
        StringBuilder rows = new StringBuilder();
        // Each child of the info layout is one TextView line. Joining them with newlines lets the
        // checks match whole lines.
        for (int i = 0; i < info.getChildCount(); i++) rows.append(((TextView) info.getChildAt(i)).getText()).append('\n');
        assertTrue(rows.toString().contains("Lái xe: Nguyễn Văn An\n"));
        assertTrue(rows.toString().contains("Trạng thái: " + text(v, R.id.txtStatus_detail) + "\n"));
        // The address row must be the last line.
        assertTrue(rows.toString().endsWith("Địa chỉ: " + text(v, R.id.txtAddress_detail) + "\n"));

        click(v, R.id.btnListCar_detail);
        ListView cars = popup().findViewById(R.id.lvList_popup);
        // All three account vehicles are listed before filtering.
        assertEquals(3, cars.getAdapter().getCount());
        ((EditText) popup().findViewById(R.id.edFilter_popup)).setText("456");
        // The filter applies after the text changes, so the count is awaited rather than read at
        // once.
        waitFor(() -> cars.getAdapter().getCount() == 1);
        // Position 0 of the filtered list is 29C-456.78. Picking it switches the detail and sets
        // Common.VehID to 2.
        cars.performItemClick(null, 0, 0);
        waitFor(() -> "29C-456.78".equals(text(v, R.id.txtCph_detail)) && "Mất tín hiệu".equals(text(v, R.id.txtStatus_detail)));
        assertEquals(2, Common.VehID);

        // The button is labelled with the type its next tap leads to: satellite while the map is
        // normal, then normal once hybrid.
        assertEquals(str(R.string.maptype_satellite), text(v, R.id.btnMapType_detail));
        click(v, R.id.btnMapType_detail);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, d.mMap.getMapType());
        assertEquals(str(R.string.maptype_normal), text(v, R.id.btnMapType_detail));

        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(21.0);
        me.setLongitude(105.8);
        // The GPS fix is set before the tap, because the map reads the last known location when
        // its my-location layer is turned on.
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
        click(v, R.id.btnMyLocation_detail);
        // the user allows the location the screen asked for
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The fix reaches the screen on the main looper, and the camera then moves to it.
        waitFor(() -> new LatLng(21.0, 105.8).equals(d.mMap.getCameraTarget()));
    }

    @Test
    public void relayCommandsRunToTheEndLockTogglesAndLostSignalRefusesTheRelay() throws Exception {
        TrackingDetail d = openDetail(loginAsDemo(), 0);
        View v = d.getView();

        click(v, R.id.btnRelay_detail);
        assertEquals(str(R.string.relay_findcar_on), text(popup(), R.id.btnFindCar_popup));
        click(popup(), R.id.btnRelayOn_popup);
        View relay = popup();
        // The relay popup updates its status until the completion text; the server then holds
        // relay 2.
        waitFor(() -> "Hoàn thành".equals(text(relay, R.id.tvRelayStatus_popup)));
        assertEquals(2, serverRecord().getInt("relay"));
        click(relay, R.id.btnClose_popup);

        View lock = v.findViewById(R.id.btnvehicle_lock);
        // As the later checks pair them, the vehicle_lock drawable goes with vehiclelock 0 on the
        // server and vehicle_unlock with 1.
        assertEquals(R.drawable.vehicle_lock, shadowOf(lock.getBackground()).getCreatedFromResId());
        lock.performClick();
        waitFor(() -> str(R.string.vehicle_lock).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.vehicle_unlock, shadowOf(lock.getBackground()).getCreatedFromResId());
        assertEquals(1, serverRecord().getInt("vehiclelock"));
        lock.performClick();
        waitFor(() -> str(R.string.vehicle_unlock).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, serverRecord().getInt("vehiclelock"));

        d.TrackingVehicle(2, 15, "TT860002", "29C-456.78", 1);
        waitFor(() -> "Mất tín hiệu".equals(text(v, R.id.txtStatus_detail)));
        // With lost signal, the relay button stays visible, but a tap only gives a toast and opens
        // no popup.
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnRelay_detail).getVisibility());
        click(v, R.id.btnRelay_detail);
        assertEquals(str(R.string.trackingdetail_relay_notactive), ShadowToast.getTextOfLatestToast());
        assertFalse(Common.mPopupWindow.isShowing());
    }

    @Test
    public void cameraButtonShowsOnlyForAVehicleWithACameraAndOpensIt() {
        MainActivity main = loginAsDemo();
        // Row 1 (29C-456.78) hides the camera button. Switching to 29A-123.45 shows it.
        TrackingDetail d = openDetail(main, 1);
        View camera = d.getView().findViewById(R.id.btnvehicle_camera);
        assertEquals(View.GONE, camera.getVisibility());
        d.TrackingVehicle(1, 10, "TT860001", "29A-123.45", 0);
        waitFor(() -> camera.getVisibility() == View.VISIBLE);
        camera.performClick();
        waitFor(() -> shown(main) instanceof CameraND10);
    }

    /** The network is lost for a poll period and more (10 s), so the screen's next poll fails. */
    static void loseNetworkForAPoll() {
        // 11000 ms is one second past the 10 s poll period, so at least one poll hits DOWN. The
        // URL is restored afterwards.
        String up = Common.urlService;
        Common.urlService = DOWN;
        long end = System.currentTimeMillis() + 11000;
        waitFor(() -> System.currentTimeMillis() > end);
        Common.urlService = up;
    }

    /** Makes the screen's view again on the same fragment, as a return from the back stack does. */
    static void remakeView(MainActivity main, Fragment f) {
        // Detaching then attaching destroys and rebuilds the view but keeps the fragment instance.
        // commitNow runs each step at once, so the next line sees the new view.
        main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
    }

    @Test
    public void pollingGoesOnAfterAFailedPollAndAfterARefusedVehicle() {
        MainActivity main = loginAsDemo();
        OnlineTracking list = vehicleList(main);
        // the list: a poll lost to the network, then the next one refreshes the rows
        loseNetworkForAPoll();
        VehicleItem row = list.adapter.getItem(0);
        // A new item at row 0 proves polling resumed after the failed poll.
        waitFor(() -> list.adapter.getItem(0) != row);
        // the detail: the same for its poll, which writes the time again
        TrackingDetail d = openDetail(main, 0);
        View v = d.getView();
        loseNetworkForAPoll();
        ((TextView) v.findViewById(R.id.txtLastTime_detail)).setText("");
        waitFor(() -> text(v, R.id.txtLastTime_detail).length() > 0);
        // a vehicle the server refuses (no longer on the account), then one it tracks
        d.TrackingVehicle(4, 20, "", "29B-111.22", 0);
        waitFor(() -> "29B-111.22".equals(text(v, R.id.txtCph_detail)));
        d.TrackingVehicle(2, 15, "TT860002", "29C-456.78", 1);
        waitFor(() -> "Mất tín hiệu".equals(text(v, R.id.txtStatus_detail)));
    }

    @Test
    public void lockTellsAFailureShowsEachVehiclesStateAndMayBeLeft() throws Exception {
        MainActivity main = loginAsDemo();
        TrackingDetail d = openDetail(main, 0);
        View v = d.getView();
        View lock = v.findViewById(R.id.btnvehicle_lock);
        lock.performClick();
        waitFor(() -> str(R.string.vehicle_lock).equals(ShadowToast.getTextOfLatestToast()));
        // the network lost after that success: the unlock is told as failed, the state kept
        String up = Common.urlService;
        Common.urlService = DOWN;
        lock.performClick();
        // The failed unlock is reported and the icon stays vehicle_unlock, so the locked state is
        // kept.
        waitFor(() -> str(R.string.vehicle_unlock_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.vehicle_unlock, shadowOf(lock.getBackground()).getCreatedFromResId());
        Common.urlService = up;
        // another vehicle shows its own state: 29C-456.78 is unlocked
        d.TrackingVehicle(2, 15, "TT860002", "29C-456.78", 1);
        waitFor(() -> "Mất tín hiệu".equals(text(v, R.id.txtStatus_detail)));
        // Switching vehicles resets the icon to that vehicle's own state.
        assertEquals(R.drawable.vehicle_lock, shadowOf(lock.getBackground()).getCreatedFromResId());
        // the screen left while a lock is held: its answer comes after the screen is gone
        delay("VehicleLock", 1000);
        lock.performClick();
        // The popup raised by the lock tap is captured before leaving and handed to
        // waitForTracking.
        PopupWindow shown = Common.mPopupWindow;
        main.Action_Home();
        waitForTracking(main, shown);
        letHeldAnswersArrive(2000);
    }

    @Test
    public void screensWhoseViewIsMadeAgainShowAndPollAgain() {
        MainActivity main = loginAsDemo();
        OnlineTracking list = vehicleList(main);
        // the list's new view gets the rows of the polls that go on
        remakeView(main, list);
        // The rebuilt ListView needs an adapter again, and the later polls fill it with the three
        // rows.
        waitFor(() -> list.lvVehicleTracking.getAdapter() != null && list.lvVehicleTracking.getCount() == 3);
        // the detail's new view gets its map, and the car on it
        TrackingDetail d = openDetail(main, 0);
        remakeView(main, d);
        // The rebuilt view brings a new map fragment, and the car marker must be placed on its map
        // again.
        waitFor(() -> car(d) != null);
    }
}
