/*
 * Exercises the login screen: starting from the manifest, typed credentials, the kept-login path
 * that signs in from stored preferences, the support contacts and the forced-update check. Results
 * are read from the activity the login starts, the latest toast and the "userdata" shared
 * preferences, which the login writes and a later start reads back. Successful logins are detected
 * by waiting for a started activity, because the answer arrives asynchronously.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;

import gps.toanthangtracking.Adapter.Login_Support_Adapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Toasts are compared with the resource text, so the checks follow whatever the string
     * resources hold.
     */
    private static String toastOf(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the name must match the file the app keeps its login
        // settings in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", 0);
    }

    @Test
    public void appStartsFromTheManifestAndShowsTheLoginForm() {
        // The package manager builds the launcher intent from the manifest, so this checks that
        // LoginActivity is the declared entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("gps.toanthangtracking");
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(login.findViewById(R.id.login_username));
        assertNotNull(login.findViewById(R.id.login_password));
        assertNotNull(login.findViewById(R.id.chkKeepLogin));
        assertNotNull(login.findViewById(R.id.login_btnLogin));
        // and a user gets in
        typeLogin(login, "demo", "123456", false);
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightPasswordOpensMainAndSavesTheLogin() {
        LoginActivity login = startLogin(new Intent()).get();
        typeLogin(login, "demo", "123456", true);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("KeeploginPref", false));
        assertEquals("demo", prefs().getString("UsernamePref", ""));
        // The stored password is its SHA-256 hash from Common.GetHash256, not the typed text
        // "123456".
        assertEquals(Common.GetHash256("123456", "SHA-256"), prefs().getString("PasswordPref", ""));
        // The demo account's user id as the server answers it.
        assertEquals(1, Common.UserID);
    }

    @Test
    public void wrongPasswordLockedUserAndEmptyNameAreRefused() {
        LoginActivity login = startLogin(new Intent()).get();
        typeLogin(login, "demo", "wrong", false);
        // Each refused login must show its own toast before the next attempt, or a later toast
        // could be matched against the wrong case.
        waitFor(() -> toastOf(R.string.login_msgLoginFail).equals(ShadowToast.getTextOfLatestToast()));

        typeLogin(login, "locked", "123456", false);
        waitFor(() -> toastOf(R.string.login_userlocked).equals(ShadowToast.getTextOfLatestToast()));

        typeLogin(login, "", "123456", false);
        // No wait here: an empty name is refused at once, with the toast already shown when the
        // call returns.
        assertEquals(toastOf(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
        // None of the three attempts may have started the main screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void keptLoginLogsInByItselfWithTheStoredHash() {
        // commit writes synchronously, so the preferences are in place before the activity reads
        // them on start.
        prefs().edit().putBoolean("KeeploginPref", true).putString("UsernamePref", "demo")
                .putString("PasswordPref", Common.GetHash256("123456", "SHA-256")).commit();
        LoginActivity login = startLogin(new Intent()).get();
        // Nothing is typed: the stored name and hash alone lead to MainActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportContactsFillTheLoginScreen() {
        LoginActivity login = startLogin(new Intent()).get();
        ListView list = login.findViewById(R.id.lvSupportInfo);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getCount() > 0);
        // The support data loaded for the login screen also fills the company label.
        assertTrue(((TextView) login.findViewById(R.id.tvCompany_login)).getText().length() > 0);
    }

    @Test
    public void aReusedSupportRowShowsTheLinesItsBranchHas() {
        LoginActivity login = startLogin(new Intent()).get();
        ListView list = login.findViewById(R.id.lvSupportInfo);
        Login_Support_Adapter adapter = (Login_Support_Adapter) list.getAdapter();
        // The test edits the adapter's own data list, so the change shows in the next getView
        // call.
        adapter.getListData().get(0).setEmail(""); // the first branch has no e-mail, the second has one
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.llEmail_Login).getVisibility());
        // Passing the row built for position 0 as convertView checks that a reused row shows the
        // email line again for a branch that has one, instead of keeping GONE.
        assertEquals(View.VISIBLE, adapter.getView(1, row, list).findViewById(R.id.llEmail_Login).getVisibility());
    }

    @Test
    public void supportMenuShowsTheBranchesInAPopup() {
        MainActivity main = loginAsDemo();
        // The support list is fetched after login; selecting the menu before it arrives would show
        // an empty popup.
        waitFor(() -> Common.lsSupport != null && Common.lsSupport.size() > 0);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_support));
        ListView list = Common.mPopupWindow.getContentView().findViewById(R.id.lvList_popup);
        assertTrue(Common.mPopupWindow.isShowing());
        // The popup lists one row for each entry in Common.lsSupport.
        assertEquals(Common.lsSupport.size(), list.getAdapter().getCount());
    }

    @Test
    public void newerRequiredVersionOpensTheStoreInsteadOfLoggingIn() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("gps.toanthangtracking", 0);
        info.versionCode = 102; // the server's latest is 103, with the update demanded
        // Installing the changed PackageInfo makes the app read 102 as its own version code.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        prefs().edit().putBoolean("KeeploginPref", true).putString("UsernamePref", "demo")
                .putString("PasswordPref", "123456").commit();
        LoginActivity login = startLogin(new Intent()).get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=gps.toanthangtracking"));
        // Besides opening the store page, the login activity finishes instead of staying on
        // screen.
        assertTrue(login.isFinishing());
    }
}
