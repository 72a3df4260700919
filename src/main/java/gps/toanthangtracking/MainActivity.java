/*
 * Hosts the app's screens as fragments swapped into R.id.fmContent behind a navigation drawer.
 * Every switch goes through callFragment, which keeps Common's list of fragment tags in step with
 * what is shown. Back navigation does not use the fragment manager's back stack. Action_Back reads
 * the last two tags from that list and rebuilds the earlier screen by name. The first screen
 * depends on the NOTIFICATION_ID extra, and Logout clears the saved login before returning to
 * LoginActivity.
 */
package gps.toanthangtracking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Copied from the launching intent; LoginActivity passes it through, and a value above 0 opens
	 * NotificationCenter first.
	 */
	private int NOTIFICATION_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getIntent().hasExtra("NOTIFICATION_ID")){
			NOTIFICATION_ID = getIntent().getIntExtra("NOTIFICATION_ID", 0);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		// syncState makes the toolbar icon match the drawer's current open or closed state.
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		if (NOTIFICATION_ID > 0){
			callFragment(new NotificationCenter(), "NotificationCenter", true);
		}else {
			callFragment(new OnlineTracking(), "OnlineTracking", true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_back) {
			Action_Back();
		} else if (id == R.id.action_home) {
			Action_Home();
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		// Each drawer item maps to one tag string. nav_support and nav_logout switch no fragment,
		// but the drawer is still closed and the item checked for every id.
		if (id == R.id.nav_tracing) {
			callFragment(new OnlineTracking(), "OnlineTracking", true);
		} else if (id == R.id.nav_review) {
			callFragment(new Review(), "Review", true);
		} else if (id == R.id.nav_baocaotonghop) {
			callFragment(new ReportTotal(), "ReportTotal", true);
		} else if (id == R.id.nav_thongkehanhtrinh) {
			callFragment(new ThongKeHanhTrinh(), "ThongKeHanhTrinh", true);
		} else if (id == R.id.nav_support) {
			Common.ShowSupportInfo();
		} else if (id == R.id.nav_changepassword) {
			callFragment(new changepassword(), "ChangePassword", true);
		} else if (id == R.id.nav_userinfor) {
			callFragment(new UserInfor(), "UserInfor", true);
		} else if (id == R.id.nav_findvehicle) {
			callFragment(new FindVehicle(), "FindVehicle", true);
		} else if (id == R.id.nav_notification) {
			callFragment(new NotificationCenter(), "NotificationCenter", true);
		} else if (id == R.id.nav_setting) {
			callFragment(new Setting(), "Setting", true);
		} else if (id == R.id.nav_fence) {
			callFragment(new Fence(), "Fence", true);
		} else if (id == R.id.nav_camerand10) {
			callFragment(new CameraND10(), "Camera", true);
		}else if(id == R.id.nav_logout){
			Logout();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		item.setChecked(true);
		return true;
	}

	/**
	 * With an empty tag list, the list is reset, the fragment replaces the content and its tag is
	 * appended. Otherwise nothing happens when the tag equals the last one. So calling
	 * TrackingDetail for another vehicle while TrackingDetail is shown keeps the old screen and
	 * drops the new arguments. A different tag is first passed to Common.RemoveFragment, then
	 * appended after the replace.
	 */
	public void callFragment(Fragment ft, String fragmentTagName, boolean AddToStack) {
		try {
			final FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = manager.beginTransaction();
			if (Common.arrFragmentTag.size() == 0) {
				//add new fragment to list
				Common.ResetArrFragment();
				mFragmentTransaction.replace(R.id.fmContent, ft, fragmentTagName);
				mFragmentTransaction.commit();
				Common.AddFragment(fragmentTagName);
			} else {
				//check last fragment Tag name != fragmentTagName new-> replace
				if (!Common.GetFragmentLast().equals(fragmentTagName)) {
					Common.RemoveFragment(fragmentTagName);
					mFragmentTransaction.replace(R.id.fmContent, ft, fragmentTagName);
					mFragmentTransaction.commit();
					Common.AddFragment(fragmentTagName);
				}
			}
		} catch (Exception ex) {
			Log.i("Error: ", ex.getMessage());
		}
	}

	/**
	 * Clearing KeeploginPref, the username and the password makes LoginActivity's CheckUserData
	 * skip the silent login on the next start.
	 */
	private void Logout() {
		try {
			SharedPreferences settings = this.getSharedPreferences("userdata", MainActivity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("KeeploginPref", false);
			editor.putString("UsernamePref", "");
			editor.putString("PasswordPref", "");
			editor.putString("UseridPref", "0");
			editor.commit();

			Common.ResetArrFragment();
			Common.ResetParameter();
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			finish();
		} catch (Exception ex) {

		}
	}

/**
 * Shows the home screen, finishes and then ends the process with System.exit, so all of Common's
 * static state is lost.
 */
public void exit() {
        try {
			Common.ResetArrFragment();
			// Use an Implicit Intent, that instructs the operating system to
			// "Display the home screen," instead of
			// one of your application Activities.
			Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(startMain);
            Intent startHomeActivity = new Intent(Intent.ACTION_MAIN);
            startHomeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startHomeActivity.addCategory(Intent.CATEGORY_HOME);
            startHomeActivity.putExtra("Exit me", true);
            startActivity(startHomeActivity);
            finish();
            System.exit(0);
        } catch (Exception ex) {
        }
    }

	/**
	 * Packs the vehicle fields under the keys written here into the new fragment's arguments
	 * before it is shown.
	 */
	public void TrackingDetail(int VehID, int Delay, String TrackerID, String Cph, int IconIdx)  {
		Bundle bundle = new Bundle();
		bundle.putInt("VehID", VehID);
		bundle.putInt("Delay", Delay);
		bundle.putString("TrackerID", TrackerID);
		bundle.putString("Cph", Cph);
		bundle.putInt("IconIdx", IconIdx);
		Fragment ft = new TrackingDetail();
		ft.setArguments(bundle);
		callFragment(ft, "TrackingDetail", true);
	}

	public void ReView(int VehID, String TrackerID, String Cph, int IconIdx)  {
		Bundle bundle = new Bundle();
		bundle.putInt("VehID", VehID);
		bundle.putString("TrackerID", TrackerID);
		bundle.putString("Cph", Cph);
		bundle.putInt("IconIdx", IconIdx);
		Fragment ft = new Review();
		ft.setArguments(bundle);
		callFragment(ft, "Review", true);
	}

	public void Camera()  {
		callFragment(new CameraND10(), "Camera", true);
	}

	/**
	 * When the last tag is OnlineTracking, back sends the task to the background. Otherwise the
	 * last and previous tags are passed to Common.RemoveFragment, and the previous screen is
	 * rebuilt through callFragment, which appends its tag again.
	 */
	public void Action_Back() {
		try {
			String fragment_previous = Common.GetFragmentPrevious();
			String fragment_last = Common.GetFragmentLast();
			if (fragment_last.equals("OnlineTracking")) {
				moveTaskToBack(true);
			} else {
				// If either tag is empty, the code falls back to OnlineTracking. Screens are
				// rebuilt with no arguments, so Review and TrackingDetail reopen without the
				// vehicle bundle that ReView and TrackingDetail set.
				if (fragment_last.length() == 0 || fragment_previous.length() == 0) {
					fragment_previous = "OnlineTracking";
				} else {
					Common.RemoveFragment(fragment_last);
					Common.RemoveFragment(fragment_previous);
				}
				if (fragment_previous.equals("OnlineTracking")) {
					callFragment(new OnlineTracking(), fragment_previous, false);
				}
				if (fragment_previous.equals("Review")) {
					callFragment(new Review(), fragment_previous, false);
				}
				if (fragment_previous.equals("TrackingDetail")) {
					callFragment(new TrackingDetail(), fragment_previous, false);
				}
				if (fragment_previous.equals("ReportTotal")) {
					callFragment(new ReportTotal(), fragment_previous, false);
				}
				if (fragment_previous.equals("ThongKeHanhTrinh")) {
					callFragment(new ThongKeHanhTrinh(), fragment_previous, false);
				}
				if (fragment_previous.equals("ChangePassword")) {
					callFragment(new changepassword(), fragment_previous, false);
				}
				if (fragment_previous.equals("UserInfor")) {
					callFragment(new UserInfor(), fragment_previous, false);
				}
				if (fragment_previous.equals("FindVehicle")) {
					callFragment(new FindVehicle(), fragment_previous, false);
				}
				if (fragment_previous.equals("NotificationCenter")) {
					callFragment(new NotificationCenter(), fragment_previous, false);
				}
				if (fragment_previous.equals("Setting")) {
					callFragment(new Setting(), fragment_previous, false);
				}
				if (fragment_previous.equals("Fence")) {
					callFragment(new Fence(), fragment_previous, false);
				}
				if (fragment_previous.equals("Camera")) {
					callFragment(new CameraND10(), fragment_previous, false);
				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}


	public void Action_Home() {
		try {
			callFragment(new OnlineTracking(), "OnlineTracking", false);
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * The back key first closes Common's popup if one is showing, otherwise it runs Action_Back.
	 * It always returns true, so the default back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (Common.mPopupWindow != null && Common.mPopupWindow.isShowing()){
				Common.DismissPopupWindow();
			}else {
				Action_Back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Override khong cho phep tu y nut back để book chức năng riêng
	}

}
