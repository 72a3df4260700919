/*
 * Covers two map screens. Route review draws a vehicle's recorded route over a date and time range
 * and replays it. Find vehicle routes from the phone's last known location to the vehicle's last
 * position. Tests drive the fragments through their views, set pickers and permissions through
 * Robolectric shadows, and read the fragment's GoogleMap polylines, markers and camera target
 * along with the latest toast. Failure cases point Common.urlService at DOWN, which the tests use
 * as a lost network, and check that no earlier route stays drawn.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends AppTest {

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens a drawer item and waits for its screen. */
    private static <T> T open(MainActivity main, int item, Class<T> screen) {
        // Calls the drawer handler directly, then waits until the content container holds the
        // requested screen type.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        waitFor(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fmContent)));
        // The isInstance wait above means this cast succeeds.
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.fmContent));
    }

    /** Taps the plate label and picks the vehicle in that row of the popup. */
    private static void pickVehicle(View root, int label, int row) {
        click(root, label);
        ListView list = Common.mPopupWindow.getContentView().findViewById(R.id.lvList_popup);
        // Passes a row view built by the adapter, as a real tap would supply one, together with
        // the row's position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    /** Taps a date and a time label, sets the pickers and presses OK on each. */
    private static void pickDateTime(View root, int date, int time, int day, int hour, int minute) {
        click(root, date);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Year and month are fixed: month 11 is December because DatePickerDialog counts months
        // from 0, so only the day varies.
        dp.updateDate(2026, 11, day);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each picker must close before the next label is tapped, or getLatestDialog could still
        // return the date picker.
        waitFor(() -> !dp.isShowing());
        click(root, time);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(hour, minute);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !tp.isShowing());
    }

    /** Presses a speed button until it says its bound is reached (a few presses, not more than 20). */
    private static void pressUntilToast(View root, int button, int toast) {
        // Stops as soon as the latest toast is the bound's text; the cap of 20 presses makes a
        // bound that is never reached fail the assertion below instead of looping forever.
        for (int i = 0; i < 20 && !str(toast).equals(ShadowToast.getTextOfLatestToast()); i++) {
            click(root, button);
        }
        assertEquals(str(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewDrawsTheDaysRouteWithStopsAndPlaysIt() {
        MainActivity main = loginAsDemo();
        waitFor(() -> Common.lsVehicle.size() == 3);
        Review review = open(main, R.id.nav_review, Review.class);
        // mMap is not set when the screen opens, so nothing touches the map until it is.
        waitFor(() -> review.mMap != null);
        View v = review.getView();
        pickVehicle(v, R.id.tvcph_review, 0);
        assertEquals("29A-123.45", text(v, R.id.tvcph_review));
        pickDateTime(v, R.id.tvfromdate_review, R.id.tvfromtime_review, 17, 0, 0);
        pickDateTime(v, R.id.tvtodate_review, R.id.tvtotime_review, 17, 23, 59);
        click(v, R.id.btnsearch_review);
        GoogleMap map = review.mMap;
        // Once the search answer is drawn, one polyline holds the whole route.
        waitFor(() -> map.getPolylines().size() == 1);

        // 26 points that day, 8 of them stop points and 1 a lost signal; the day's whole distance
        assertEquals(26, map.getPolylines().get(0).getPoints().size());
        // 8 stop markers plus 1 for the lost signal make 9 markers.
        assertEquals(9, map.getMarkers().size());
        assertEquals("24.46 km", text(v, R.id.tvquangduong_review));

        // a stop marker tells when and how long the vehicle stood
        Marker stop = map.getMarkers().stream().filter(m -> Integer.valueOf(7).equals(m.getTag())).findFirst().get();
        map.getOnMarkerClickListener().onMarkerClick(stop);
        assertEquals("17/12/2026 07:18:00", text(v, R.id.tvthoidiem_review));
        // Tapping that stop fills the time and a status with how long the vehicle stood, 2 hours
        // 17 minutes here, and shows the position panel.
        assertEquals("Dừng đỗ 2 giờ 17 phút", text(v, R.id.tvtrangthai_review));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_vitri_review).getVisibility());

        // run (the car marker moves along), pause, go on; speed stops at its bounds; the run ends
        click(v, R.id.btnrun_review);
        // While the route runs, the button reads pause and the speed controls appear.
        assertEquals(str(R.string.review_pause), text(v, R.id.btnrun_review));
        assertEquals(View.VISIBLE, v.findViewById(R.id.llSpeed_review).getVisibility());
        // The tenth marker is the moving car. The time is compared as text, which orders correctly
        // because the date part is equal and the times are zero padded, so greater means after
        // 07:06.
        waitFor(() -> map.getMarkers().size() == 10 && text(v, R.id.tvthoidiem_review).compareTo("17/12/2026 07:06") > 0);
        // tapping the moving car (it has no stop index) does not crash
        Marker car = map.getMarkers().stream().filter(m -> m.getTag() == null).findFirst().get();
        map.getOnMarkerClickListener().onMarkerClick(car);
        click(v, R.id.btnrun_review);
        // A second press pauses, and the button then offers to continue.
        assertEquals(str(R.string.review_run_next), text(v, R.id.btnrun_review));
        // A third press continues the run before the speed is changed.
        click(v, R.id.btnrun_review);
        pressUntilToast(v, R.id.btnDes_review, R.string.review_speed_min);
        pressUntilToast(v, R.id.btnInc_review, R.string.review_speed_max);
        // When the replay reaches the end, a success toast appears and the button returns to its
        // run label.
        waitFor(() -> str(R.string.review_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(str(R.string.review_run), text(v, R.id.btnrun_review));

        // the next search meets a network failure: an error, and run does not replay the earlier route
        Common.urlService = DOWN;
        click(v, R.id.btnsearch_review);
        waitFor(() -> str(R.string.review_error).equals(ShadowToast.getTextOfLatestToast()));
        click(v, R.id.btnrun_review);
        assertEquals(str(R.string.review_not_search), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.review_run), text(v, R.id.btnrun_review));
    }

    @Test
    public void reviewAsksForAVehicleThenSaysWhenTheRangeHasNoData() {
        MainActivity main = loginAsDemo();
        waitFor(() -> Common.lsVehicle.size() == 3);
        Review review = open(main, R.id.nav_review, Review.class);
        waitFor(() -> review.mMap != null);
        click(review.getView(), R.id.btnsearch_review);
        // With no vehicle picked the search is refused at once, so no wait is needed.
        assertEquals(str(R.string.review_cph_empty), ShadowToast.getTextOfLatestToast());
        click(review.getView(), R.id.btnrun_review);
        // Run before any search is refused too.
        assertEquals(str(R.string.review_not_search), ShadowToast.getTextOfLatestToast());

        // from a vehicle's detail screen the review opens on that vehicle
        PopupWindow before = Common.mPopupWindow;
        open(main, R.id.nav_tracing, OnlineTracking.class);
        waitForTracking(main, before);
        // The detail of row 0 belongs to the vehicle whose plate the review then shows.
        click(TrackingTest.openDetail(main, 0).getView(), R.id.btnReview_detail);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fmContent) instanceof Review);
        Review fromDetail = (Review) main.getSupportFragmentManager().findFragmentById(R.id.fmContent);
        waitFor(() -> fromDetail.mMap != null);
        View v = fromDetail.getView();
        assertEquals("29A-123.45", text(v, R.id.tvcph_review));
        pickDateTime(v, R.id.tvfromdate_review, R.id.tvfromtime_review, 17, 0, 0);
        pickDateTime(v, R.id.tvtodate_review, R.id.tvtotime_review, 17, 5, 0);
        click(v, R.id.btnsearch_review);
        // 00:00 to 05:00 on 17/12 holds no records for that vehicle, so the search gives the empty
        // toast and draws no route.
        waitFor(() -> str(R.string.review_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fromDetail.mMap.getPolylines().isEmpty());
    }

    /** The phone's last known GPS fix. */
    private static void placePhone(double lat, double lng) {
        // Sets the location the shadow LocationManager returns as the last known GPS position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** With the phone's fix and location allowed, opens find vehicle and picks 29C-456.78. */
    private static FindVehicle findVehicle2FromThePhone() {
        // The grant happens before login, so the screen finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        placePhone(21.0285, 105.8542);
        MainActivity main = loginAsDemo();
        waitFor(() -> Common.lsVehicle.size() == 3);
        FindVehicle find = open(main, R.id.nav_findvehicle, FindVehicle.class);
        // The camera centred on the phone's coordinates shows that the screen has read the phone's
        // location.
        waitFor(() -> find.mMap != null && new LatLng(21.0285, 105.8542).equals(find.mMap.getCameraTarget()));
        pickVehicle(find.getView(), R.id.tvcph_findvehicle, 2); // last heard on 17/12 at 21.023, 105.848
        return find;
    }

    @Test
    public void findVehicleDrawsTheRouteFromThePhoneToTheVehicle() {
        FindVehicle find = findVehicle2FromThePhone();
        View v = find.getView();
        click(v, R.id.btnsearch_findvehicle);
        GoogleMap map = find.mMap;
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The route runs from the phone's position to the vehicle's last reported position.
        assertEquals(new LatLng(21.0285, 105.8542), route.get(0));
        assertEquals(new LatLng(21.023, 105.848), route.get(route.size() - 1));
        // Marker 0 marks the start at the phone and marker 1 the end at the vehicle.
        assertEquals(route.get(0), map.getMarkers().get(0).getPosition());
        assertEquals(route.get(route.size() - 1), map.getMarkers().get(1).getPosition());
        // The distance label shows 1.3 km for this route.
        assertEquals("1.3 km", text(v, R.id.tvdistance_findvehicle));
        // The dialog shown during the search is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void findVehicleAsksForLocationAndAVehicleAndSaysWhenTheVehicleHasNoPosition() {
        placePhone(21.0285, 105.8542);
        // A second account, logged in while the location permission is not granted.
        MainActivity main = loginAs("hoa", "654321");
        FindVehicle find = open(main, R.id.nav_findvehicle, FindVehicle.class);
        waitFor(() -> find.mMap != null);
        View v = find.getView();
        click(v, R.id.btnsearch_findvehicle);
        // Without location allowed, the search is refused and the screen requests the permission.
        assertEquals(str(R.string.findvehicle_not_right_mylocation), ShadowToast.getTextOfLatestToast());

        // the user allows the location the screen asked for: the map goes to the phone
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the camera moves to the phone.
        waitFor(() -> new LatLng(21.0285, 105.8542).equals(find.mMap.getCameraTarget()));
        click(v, R.id.btnsearch_findvehicle);
        // Now the location is known but no vehicle is picked, which gives a different toast.
        assertEquals(str(R.string.findvehicle_not_found_vehicle), ShadowToast.getTextOfLatestToast());

        pickVehicle(v, R.id.tvcph_findvehicle, 2); // a tracker that has not reported yet
        assertEquals("29D-555.66", text(v, R.id.tvcph_findvehicle));
        click(v, R.id.btnsearch_findvehicle);
        // That tracker has no position, so the answer brings the nodata toast, no route and a
        // closed dialog.
        waitFor(() -> str(R.string.findvehicle_nodata).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(find.mMap.getPolylines().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void findVehicleWaitsForThePhonesFixAndReportsAFailedRefresh() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = loginAsDemo();
        waitFor(() -> Common.lsVehicle.size() == 3);
        FindVehicle find = open(main, R.id.nav_findvehicle, FindVehicle.class);
        waitFor(() -> find.mMap != null);
        View v = find.getView();
        GoogleMap map = find.mMap;
        pickVehicle(v, R.id.tvcph_findvehicle, 2);

        // no fix of the phone yet: no route from 0,0, the user is told to try again
        click(v, R.id.btnsearch_findvehicle);
        // With no last known location, the search stops with the fail toast and draws nothing.
        assertEquals(str(R.string.findvehicle_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(map.getPolylines().isEmpty());

        // the fix arrives and the search draws the route
        placePhone(21.0285, 105.8542);
        // The my-location button rereads the phone's position and moves the camera there.
        click(v, R.id.btnMyLocation_findvehicle);
        waitFor(() -> new LatLng(21.0285, 105.8542).equals(map.getCameraTarget()));
        click(v, R.id.btnsearch_findvehicle);
        waitFor(() -> map.getPolylines().size() == 1);

        // the phone moves 170 m while the network is down: the refresh fails, no stale route is drawn
        ShadowToast.reset();
        Common.urlService = DOWN;
        // 21.0285 to 21.0300 is 0.0015 degrees of latitude, about 167 m, the 170 m the comment
        // above speaks of.
        placePhone(21.0300, 105.8542);
        click(v, R.id.btnMyLocation_findvehicle);
        waitFor(() -> str(R.string.findvehicle_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh removes the route drawn before instead of leaving one to the old
        // position.
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void leavingFindVehicleWhileItLoadsDoesNotCrash() throws InterruptedException {
        FindVehicle find = findVehicle2FromThePhone();
        MainActivity main = (MainActivity) find.getActivity();
        // the vehicle's position is held; the user opens another screen before it arrives
        delay("LastPosition", 1000);
        // Starts the search whose answer is held.
        click(find.getView(), R.id.btnsearch_findvehicle);
        // Switching to the review screen leaves find vehicle before the answer arrives.
        open(main, R.id.nav_review, Review.class);
        // Lets the held answer come in after the screen is gone, with 2000 ms given; reaching the
        // end without an exception is the check.
        letHeldAnswersArrive(2000);
    }
}
