/*
 * Exercises the report screens reached from the drawer: the total report, trip statistics and the
 * notification center, each searched over a date range. Helpers open a screen, pick a vehicle from
 * the shared popup list and set dates through DatePickerDialog. They read list rows straight from
 * the adapter, so no layout pass is needed. Tests check the rows and totals for 17/12/2026, and
 * the toasts for a missing vehicle and for a range that is too long or empty. They also check that
 * leaving screens mid-load or losing the service does not throw. rows returns -1 while a list has
 * no adapter, which separates a refused search from one that found nothing.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTest {

    /** Logs in, waits for the vehicle list and opens a screen from the drawer. */
    private static View open(int navId) {
        MainActivity main = loginAsDemo();
        // The vehicle pickers read Common.lsVehicle, and the demo account has three vehicles, so
        // the pickers are ready only at that size.
        waitFor(() -> Common.lsVehicle.size() == 3);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        // Until the content is no longer the OnlineTracking fragment and the new one has a view,
        // the returned view would belong to the wrong screen.
        waitFor(() -> !(fragment(main) instanceof OnlineTracking) && fragment(main).getView() != null);
        return fragment(main).getView();
    }

    private static Fragment fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fmContent);
    }

    private static void pickVehicle(View root, int id, String cph) {
        click(root, id);
        // The picker shows its choices in the shared Common.mPopupWindow, opened by the click
        // above.
        ListView lv = Common.mPopupWindow.getContentView().findViewById(R.id.lvList_popup);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Clicks every row whose plate equals cph: with unique plates that is one click, and
            // none if the plate is absent.
            if (((VehicleItem) lv.getAdapter().getItem(i)).getCph().equals(cph)) lv.performItemClick(null, i, 0);
        }
    }

    /** Picks a date (dd/MM/yyyy) through the date field's picker dialog. */
    private static void pickDate(View root, int id, int day, int month, int year) {
        click(root, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so the calendar month is lowered by one: 12
        // becomes 11, December.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work left pending by the button, so the field shows the
        // new date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(View root, int listId, int position) {
        ListView lv = root.findViewById(listId);
        // The row is built straight from the adapter with no convertView, so it does not depend on
        // the ListView having laid out its children.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static int rows(View root, int listId) {
        ListAdapter a = ((ListView) root.findViewById(listId)).getAdapter();
        // -1 means no adapter has been set yet, unlike 0, which is an adapter with no rows.
        return a == null ? -1 : a.getCount();
    }

    private static void waitForToast(int id) {
        String s = RuntimeEnvironment.getApplication().getString(id);
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportTotalShowsOneRowADayFromTheVehiclesHistory() {
        View v = open(R.id.nav_baocaotonghop);
        pickVehicle(v, R.id.tvcph_reporttotal, "29A-123.45");
        assertEquals("29A-123.45", text(v, R.id.tvcph_reporttotal));
        pickDate(v, R.id.tvfromdate_reporttotal, 17, 12, 2026);
        pickDate(v, R.id.tvtodate_reporttotal, 17, 12, 2026);
        click(v, R.id.btnsearch_reporttotal);
        // One day in the range gives one row.
        waitFor(() -> rows(v, R.id.lvReportTotal) == 1);
        View r = row(v, R.id.lvReportTotal, 0);
        // The row heading holds the date with the first and last times of that day's data.
        assertEquals("17/12/2026 (06:50 - 21:00)", text(r, R.id.tvdate_reporttotal));
        // Distance and fuel equal the day totals that trip statistics shows for the same vehicle
        // and date, 24.46 km and 2.08.
        assertEquals("24.46 km", text(r, R.id.tvsubtotal_reporttotal));
        assertEquals("2.08 lít", text(r, R.id.tvnhienlieutieuhoa_reporttotal));
        assertEquals("1 lần", text(r, R.id.tvquatocdo_reporttotal));
        assertEquals("3 lần", text(r, R.id.tvdungdo_reporttotal));
        assertEquals("6 lần", text(r, R.id.tvbattatmay_reporttotal));
        assertEquals("6 lần", text(r, R.id.tvbattatdieuhoa_reporttotal));
        assertEquals("3 lần", text(r, R.id.tvdongmocua_reporttotal));
    }

    @Test
    public void tripStatisticsShowsTripsAndTotals() {
        View v = open(R.id.nav_thongkehanhtrinh);
        pickVehicle(v, R.id.tvcph_tkht, "29A-123.45");
        pickDate(v, R.id.tvfromdate_tkht, 17, 12, 2026);
        pickDate(v, R.id.tvtodate_tkht, 17, 12, 2026);
        click(v, R.id.btnsearch_tkht);
        // That day splits into three trips.
        waitFor(() -> rows(v, R.id.lvReportTkht) == 3);
        // Row 2 is the third trip; its 11.95 km is part of the 24.46 km total shown below the
        // list.
        View r = row(v, R.id.lvReportTkht, 2);
        assertEquals("17/12/2026", text(r, R.id.tvdate_tkht));
        assertEquals("16:30:00", text(r, R.id.tvfrom_tkht));
        assertEquals("16:48:00", text(r, R.id.tvto_tkht));
        assertEquals("11.95 km", text(r, R.id.tvsubtotal_tkht));
        assertEquals("1.02 lít", text(r, R.id.tvnhienlieutieuhoa_tkht));
        // The totals add up all the trip rows and match the single row of the total report for the
        // same day.
        assertEquals("24.46 km", text(v, R.id.tvtotalkm_tkht));
        assertEquals("2.08 lít", text(v, R.id.tvtotal_nlth));
    }

    @Test
    public void notificationCenterListsTheUsersNotificationsAndClearsPostedOnes() {
        Robolectric.buildService(MyFirebaseService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x")
                .addData("title", "Vượt tốc độ").addData("body", "Xe 29A-123.45").addData("notificationid", "5").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The pushed message leaves exactly one posted notification.
        assertEquals(1, shadowOf(nm).size());
        View v = open(R.id.nav_notification);
        // Opening the notification center clears the posted notifications, so the count is 0 right
        // after the screen opens.
        assertEquals(0, shadowOf(nm).size());
        // The first load, before any date is chosen, lists 8 notifications.
        waitFor(() -> rows(v, R.id.lvNotificationCenter) == 8);
        pickDate(v, R.id.tvfromdate_notification, 17, 12, 2026);
        pickDate(v, R.id.tvtodate_notification, 17, 12, 2026);
        click(v, R.id.btnfind_notification);
        // Narrowing both ends to 17/12/2026 leaves 3 of them.
        waitFor(() -> rows(v, R.id.lvNotificationCenter) == 3);
        View r = row(v, R.id.lvNotificationCenter, 0);
        assertEquals("17/12/2026 16:36:00", text(r, R.id.tvtime_notification));
        assertEquals("Vượt tốc độ", text(r, R.id.tvtitle_notification));
        // The listed text comes from the server, not from the pushed message, whose body was
        // shorter.
        assertEquals("Xe 29A-123.45 chạy 85 km/h, vượt tốc độ cho phép 80 km/h", text(r, R.id.tvbody_notification));
        assertEquals("Mở máy", text(row(v, R.id.lvNotificationCenter, 2), R.id.tvtitle_notification));
    }

    @Test
    public void reportTotalWantsAVehicleRefusesOver31DaysAndSaysWhenEmpty() {
        View v = open(R.id.nav_baocaotonghop);
        // Searching before any vehicle is picked is refused with a toast.
        click(v, R.id.btnsearch_reporttotal);
        waitForToast(R.string.review_cph_empty);
        pickVehicle(v, R.id.tvcph_reporttotal, "29A-123.45");
        pickDate(v, R.id.tvfromdate_reporttotal, 15, 11, 2026);
        pickDate(v, R.id.tvtodate_reporttotal, 17, 12, 2026);
        click(v, R.id.btnsearch_reporttotal);
        // 15/11 to 17/12/2026 is 32 days apart, over the 31-day limit.
        waitForToast(R.string.thongkehanhtrinh_search_over);
        // The refused search sets no adapter, which rows reports as -1.
        assertEquals(-1, rows(v, R.id.lvReportTotal));
        pickDate(v, R.id.tvtodate_reporttotal, 16, 12, 2026);
        pickDate(v, R.id.tvfromdate_reporttotal, 16, 12, 2026);
        click(v, R.id.btnsearch_reporttotal);
        // A valid one-day range without data shows the empty toast and sets an adapter with 0
        // rows, unlike the -1 after the refusal.
        waitForToast(R.string.reporttotal_empty);
        waitFor(() -> rows(v, R.id.lvReportTotal) == 0);
    }

    @Test
    public void tripStatisticsRefusesOver31DaysAndAnEmptyRangeClearsTheRowsAndTotals() {
        View v = open(R.id.nav_thongkehanhtrinh);
        pickVehicle(v, R.id.tvcph_tkht, "29A-123.45");
        pickDate(v, R.id.tvfromdate_tkht, 15, 11, 2026);
        pickDate(v, R.id.tvtodate_tkht, 17, 12, 2026);
        click(v, R.id.btnsearch_tkht);
        waitForToast(R.string.thongkehanhtrinh_search_over);
        // Only the start moves, so 17/12 to 17/12 is valid and gives the same 3 trips as before.
        pickDate(v, R.id.tvfromdate_tkht, 17, 12, 2026);
        click(v, R.id.btnsearch_tkht);
        waitFor(() -> rows(v, R.id.lvReportTkht) == 3);
        pickDate(v, R.id.tvfromdate_tkht, 16, 12, 2026);
        pickDate(v, R.id.tvtodate_tkht, 16, 12, 2026);
        click(v, R.id.btnsearch_tkht);
        waitForToast(R.string.thongkehanhtrinh_empty);
        // An empty result must also clear the rows left by the previous search.
        waitFor(() -> rows(v, R.id.lvReportTkht) == 0);
        // It must reset the totals to 0 as well, instead of leaving 24.46 km and 2.08.
        assertEquals("0 km", text(v, R.id.tvtotalkm_tkht));
        assertEquals("0 lít", text(v, R.id.tvtotal_nlth));
    }

    @Test
    public void notificationCenterRefusesMoreThanSevenDays() {
        View v = open(R.id.nav_notification);
        waitFor(() -> rows(v, R.id.lvNotificationCenter) == 8);
        // 9/12 to 17/12 is 8 days apart, over the seven-day limit.
        pickDate(v, R.id.tvfromdate_notification, 9, 12, 2026);
        pickDate(v, R.id.tvtodate_notification, 17, 12, 2026);
        click(v, R.id.btnfind_notification);
        waitForToast(R.string.notification_day_over);
        // The refused search leaves the 8 rows of the first load in place.
        assertEquals(8, rows(v, R.id.lvNotificationCenter));
    }

    /** Opens another screen from the drawer of the same MainActivity. */
    private static View go(MainActivity main, int navId) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        // Comparing the tag with Common.GetFragmentLast waits until the newly selected fragment is
        // the one in the container, not the one being left.
        waitFor(() -> fragment(main).getView() != null && fragment(main).getTag().equals(Common.GetFragmentLast()));
        return fragment(main).getView();
    }

    @Test
    public void leavingReportScreensWhileTheyLoadOrLosingTheNetworkDoesNotCrash() {
        View v = open(R.id.nav_thongkehanhtrinh);
        MainActivity main = (MainActivity) v.getContext();
        pickVehicle(v, R.id.tvcph_tkht, "29A-123.45");
        // A 700 ms hold with an empty name, which the comments below rely on so that each search
        // is still waiting when its screen is left.
        delay("", 700);
        // trip statistics left while its search is held
        click(v, R.id.btnsearch_tkht);
        // notification center left while its first load is held
        go(main, R.id.nav_notification);
        // report total left while its search is held
        click(go(main, R.id.nav_baocaotonghop), R.id.btnsearch_reporttotal);
        // the requests run in turn, so this load is answered after all the others
        View n = go(main, R.id.nav_notification);
        // This last load is answered after the held ones, so by the time its 8 rows appear those
        // answers have landed on screens already left, without a crash.
        waitFor(() -> rows(n, R.id.lvNotificationCenter) == 8);
        // the network lost: each screen says the search failed
        Common.urlService = DOWN;
        // Clearing toasts keeps an earlier identical error toast from satisfying the wait.
        ShadowToast.reset();
        click(n, R.id.btnfind_notification);
        // The notification center shows the thongkehanhtrinh_error string for its failed search.
        waitForToast(R.string.thongkehanhtrinh_error);
        View t = go(main, R.id.nav_thongkehanhtrinh);
        // Reset again so the next wait sees only the trip statistics toast.
        ShadowToast.reset();
        click(t, R.id.btnsearch_tkht);
        waitForToast(R.string.thongkehanhtrinh_error);
    }
}
