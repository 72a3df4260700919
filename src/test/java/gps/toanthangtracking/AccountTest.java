/*
 * Robolectric tests of the account screens reached from the drawer: alarm settings, user info,
 * password change, logout, the back and home toolbar actions, and leaving screens while their
 * requests are pending. Each test logs in through loginAsDemo from AppTest and opens screens with
 * open. It then polls with waitFor until views, toasts or Common's shared fields reach the state
 * expected. delay and Common.urlService = DOWN, also from AppTest, are used as the test comments
 * describe: to hold answers and to lose the network.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Extends AppTest for its login, wait, click and server helpers.
 */
public class AccountTest extends AppTest {
    // the ten alarm switches, in the order the server's data lists them
    private static final int[] SWITCHES = {R.id.sw_setting_hetcuoc, R.id.sw_setting_matnguon, R.id.sw_setting_vuottocdo,
            R.id.sw_setting_mokhoatraiphep, R.id.sw_setting_rakhoivunggiamsat, R.id.sw_setting_mattinhieu,
            R.id.sw_setting_laixelientucqua4h, R.id.sw_setting_laixetrongngayqua10h, R.id.sw_setting_nguonyeu,
            R.id.sw_setting_momay};
    /**
     * The order matches the loaded and typed arrays in userInfoShowsTheProfileAndKeepsTheUpdate.
     */
    private static final int[] PROFILE = {R.id.edfullname_userinfor, R.id.edemail_userinfor, R.id.edplate_userinfor,
            R.id.edphone_userinfor, R.id.edmst_userinfor, R.id.edadress_userinfor};

