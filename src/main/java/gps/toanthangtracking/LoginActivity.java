/*
 * Runs sign-in for the app: on creation it stores the service base URL on Common, starts a
 * background version check and loads branch contact details in the background for the list on
 * screen. When the version check answers on the UI thread, it either opens the store page and
 * closes, or tries a silent login from the saved "userdata" preferences. That silent path and the
 * login button both run LoadData, which fetches the login URL from Common and parses the JSON
 * reply into Common's static user fields. On success it saves them to preferences and opens
 * MainActivity, passing along any NOTIFICATION_ID this screen was started with.
 */
package gps.toanthangtracking;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import gps.toanthangtracking.Adapter.Login_Support_Adapter;
import gps.toanthangtracking.Entity.SupportInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

	/**
	 * Written by the worker thread in CheckAppVersionForUpdate and read on the UI thread
	 * afterwards; if the request fails both stay 0, so the check versionCode < 0 is false and the
	 * code falls through to the silent login.
	 */
	private static int VersionCodeLast = 0;
	private static int ActiveUpdate = 0;
	String status;
	Button btnLogin, btnCancel;
	EditText edtUsername, edtPassword;
	boolean Locked = false;
	boolean keeplogin = false;
	/**
	 * True when the user pressed the button; CheckUserData sets it false before a silent login so
	 * that a failed reply refills the form instead of leaving it as typed.
	 */
	boolean button_login_click = true;
	CheckBox chkKeepLogin;
	private Login_Support_Adapter support_adapter;

	ProgressDialog progressBar;
	/**
	 * Stays 0 unless the launching intent carries the extra; it is forwarded to MainActivity,
	 * which opens the notification screen when it is above 0.
	 */
	private int NOTIFICATION_ID = 0;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Common.urlService = getString(R.string.url_service);

        // Kiểm tra version app update
        CheckAppVersionForUpdate();

		if (getIntent().hasExtra("NOTIFICATION_ID")){
			NOTIFICATION_ID = getIntent().getIntExtra("NOTIFICATION_ID", 0);
		}

		edtUsername = (EditText) findViewById(R.id.login_username);
		edtPassword = (EditText) findViewById(R.id.login_password);
		chkKeepLogin = (CheckBox) findViewById(R.id.chkKeepLogin);
		btnLogin = (Button) findViewById(R.id.login_btnLogin);
		Common.DismissPopupWindow();
		// Lấy thông tin liên hệ của một số chi nhánh
		GetSupportInfo();

		btnLogin.setOnClickListener(login_click);
		Common.setDrawableLeftForPreLollipop(edtUsername, R.drawable.username240,60,60,getBaseContext(),"DRAWABLE_LEFT");
		Common.setDrawableLeftForPreLollipop(edtPassword, R.drawable.password240,60,60,getBaseContext(),"DRAWABLE_LEFT");

	}

	private View.OnClickListener cancel_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				LoginActivity.this.finish();
				moveTaskToBack(true);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	};

	/**
	 * Connectivity is checked before anything is copied. The typed credentials go into Common
	 * before the request starts. An empty username shows a message and sends nothing, while an
	 * empty password is still sent.
	 */
	private View.OnClickListener login_click = new View.OnClickListener() {
		public void onClick(View v) {
			if (!Common.isOnline(getBaseContext())) {
                Common.ShowToast(getBaseContext(), getString(R.string.app_not_connected));
                return;
            }
			Common.Username = edtUsername.getText().toString();
			Common.Password = edtPassword.getText().toString();
			button_login_click = true;
			keeplogin = chkKeepLogin.isChecked();
			if (Common.Username.length() > 0) {
				new LoadData().execute(Common.GetUrlLogin());
			} else {
				Toast.makeText(LoginActivity.this,
						R.string.login_username_empty, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Performs one login request: doInBackground fetches on a worker thread and onPostExecute
	 * parses the reply and acts on it on the UI thread.
	 */
	private class LoadData extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			progressBar = new ProgressDialog(LoginActivity.this);
			// A cancelable dialog can be dismissed by the user, but that does not cancel the task,
			// so onPostExecute still runs and may still open MainActivity.
			progressBar.setCancelable(true);
			progressBar.setMessage("Loading ...");
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return Common.getDataFromInter(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject obj = null;
				// A null or empty reply is handled like a reply whose Status is not "OK": the same
				// failure message is shown.
				if (result != null && result.length() > 0) {
					obj = new JSONObject(result);
					String Status = obj.getString("Status");
					// If any key read below is missing, getString, getInt or getBoolean throws a
					// JSONException, and the catch at the end shows the failure message.
					if (Status.equals("OK")) {
						Common.UserID = obj.getInt("Userid");
						Common.Username = obj.getString("Username");
						Common.Password = obj.getString("Password");
						Common.Fullname = obj.getString("Fullname");
						status = obj.getString("Status");
						Locked = obj.getBoolean("Locked");
						Common.Token = obj.getString("Token");
						// A locked user's details are already in Common at this point, but nothing
						// is saved and the screen stays open.
						if (Locked) { // user is locked
							Toast.makeText(LoginActivity.this,
									R.string.login_userlocked,
									Toast.LENGTH_LONG).show();
						} else {
							// commit writes synchronously, so the next CheckUserData sees these
							// values. Saving keeplogin as false makes later starts skip the silent
							// login.
							SharedPreferences settings = getSharedPreferences(
									"userdata", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("KeeploginPref", keeplogin);
							editor.putString("UsernamePref", Common.Username);
							editor.putString("PasswordPref", Common.Password);
							editor.putString("UrlServicePref", Common.urlService);
							editor.putString("TokenPref", Common.Token);
							editor.putString("Firebase_Client_Token_Pref", Common.Firebase_Client_Token);
							editor.putString("UseridPref", Integer.toString(Common.UserID));
							editor.commit();
							// Vào chương trình chính
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							intent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
							startActivity(intent);
							// Finishing here means the back key in MainActivity cannot return to
							// this form.
							LoginActivity.this.finish();
						}
					} else {
						Toast.makeText(LoginActivity.this, R.string.login_msgLoginFail, Toast.LENGTH_LONG).show();
						// Only a failed silent login refills the form: the saved username, an
						// empty password and the saved checkbox state.
						if (button_login_click == false) {
							edtUsername.setText(Common.Username);
							edtPassword.setText("");
							chkKeepLogin.setChecked(keeplogin);
						}
					}
				} else {
					Toast.makeText(LoginActivity.this, R.string.login_msgLoginFail, Toast.LENGTH_LONG).show();
						if (button_login_click == false) {
						edtUsername.setText(Common.Username);
						edtPassword.setText("");
						chkKeepLogin.setChecked(keeplogin);
					}
				}
				if (progressBar != null && progressBar.isShowing()) {
					progressBar.dismiss();
				}
			} catch (JSONException e) {
				progressBar.dismiss();
				Toast.makeText(LoginActivity.this, R.string.login_msgLoginFail, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Returns true only when a silent login request has been started. That needs KeeploginPref
	 * (true by default when nothing was saved) and a non-empty saved username and password. After
	 * MainActivity's Logout, KeeploginPref is false and the username is "", so it returns false
	 * and leaves the form for the user. Any exception, such as a UseridPref that is not a number,
	 * is swallowed and also gives false.
	 */
	private boolean CheckUserData() {
		try {
			if (!Common.isOnline(getBaseContext())) {
				Common.ShowToast(getBaseContext(), getString(R.string.app_not_connected));
				return false;
			}
			SharedPreferences settings = this.getSharedPreferences("userdata", LoginActivity.MODE_PRIVATE);
			keeplogin = settings.getBoolean("KeeploginPref", true);
			Common.Username = settings.getString("UsernamePref", "");
			Common.Password = settings.getString("PasswordPref", "");
			Common.UserID = Integer.parseInt(settings.getString("UseridPref", "0"));
			Common.Token = settings.getString("TokenPref", "");
			Common.Firebase_Client_Token = settings.getString("Firebase_Client_Token_Pref","");

			if (keeplogin && Common.Username.length() > 0 && Common.Password.length() > 0) {
				button_login_click = false;
				new LoadData().execute(Common.GetUrlLogin());
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Joins the response lines with no separator, so a body "a" newline "b" comes back as "ab". On
	 * an IOException it returns whatever was read so far, which may be "".
	 */
	private String getDataFromInter(String link) {
		URL url;
		String response = "";
		BufferedReader reader = null;
		try {
			url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(60 * 1000);
			InputStream responseStream = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(responseStream));

			String line;
			while ((line = reader.readLine()) != null) {
				response += line;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}


	/**
	 * Fetches only when Common.lsSupport is null or empty, so a later visit in the same process
	 * reuses the list. The new list is assigned before parsing, so a parse error part-way keeps
	 * the entries added so far. Every entry gets the shared CompanyName.
	 */
	private void GetSupportInfo() {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (Common.lsSupport == null || Common.lsSupport.size() <= 0) {
						String myResponse = Common.getDataFromInter(Common.GetUrlSupportInfo());
						if (myResponse != null) {
							Common.lsSupport = new ArrayList<SupportInfo>();
							JSONObject jsonMainNode = new JSONObject(myResponse);
							String CompanyName = jsonMainNode.getString("CompanyName");
							// The branch list is read as text and then parsed a second time as a
							// JSONArray.
							String dsChiNhanh = jsonMainNode.getString("dsChiNhanh");
							JSONArray jsonArrDsChiNhanh = new JSONArray(dsChiNhanh);
							if (jsonArrDsChiNhanh.length() > 0) {
								for (int i = 0; i < jsonArrDsChiNhanh.length(); i++) {
									JSONObject obj = jsonArrDsChiNhanh.getJSONObject(i);
									SupportInfo sp = new SupportInfo();
									sp.setCompanyName(CompanyName);
									sp.setTenChiNhanh(obj.getString("TenChiNhanh"));
									sp.setAddress(obj.getString("DiaChi"));
									sp.setEmail(obj.getString("Email"));
									sp.setHotline(obj.getString("Hotline"));
									sp.setTechSupport(obj.getString("TechSupport"));
									Common.lsSupport.add(sp);
								}
							}
						}
					}
				} catch (Exception ex) {
					ex.getMessage();
				}

				// The UI step is posted even after a failure; the guard inside stops it when
				// nothing was loaded. The company name comes from the first entry because all
				// entries share it.
				runOnUiThread(new Runnable() {
					public void run() {
						// nothing to show when no support info could be loaded
						if (Common.lsSupport == null || Common.lsSupport.isEmpty()) {
							return;
						}
						ListView support_info = (ListView) findViewById(R.id.lvSupportInfo);
						TextView tvCompanyName = (TextView) findViewById(R.id.tvCompany_login);
						tvCompanyName.setText(Common.lsSupport.get(0).getCompanyName());
						support_adapter = new Login_Support_Adapter(Common.lsSupport, getBaseContext());
						support_info.setAdapter(support_adapter);
					}
				});
			}
		});
	}

    /**
     * Reads the installed versionCode, then fetches the latest one on a worker thread and decides
     * on the UI thread. An update is forced only when ActiveUpdate is 1 and the installed code is
     * lower. With installed 12, latest 14 and ActiveUpdate 1, the store page opens and this screen
     * finishes. With ActiveUpdate 0, CheckUserData runs instead. If the package lookup throws
     * NameNotFoundException, no task is started, so no silent login is tried.
     */
    private void CheckAppVersionForUpdate() {
		final String appPackageName = getPackageName();// getPackageName() from Context or Activity object
		try {
			final int versionCode = getApplicationContext().getPackageManager().getPackageInfo(appPackageName, 0).versionCode;
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					try {
						String myResponse = Common.getDataFromInter(Common.GetUrlAppVersion(appPackageName));
						if (myResponse != null) {
							JSONObject jsonMainNode = new JSONObject(myResponse);
							VersionCodeLast = jsonMainNode.getInt("VersionCode");
							ActiveUpdate = jsonMainNode.getInt("ActiveUpdate");
						}
					} catch (Exception ex) {
						ex.getMessage();
					}

					runOnUiThread(new Runnable() {
						public void run() {
							// true if a new app update is required: open the store page instead of logging in
							if (versionCode < VersionCodeLast && ActiveUpdate == 1) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
								LoginActivity.this.finish();
							} else {
								CheckUserData(); // tự động đăng nhập khi cùng máy và version
							}
						}
					});
				}
			});
		} catch (ActivityNotFoundException anfe) {
			// no need to check version update
		} catch (PackageManager.NameNotFoundException e) {
			// no need to check version update
		}
	}

}
