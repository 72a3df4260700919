/*
 * Drives the camera screen through Robolectric after a demo login and checks what a user would
 * see. Each test opens the screen from a vehicle's detail or from the drawer, picks a vehicle from
 * the popup list, switches between the image and playback tabs, sets a range in December 2026 with
 * the date pickers, then checks lists, popups, toasts, saved files and started activities. The
 * app's network calls run on real background threads against the local test server, so every check
 * polls the main looper through waitFor instead of asserting at once. The base class resets the
 * server data and Common before each test; the later tests also change Common.urlService or the
 * server's delays to make answers slow or fail.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import gps.toanthangtracking.Adapter.Image_Adapter;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Keeps no state of its own: everything a test changes lives in Common, the server or
 * Robolectric's shadows, which the base class resets.
 */
public class CameraTest extends AppTest {

    /**
     * Looks the text up in the app's resources, so assertions compare against the same string the
     * app shows rather than a copied literal.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The fragment now in the main content container; tests poll it because a fragment transaction
     * commits only when the main looper runs.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fmContent);
    }

    /** Opens the camera screen from the drawer. */
    private static CameraND10 openCameraFromMenu(MainActivity main) {
        // Calls the activity's drawer handler directly instead of opening the drawer, then waits
        // for the new fragment to commit.
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_camerand10));
        waitFor(() -> content(main) instanceof CameraND10);
        return (CameraND10) content(main);
    }

    /** Picks the vehicle at the position of the camera screen's vehicle list. */
    private static void pickVehicle(CameraND10 camera, int position) {
        // Clicking the plate field shows a list popup held in Common.mPopupWindow. In these tests
        // position 0 is the vehicle 29A-123.45 that has a camera, and position 1 is one the server
        // answers has none.
        click(camera.getView(), R.id.tvcph_camera);
        ((ListView) Common.mPopupWindow.getContentView().findViewById(R.id.lvList_popup)).performItemClick(null, position, 0);
    }

    /** The view of the camera screen's tab, once the pager has made it. */
    private static View tab(CameraND10 camera, Class<? extends Fragment> type) {
        // The pager creates tab fragments lazily, so the test waits until a child of the type
        // exists. If two of one type exist, the first one in the fragment manager is used.
        waitFor(() -> camera.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return camera.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** Picks the two days of December 2026 in the from and to date fields' pickers. */
    private static void pickRange(View tab, int fromDate, int fromDay, int toDate, int toDay) {
        // Each pair is a date field's view id and a day. Month 11 means December because
        // DatePickerDialog months start at zero. For example, {fromDate, 15} and {toDate, 17} span
        // more than one day, which the app refuses. Idling after the positive button lets the
        // field's text update before the next field is clicked.
        for (int[] field : new int[][] {{fromDate, fromDay}, {toDate, toDay}}) {
            tab.findViewById(field[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, 11, field[1]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible position. For example, position 3 with row 1 at the top gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String toast() {
        // Text of the most recent toast Robolectric recorded, whichever screen showed it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the loading spinner (the latest dialog) is still up. */
    private static boolean loading() {
        // Reads only the newest dialog Robolectric tracked, taken in these tests to be the spinner
        // a search opens.
        return ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void imagesOfYesterdayListWithPictureOpenInPopupAndSave() {
        // 17 December is the day before the server's fixed present moment, so its history has
        // images for that day. Opening from the first tracked vehicle's detail carries its plate
        // into the camera screen, as the assertion on the plate field shows.
        MainActivity main = loginAsDemo();
        ((ListView) main.findViewById(R.id.lvVehicleTracking)).performItemClick(null, 0, 0);
        waitFor(() -> content(main) instanceof TrackingDetail);
        View cameraButton = main.findViewById(R.id.btnvehicle_camera);
        waitFor(() -> cameraButton.getVisibility() == View.VISIBLE);
        cameraButton.performClick();
        waitFor(() -> content(main) instanceof CameraND10);
        assertEquals("29A-123.45", ((TextView) main.findViewById(R.id.tvcph_camera)).getText().toString());
        View v = tab((CameraND10) content(main), CameraND10_Image.class);

        pickRange(v, R.id.tvfromdate_camera_image, 17, R.id.tvtodate_camera_image, 17);
        click(v, R.id.btn_image_find);
        ListView list = v.findViewById(R.id.lvImage);
        // A count of 6 means the list loaded; more than one child means the ListView has laid out
        // rows for row() to return.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6 && list.getChildCount() > 1);
        View first = row(list, 0);
        assertEquals("17/12/2026 07:20:00", ((TextView) first.findViewById(R.id.tvcamera_image_time)).getText().toString());
        assertEquals("Cam 1", ((TextView) first.findViewById(R.id.tvcamera_image_camid)).getText().toString());
        ImageView picture = first.findViewById(R.id.img_camera);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

        // Tapping the second row opens the large-image popup, which loads its picture separately
        // from the list thumbnail.
        list.performItemClick(row(list, 1), 1, 0);
        assertTrue(Common.mPopupWindow.isShowing());
        View popup = Common.mPopupWindow.getContentView();
        assertEquals(text(R.string.popup_image_title), ((TextView) popup.findViewById(R.id.tvTitle_popup)).getText().toString());
        ImageView big = popup.findViewById(R.id.imgInfo_popup);
        waitFor(() -> big.getDrawable() instanceof BitmapDrawable);

        // The write permission is granted before the download icon is clicked; the test then
        // expects the file in the app's own pictures directory and a toast naming its path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(row(list, 1), R.id.img_download);
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CH2_20261217_072000.png");
        waitFor(() -> main.getString(R.string.download_image_saved, saved.getAbsolutePath()).equals(toast()));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void imageSearchWithoutVehicleOverADayOrWithoutImagesSaysSo() {
        // Checks three refusals in turn. With no vehicle the empty-plate toast comes at once. With
        // a 15–17 range the over-a-day toast comes with no spinner and no adapter set. With 16
        // December the server has no images, so the toast carries the server's own message and the
        // spinner is closed.
        CameraND10 camera = openCameraFromMenu(loginAsDemo());
        View v = tab(camera, CameraND10_Image.class);
        click(v, R.id.btn_image_find);
        assertEquals(text(R.string.review_cph_empty), toast());

        pickVehicle(camera, 0);
        pickRange(v, R.id.tvfromdate_camera_image, 15, R.id.tvtodate_camera_image, 17);
        click(v, R.id.btn_image_find);
        assertEquals(text(R.string.FindData_Than1day), toast());
        assertFalse(loading());
        assertNull(((ListView) v.findViewById(R.id.lvImage)).getAdapter());

        pickRange(v, R.id.tvfromdate_camera_image, 16, R.id.tvtodate_camera_image, 16);
        click(v, R.id.btn_image_find);
        waitFor(() -> "Không có hình ảnh trong khoảng thời gian này".equals(toast()));
        assertFalse(loading());
    }

    @Test
    public void playbackListsRecordedFilesPlaysTheTickedOnesAndDownloadsOne() throws Exception {
        // Ticking all six files is refused by the maximum-file rule. Clicking rows 1, 3, 4 and 5
        // again unticks them, leaving rows 0 and 2 to play. The fullscreen activity's video URL
        // serves the two file names in the asserted order. After back finishes that screen, the
        // server answers 404 for the same URL.
        MainActivity main = loginAsDemo();
        CameraND10 camera = openCameraFromMenu(main);
        pickVehicle(camera, 0);
        assertEquals("29A-123.45", ((TextView) camera.getView().findViewById(R.id.tvcph_camera)).getText().toString());
        ((TabLayout) camera.getView().findViewById(R.id.tabs_camera)).getTabAt(1).select();
        View v = tab(camera, CameraND10_PlayBack.class);

        pickRange(v, R.id.tvfromdate_camera_playback, 17, R.id.tvtodate_camera_playback, 17);
        click(v, R.id.btn_playback_find);
        ListView list = v.findViewById(R.id.lvListFile_playback);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6 && list.getChildCount() > 1);
        View play = v.findViewById(R.id.btn_playback);
        // The play button becomes visible only once files are listed; the refused case below
        // expects INVISIBLE when no list arrives.
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("Camera 1 - 17/12/2026 07:00:00", ((TextView) row(list, 0).findViewById(R.id.txtFilename_Display)).getText().toString());

        play.performClick();
        assertEquals(text(R.string.camera_playback_notselected), toast());
        for (int i = 0; i < 6; i++) list.performItemClick(row(list, i), i, 0);
        play.performClick();
        assertEquals(text(R.string.camera_playback_max_file_selected), toast());
        for (int i : new int[] {1, 3, 4, 5}) list.performItemClick(row(list, i), i, 0);
        play.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoFullscreen.class.getName(), full.getComponent().getClassName());
        String video = Common.Video_Url;
        String played = new String(new URL(video).openStream().readAllBytes(), "UTF-8");
        assertTrue(played, played.endsWith("CH1_20261217_071500.mp4,CH1_20261217_070000.mp4"));
        VideoFullscreen screen = Robolectric.buildActivity(VideoFullscreen.class, full).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        waitFor(() -> get(video) == 404);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(row(list, 1), R.id.img_download);
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "CH2_20261217_070000.mp4");
        waitFor(() -> main.getString(R.string.download_file_saved, saved.getAbsolutePath()).equals(toast()));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void playbackOfAVehicleWithoutCameraOrOverADayIsRefused() {
        // Vehicle 1 has no camera, so the file search stops with the server's message and no
        // spinner. Switching to vehicle 0 with a range over a day is refused before any request,
        // leaving no adapter and the play button invisible.
        CameraND10 camera = openCameraFromMenu(loginAsDemo());
        pickVehicle(camera, 1);
        ((TabLayout) camera.getView().findViewById(R.id.tabs_camera)).getTabAt(1).select();
        View v = tab(camera, CameraND10_PlayBack.class);
        click(v, R.id.btn_playback_find);
        waitFor(() -> "Xe không có camera".equals(toast()));
        assertFalse(loading());

        pickVehicle(camera, 0);
        pickRange(v, R.id.tvfromdate_camera_playback, 15, R.id.tvtodate_camera_playback, 17);
        click(v, R.id.btn_playback_find);
        waitFor(() -> text(R.string.FindData_Than1day).equals(toast()));
        assertFalse(loading());
        assertNull(((ListView) v.findViewById(R.id.lvListFile_playback)).getAdapter());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.btn_playback).getVisibility());
    }

    /** Opens the camera screen at the given tab and returns that tab's view. */
    private static View openTab(MainActivity main, int tab, Class<? extends Fragment> type) {
        // Reuses the drawer path, so each call builds a fresh camera screen in place of whatever
        // screen was showing.
        CameraND10 camera = openCameraFromMenu(main);
        ((TabLayout) camera.getView().findViewById(R.id.tabs_camera)).getTabAt(tab).select();
        return tab(camera, type);
    }

    /** Closes the spinner with back, opens another screen, and lets the held answer arrive and be handled. */
    private static void leave(MainActivity main) throws InterruptedException {
        // Cancelling the spinner acts like the back key. Moving to the change-password screen
        // detaches the camera tab. Waiting 2500 ms, more than the 1000 ms hold, lets the held
        // answer reach the detached tab; any background throw is caught by the base class's crash
        // check after the test.
        ShadowDialog.getLatestDialog().cancel();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_changepassword));
        waitFor(() -> content(main) instanceof changepassword);
        letHeldAnswersArrive(2500);
    }

    private static boolean logged(String tag, String end) {
        // True once any log line under the tag ends with the text. Tests use this to know the
        // playback chain has passed a given request.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.endsWith(end));
    }

    @Test
    public void leavingTheCameraTabsWhileTheyLoadDoesNotCrash() throws Exception {
        // Holds, in turn, each request of the two tabs' chains: the image search, the file-list
        // command, its first status poll, and the file-list fetch sent after the command
        // completes. The logged() waits make sure the chain has reached the held request before
        // the screen is left.
        MainActivity main = loginAsDemo();
        pickVehicle(openCameraFromMenu(main), 0);
        // the image search
        delay("GetImage", 1000);
        click(openTab(main, 0, CameraND10_Image.class), R.id.btn_image_find);
        leave(main);
        // the file-list command
        delay("RequestCommand", 1000);
        click(openTab(main, 1, CameraND10_PlayBack.class), R.id.btn_playback_find);
        leave(main);
        // its first status poll
        delay("CheckCommandStatus", 1000);
        click(openTab(main, 1, CameraND10_PlayBack.class), R.id.btn_playback_find);
        waitFor(() -> logged("RequestFileList", "getfilelist"));
        leave(main);
        // the file list asked for once the command is done
        delay("GetFileList", 1000);
        click(openTab(main, 1, CameraND10_PlayBack.class), R.id.btn_playback_find);
        waitFor(() -> logged("CheckCommandStatus", "Hoàn thành"));
        leave(main);
    }

    @Test
    public void reusedImageRowsAndNetworkFailuresAfterALoadShowTheirOwnResult() {
        // Calling getView for position 1 with row 0 as the recycled view must replace the old
        // drawable at once, before the new bitmap loads. This keeps a reused row from briefly
        // showing another image.
        MainActivity main = loginAsDemo();
        pickVehicle(openCameraFromMenu(main), 0);
        View v = openTab(main, 0, CameraND10_Image.class);
        pickRange(v, R.id.tvfromdate_camera_image, 17, R.id.tvtodate_camera_image, 17);
        click(v, R.id.btn_image_find);
        ListView list = v.findViewById(R.id.lvImage);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6 && list.getChildCount() > 1);
        // a row reused for another image, as scrolling does, drops the earlier image and gets its own
        ImageView picture = row(list, 0).findViewById(R.id.img_camera);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        Object before = picture.getDrawable();
        ((Image_Adapter) list.getAdapter()).getView(1, row(list, 0), list);
        assertNotSame(before, picture.getDrawable());
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

        // the network fails on the next image search
        Common.urlService = DOWN;
        click(v, R.id.btn_image_find);
        waitFor(() -> !loading());
        assertEquals(text(R.string.thongkehanhtrinh_error), toast());
        ShadowToast.reset();

        // files listed, then the network fails on the play command
        Common.urlService = SERVER;
        View p = openTab(main, 1, CameraND10_PlayBack.class);
        pickRange(p, R.id.tvfromdate_camera_playback, 17, R.id.tvtodate_camera_playback, 17);
        click(p, R.id.btn_playback_find);
        ListView files = p.findViewById(R.id.lvListFile_playback);
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 6 && files.getChildCount() > 1);
        files.performItemClick(row(files, 1), 1, 0);
        // The network is lost only after the files are listed and one is ticked, so the failure
        // comes on the play command. The spinner must close, and isLiveOrPlayback must stay 0
        // because no playback started.
        Common.urlService = DOWN;
        click(p, R.id.btn_playback);
        waitFor(() -> text(R.string.thongkehanhtrinh_error).equals(toast()));
        assertFalse(loading());
        assertEquals(0, Common.isLiveOrPlayback);
    }
}