    /** Picks the drawer item and returns the screen it shows once the swap is done. */
    private static Fragment open(MainActivity main, int navId) {
        // Calls the same listener a tap on the drawer item would call.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        // Waits for the view and for the shown fragment's tag to equal Common.GetFragmentLast(),
        // so that a previous screen still in the container is not taken for the new one.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fmContent).getView() != null
                && main.getSupportFragmentManager().findFragmentById(R.id.fmContent).getTag().equals(Common.GetFragmentLast()));
        return main.getSupportFragmentManager().findFragmentById(R.id.fmContent);
    }

    private static void waitForToast(int id) {
        // Only the latest toast is compared, so the wait passes at once if the same text was
        // already the last toast.
        String text = RuntimeEnvironment.getApplication().getString(id);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Switch sw(Fragment f, int i) {
        return f.getView().findViewById(SWITCHES[i]);
    }

    private static String text(Fragment f, int id) {
        return ((EditText) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheSavedAlarmsAndKeepWhatIsSaved() {
        MainActivity main = loginAsDemo();
        // The alarms the server keeps for demo. Switch 0 is true there, so its being checked marks
        // that the load has arrived.
        boolean[] saved = {true, true, true, false, false, true, true, false, false, true};
        Fragment setting = open(main, R.id.nav_setting);
        waitFor(() -> sw(setting, 0).isChecked());
        for (int i = 0; i < 10; i++) assertEquals("switch " + i, saved[i], sw(setting, i).isChecked());

        // Every switch is flipped, so the saved state differs from the loaded one at all ten
        // positions.
        for (int i = 0; i < 10; i++) sw(setting, i).setChecked(!saved[i]);
        click(setting.getView(), R.id.btnsave_setting);
        waitForToast(R.string.setting_save_sucsess);

        // Leaving and coming back makes the settings screen load from the server again.
        open(main, R.id.nav_changepassword);
        Fragment again = open(main, R.id.nav_setting);
        // Switch 3 was off and is expected on now, so its being checked marks the reloaded data.
        waitFor(() -> sw(again, 3).isChecked());
        for (int i = 0; i < 10; i++) assertEquals("switch " + i, !saved[i], sw(again, i).isChecked());
    }

    @Test
    public void userInfoShowsTheProfileAndKeepsTheUpdate() {
        MainActivity main = loginAsDemo();
        Fragment info = open(main, R.id.nav_userinfor);
        // A non-empty full name marks that the profile load has arrived.
        waitFor(() -> text(info, R.id.edfullname_userinfor).length() > 0);
        String[] loaded = {"Nguyễn Văn An", "an.nguyen@example.vn", "29A-123.45", "0912000111", "0101234567",
                "Số 5 Nguyễn Khánh Toàn, Cầu Giấy, Hà Nội"};
        for (int i = 0; i < 6; i++) assertEquals(loaded[i], text(info, PROFILE[i]));

        // The "&" and the non-ASCII letters make the test fail if the round trip alters them.
        String[] typed = {"Nguyễn Văn Bình & Co", "binh@example.vn", "30A-999.99", "0900000999", "0100000001",
                "Số 1 Tràng Tiền, Hà Nội"};
        for (int i = 0; i < 6; i++) ((EditText) info.getView().findViewById(PROFILE[i])).setText(typed[i]);
        click(info.getView(), R.id.btnchange_userinfor);
        waitForToast(R.string.userinfor_success);

        open(main, R.id.nav_changepassword);
        Fragment again = open(main, R.id.nav_userinfor);
        waitFor(() -> text(again, R.id.edfullname_userinfor).length() > 0);
        for (int i = 0; i < 6; i++) assertEquals(typed[i], text(again, PROFILE[i]));
    }

    private static void typePasswords(Fragment f, String cur, String neu, String confirm) {
        ((EditText) f.getView().findViewById(R.id.edPassword_cur)).setText(cur);
        ((EditText) f.getView().findViewById(R.id.edPassword_new)).setText(neu);
        ((EditText) f.getView().findViewById(R.id.edPassword_newconfirm)).setText(confirm);
        click(f.getView(), R.id.btnChangepassword);
    }

    @Test
    public void changePasswordRefusesAnIncompleteFormAndAWrongCurrentPassword() {
        MainActivity main = loginAsDemo();
        Fragment form = open(main, R.id.nav_changepassword);
        // A single space counts as an empty current password. The next three lines trace an empty
        // confirmation, a confirmation that differs and a wrong current password, each with its
        // own toast.
        typePasswords(form, " ", "abc123", "abc123");
        waitForToast(R.string.changepassword_passcurrentempty);
        typePasswords(form, "123456", "abc123", "");
        waitForToast(R.string.changepassword_passnewempty);
        typePasswords(form, "123456", "abc123", "abc124");
        waitForToast(R.string.changepassword_passwordnewincorrect);
        typePasswords(form, "654321", "abc123", "abc123");
        waitForToast(R.string.changepassword_nosucess);
        // nothing changed: the old password still logs in
        LoginActivity login = startLogin(new Intent()).get();
        typeLogin(login, "demo", "123456", false);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void changedPasswordIsStoredAndIsTheOnlyOneThatLogsIn() {
        MainActivity main = loginAsDemo();
        Fragment form = open(main, R.id.nav_changepassword);
        typePasswords(form, "123456", "abc123", "abc123");
        waitForToast(R.string.changepassword_success);
        // The password is kept as its SHA-256 hash, both in Common and in the "userdata"
        // preferences.
        String hash = Common.GetHash256("abc123", "SHA-256");
        assertEquals(hash, Common.Password);
        assertEquals(hash, main.getSharedPreferences("userdata", 0).getString("PasswordPref", ""));
        // the server gave a new token with the change; the session goes on with it
        Fragment setting = open(main, R.id.nav_setting);
        waitFor(() -> sw(setting, 0).isChecked());

        LoginActivity old = startLogin(new Intent()).get();
        typeLogin(old, "demo", "123456", false);
        // The old password is refused by the server after the change.
        waitForToast(R.string.login_msgLoginFail);
        typeLogin(old, "demo", "abc123", false);
        waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutForgetsTheUserAndClosesTheMainScreen() {
        MainActivity main = loginAsDemo();
        // Set to true first, so the assertion below shows that logout itself cleared it.
        main.getSharedPreferences("userdata", 0).edit().putBoolean("KeeploginPref", true).commit();
        Fragment info = open(main, R.id.nav_userinfor);
        waitFor(() -> text(info, R.id.edfullname_userinfor).length() > 0);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout));

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the old user's screen stays open", main.isFinishing());
        SharedPreferences prefs = main.getSharedPreferences("userdata", 0);
        assertFalse(prefs.getBoolean("KeeploginPref", true));
        // The default "x" makes these assertions pass only when logout stored an empty string, not
        // when the key is missing.
        assertEquals("", prefs.getString("UsernamePref", "x"));
        assertEquals("", prefs.getString("PasswordPref", "x"));
        assertEquals(0, Common.UserID);
        assertEquals("", Common.Token);
        assertEquals("", Common.GetFragmentLast());
    }

    @Test
    public void backWalksTheOpenedScreensToTrackingAndHomeGoesThere() {
        MainActivity main = loginAsDemo();
        Menu bar = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        waitFor(() -> bar.findItem(R.id.action_back) != null);
        // Right after login only tracking is open, so neither action is shown.
        assertFalse(bar.findItem(R.id.action_back).isVisible());
        assertFalse(bar.findItem(R.id.action_home).isVisible());

        Fragment setting = open(main, R.id.nav_setting);
        waitFor(() -> sw(setting, 0).isChecked());
        open(main, R.id.nav_changepassword);
        // With two screens opened above tracking, both actions appear.
        waitFor(() -> bar.findItem(R.id.action_back).isVisible() && bar.findItem(R.id.action_home).isVisible());

        bar.performIdentifierAction(R.id.action_back, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fmContent) instanceof Setting);
        Fragment back = main.getSupportFragmentManager().findFragmentById(R.id.fmContent);
        waitFor(() -> back.getView() != null && sw(back, 0).isChecked());
        assertTrue(bar.findItem(R.id.action_back).isVisible());
        // The popup held in Common before the step is kept to hand to waitForTracking.
        PopupWindow before = Common.mPopupWindow;
        bar.performIdentifierAction(R.id.action_back, 0);
        // tracking is loaded again: it shows demo's expiring vehicles anew
        waitForTracking(main, before);
        // Back from the first screen opened leaves only tracking on the stack.
        assertEquals("[OnlineTracking]", Common.arrFragmentTag.toString());
        waitFor(() -> !bar.findItem(R.id.action_back).isVisible() && !bar.findItem(R.id.action_home).isVisible());

        Fragment info = open(main, R.id.nav_userinfor);
        waitFor(() -> text(info, R.id.edfullname_userinfor).length() > 0 && bar.findItem(R.id.action_home).isVisible());
        PopupWindow shown = Common.mPopupWindow;
        bar.performIdentifierAction(R.id.action_home, 0);
        waitForTracking(main, shown);
        assertEquals("OnlineTracking", Common.GetFragmentLast());
    }

    @Test
    public void leavingAccountScreensWhileTheyLoadOrSaveDoesNotCrash() {
        MainActivity main = loginAsDemo();
        delay("", 700);
        // settings and user info left while their loads are held
        open(main, R.id.nav_setting);
        open(main, R.id.nav_userinfor);
        // password form left while the change is held: the new password and token are still kept
        typePasswords(open(main, R.id.nav_changepassword), "123456", "abc123", "abc123");
        open(main, R.id.nav_thongkehanhtrinh);
        // the requests run in turn, so the change is answered after the loads
        waitFor(() -> Common.GetHash256("abc123", "SHA-256").equals(Common.Password));
        // settings left while the save is held
        Fragment setting = open(main, R.id.nav_setting);
        waitFor(() -> sw(setting, 0).isChecked());
        click(setting.getView(), R.id.btnsave_setting);
        Fragment info = open(main, R.id.nav_userinfor);
        waitFor(() -> text(info, R.id.edfullname_userinfor).length() > 0);
        // user info left while the update is held
        click(info.getView(), R.id.btnchange_userinfor);
        Fragment again = open(main, R.id.nav_setting);
        waitFor(() -> sw(again, 0).isChecked());
    }

    @Test
    public void savingSettingsBeforeTheyLoadSavesWhatIsShownAndTellsAFailure() {
        MainActivity main = loginAsDemo();
        // Holds the settings load for 1000 ms, which is longer than the test needs to flip and
        // save.
        delay("SettingInfor", 1000);
        // every alarm turned on and saved before the slow load answers: all are saved on
        Fragment setting = open(main, R.id.nav_setting);
        // The switches are set before the held load answers, and the save sends them as shown.
        for (int i = 0; i < 10; i++) sw(setting, i).setChecked(true);
        click(setting.getView(), R.id.btnsave_setting);
        waitForToast(R.string.setting_save_sucsess);
        open(main, R.id.nav_userinfor);
        Fragment again = open(main, R.id.nav_setting);
        waitFor(() -> sw(again, 0).isChecked());
        for (int i = 0; i < 10; i++) assertTrue("switch " + i, sw(again, i).isChecked());
        // the network lost while the load is held: the save is shown as failed
        Fragment info = open(main, R.id.nav_userinfor);
        waitFor(() -> text(info, R.id.edfullname_userinfor).length() > 0);
        Fragment third = open(main, R.id.nav_setting);
        // The server address is broken before the save, so the save fails and the error toast is
        // expected.
        Common.urlService = DOWN;
        click(third.getView(), R.id.btnsave_setting);
        waitForToast(R.string.setting_save_error);
    }

    @Test
    public void aLostNetworkIsShownAsAFailureAfterASuccess() {
        MainActivity main = loginAsDemo();
        // a password change failing after one that worked: error shown, the accepted password kept
        Fragment form = open(main, R.id.nav_changepassword);
        typePasswords(form, "123456", "abc123", "abc123");
        waitForToast(R.string.changepassword_success);
        Common.urlService = DOWN;
        typePasswords(form, "abc123", "xyz789", "xyz789");
        waitForToast(R.string.changepassword_error);
        // The failed change leaves the hash of the password the server last accepted.
        assertEquals(Common.GetHash256("abc123", "SHA-256"), Common.Password);
        // user info failing to load: error shown and no update offered over the empty form
        Fragment info = open(main, R.id.nav_userinfor);
        waitForToast(R.string.userinfor_error);
        // After a failed load the update button is hidden, so the empty form cannot be sent.
        assertEquals(View.GONE, info.getView().findViewById(R.id.btnchange_userinfor).getVisibility());
    }
}
