/*
 * Holds app-wide state in static fields, plus the helpers every screen uses. Screens set
 * thisContext, viewCurrent and framelayout_current on entry. The vehicle fields change through
 * SetParameterVehicle, most often from the vehicle-picker popup, which then hands the pick to the
 * screen in front. Every request URL is built by Url or UrlUser from urlService, a method name and
 * URL-encoded pairs, and getDataFromInter fetches it as one string. ShowPopup closes the open
 * popup before opening the next, and a relay timer polls a sent command's status until it ends.
 */
package gps.toanthangtracking;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import gps.toanthangtracking.Adapter.ListVehicle_Expire_Adapter;
import gps.toanthangtracking.Adapter.Login_Support_Adapter;
import gps.toanthangtracking.Adapter.TrackingDetail_ListVehicle_Adapter;
import gps.toanthangtracking.Entity.SupportInfo;
import gps.toanthangtracking.Entity.VehicleExpire;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * State shared by every screen (user, current vehicle, current view and popup) and the helpers
 * they call: the web service's URLs and its HTTP GET, the fragment tag stack, popups, map and date
 * helpers.
 */
public class Common {

    /**
     * ShowSupportInfo casts this to Activity and GetUrlDirections reads string resources from it,
     * so it must hold an Activity context when those run.
     */
    public static Context thisContext;
    public static View viewCurrent;
    public static String framelayout_current = "";
    /**
     * The popup shown last; DismissPopupWindow closes it only while it is still showing.
     */
    public static PopupWindow mPopupWindow;
    public static Bitmap bitmap;
    /**
     * Latest tracking record for the current vehicle; ShowVehicleInfoPopup reads its keys, and
     * when it is null that popup shows only the address.
     */
    public static JSONObject VehicleRealTime;
    public static ArrayList<SupportInfo> lsSupport;
    public static ArrayList<VehicleExpire> lsVehExp;
    /**
     * Source list for the vehicle picker; ResetParameter replaces it with a new empty list.
     */
    public static ArrayList<VehicleItem> lsVehicle = new ArrayList<VehicleItem>();
    /**
     * Kept static so the filter's text watcher and the item-click listener both reach the adapter
     * of the popup opened last.
     */
    public static TrackingDetail_ListVehicle_Adapter listVehicle_adapter;
    public static ArrayList<String> arrFragmentTag = new ArrayList<String>();

    public static String Username = "";
    public static String Password = "";
    public static String Fullname = "";
    /**
     * Read by UrlUser at build time and sent with every user request.
     */
    public static String Token = "";
    public static String Firebase_Client_Token = "";
    // set from R.string.url_service by LoginActivity
    public static String urlService = "";
    public static int UserID = 0;

    // vehicle being tracked
    public static int VehID = 0;
    /**
     * 10 is also the value ResetParameter restores.
     */
    public static int Delay = 10;
    public static String TrackerID = "";
    public static String Cph = "";
    public static int IconIdx = 0;

    // 1 while a playback stream is open on the server
    public static int isLiveOrPlayback = 0;
    public static String Video_Url = "";

    /**
     * Holds the timer polling the last relay command sent; RemoveRelayTimer cancels it and clears
     * the field.
     */
    private static Timer relayTimer;

    //region web service
    public static String getDataFromInter(String link) {
        // Returns the whole response body with its line breaks dropped, because readLine strips
        // them and lines are appended back to back. Any failure, including a connect or read that
        // passes the 60-second timeouts, returns null instead of throwing, so callers must handle
        // null.
        BufferedReader reader = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            // The body is decoded as UTF-8 whatever charset the server declares.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Errors from closing are swallowed so they cannot replace the value already
                // returned.
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * name=value pairs, each value URL-encoded, after the service's address and the method.
     */
    private static String Url(String method, Object... nameValues) {
        StringBuilder url = new StringBuilder(urlService).append(method);
        try {
            // Arguments must come as name, value pairs, because each step reads i + 1. For
            // example, Url("AppVersion", "package", "a b") yields urlService followed by
            // AppVersion?package=a+b.
            for (int i = 0; i < nameValues.length; i += 2) {
                // Only values are encoded; names go in as given. The first pair opens the query
                // with "?" and later pairs use "&", and with no pairs no query is added.
                url.append(i == 0 ? "?" : "&").append(nameValues[i]).append("=")
                        .append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
            }
        } catch (Exception ex) {
        }
        return url.toString();
    }

    // the user's id and token go with every request made after login
    private static String UrlUser(String method, Object... nameValues) {
        // userid and token are placed first. For example, with UserID 3 and Token "t1",
        // UrlUser("TrackingDetail", "vehid", 7) gives TrackingDetail?userid=3&token=t1&vehid=7
        // after urlService, using whatever the fields hold at call time.
        Object[] all = new Object[nameValues.length + 4];
        all[0] = "userid";
        all[1] = UserID;
        all[2] = "token";
        all[3] = Token;
        System.arraycopy(nameValues, 0, all, 4, nameValues.length);
        return Url(method, all);
    }

    public static String GetUrlLogin() {
        // Login carries the stored credentials and push token as encoded query values. It needs no
        // user id or token, so it goes through Url instead of UrlUser.
        return Url("Login", "username", Username, "password", Password, "firebasetoken", Firebase_Client_Token);
    }

    public static String GetUrlSupportInfo() {
        return Url("SupportInfo");
    }

    public static String GetUrlAppVersion(String packageName) {
        return Url("AppVersion", "package", packageName);
    }

    public static String GetUrlOnlineTracking() {
        return UrlUser("OnlineTracking");
    }

    public static String GetUrlVehicleExpire() {
        return UrlUser("VehicleExpire");
    }

    public static String GetUrlTrackingDetail() {
        // These vehicle-bound URLs read Common.VehID when built, so the vehicle must be set
        // through SetParameterVehicle first.
        return UrlUser("TrackingDetail", "vehid", VehID);
    }

    public static String GetUrlVehicleLock(int vehid, int lock) {
        return UrlUser("VehicleLock", "vehid", vehid, "lock", lock);
    }

    public static String GetUrlReView(String fromdate, String todate) {
        return UrlUser("Review", "vehid", VehID, "fromdate", fromdate, "todate", todate);
    }

    public static String GetUrlThongKeHanhTrinh(String fromdate, String todate) {
        return UrlUser("ThongKeHanhTrinh", "vehid", VehID, "fromdate", fromdate, "todate", todate);
    }

    public static String GetUrlReportTotal(String fromdate, String todate) {
        return UrlUser("ReportTotal", "vehid", VehID, "fromdate", fromdate, "todate", todate);
    }

    public static String GetUrlNotificationCenter(String fromdate, String todate) {
        // Bound to the user only, not to a vehicle.
        return UrlUser("NotificationCenter", "fromdate", fromdate, "todate", todate);
    }

    public static String GetUrlSettingInfor() {
        return UrlUser("SettingInfor");
    }

    public static String GetUrlSettingSave(int hetcuoc, int matnguon, int vuottocdo, int mokhoatraiphep, int rakhoivunggiamsat,
                                           int mattinhieu, int laixelientucqua4h, int laixetrongngayqua10h, int nguonyeu, int momay) {
        return UrlUser("SettingSave", "hetcuoc", hetcuoc, "matnguon", matnguon, "vuottocdo", vuottocdo,
                "mokhoatraiphep", mokhoatraiphep, "rakhoivunggiamsat", rakhoivunggiamsat, "mattinhieu", mattinhieu,
                "laixelientucqua4h", laixelientucqua4h, "laixetrongngayqua10h", laixetrongngayqua10h,
                "nguonyeu", nguonyeu, "momay", momay);
    }

    public static String GetUrlUserInfor() {
        return UrlUser("UserInfor");
    }

    public static String GetUrlUpdateUserInfor(String fullname, String email, String phone, String mst, String address, String plate) {
        return UrlUser("UpdateUserInfor", "fullname", fullname, "email", email, "phone", phone, "mst", mst,
                "address", address, "plate", plate);
    }

    public static String GetUrlChangePassword(String passwordcur, String passwordnew) {
        return UrlUser("ChangePassword", "passwordcur", passwordcur, "passwordnew", passwordnew);
    }

    public static String GetUrlLastPosition() {
        return UrlUser("LastPosition", "vehid", VehID);
    }

    public static String GetUrlDirections(String origin, String destination) {
        // Built directly instead of through Url, so origin and destination go in unencoded and
        // must already be URL-ready; the key comes from string resources via thisContext.
        return thisContext.getString(R.string.url_directions) + "?origin=" + origin + "&destination=" + destination
                + "&key=" + thisContext.getString(R.string.google_maps_key_directions);
    }

    public static String GetUrl_GetImage(String fromdate, String todate) {
        return UrlUser("GetImage", "vehid", VehID, "fromdate", fromdate, "todate", todate);
    }

    // type 0: file list, 1: play files, 2: download a file
    public static String GetUrl_RequestCommandPlayback(int type, String filenames) {
        // All file names travel as one encoded value.
        return UrlUser("RequestCommand", "vehid", VehID, "type", type, "filenames", filenames);
    }

    // type 3: relay on, 4: relay off, 5: find-car alarm on, 6: find-car alarm off
    public static String GetUrl_RequestCommandRelay(int type) {
        return UrlUser("RequestCommand", "vehid", VehID, "type", type);
    }

    public static String GetUrlCheckCommandStatus(String trackerid, int serialnumber) {
        // trackerid and serialnumber are the ones SendRelayCommand got back from the
        // RequestCommand reply.
        return UrlUser("CheckCommandStatus", "trackerid", trackerid, "serialnumber", serialnumber);
    }

    public static String GetUrlGetFileList(String trackerid, String fromdate, String todate) {
        return UrlUser("GetFileList", "trackerid", trackerid, "fromdate", fromdate, "todate", todate);
    }

    public static String GetUrlFence() {
        return UrlUser("Fence");
    }

    public static String GetUrlFenceUpdate(int id, String name, int alertin, int alertout) {
        return UrlUser("FenceUpdate", "id", id, "name", name, "alertin", alertin, "alertout", alertout);
    }

    public static String GetUrlFenceDelete(int id) {
        return UrlUser("FenceDelete", "id", id);
    }

    public static String GetUrlCloseRTMP() {
        // Uses the TrackerID of the current vehicle.
        return UrlUser("CloseRTMP", "trackerid", TrackerID);
    }
    //endregion

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false both when there is no active network and when the active one is not
        // connected.
        return netInfo != null && netInfo.isConnected();
    }

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void DismissPopupWindow() {
        // Does nothing when no popup has been shown yet or the last one is already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Puts the drawable, scaled to width x height, on the left (DRAWABLE_LEFT) or right
     * (DRAWABLE_RIGHT) of the text.
     */
    public static void setDrawableLeftForPreLollipop(TextView view, int drawableId, int width, int height, Context context, String position) {
        // The bounds must be set here because setCompoundDrawables draws with the bounds the
        // drawable already has. Any position other than "DRAWABLE_RIGHT" puts the drawable on the
        // left.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        drawable.setBounds(0, 0, width, height);
        if (position.equals("DRAWABLE_RIGHT")) {
            view.setCompoundDrawables(null, null, drawable, null);
        } else {
            view.setCompoundDrawables(drawable, null, null, null);
        }
    }

    //region fragment tag stack: the last tag is the screen shown
    public static void ResetArrFragment() {
        // A new list replaces the old one, so code still holding the previous list keeps its
        // contents.
        arrFragmentTag = new ArrayList<String>();
    }

    public static void AddFragment(String tag) {
        arrFragmentTag.add(tag);
    }

    public static void RemoveFragment(String tag) {
        // Removes only the first occurrence, so a tag added twice stays in the stack once.
        arrFragmentTag.remove(tag);
    }

    public static String GetFragmentLast() {
        // Returns "" when the stack is empty.
        return arrFragmentTag.size() > 0 ? arrFragmentTag.get(arrFragmentTag.size() - 1) : "";
    }

    public static String GetFragmentPrevious() {
        // Returns "" when fewer than two tags are held.
        return arrFragmentTag.size() > 1 ? arrFragmentTag.get(arrFragmentTag.size() - 2) : "";
    }
    //endregion

    // forgets the user and the vehicle (logout)
    public static void ResetParameter() {
        // lsSupport, Firebase_Client_Token and urlService are kept across a reset.
        UserID = 0;
        Username = "";
        Password = "";
        Fullname = "";
        Token = "";
        lsVehicle = new ArrayList<VehicleItem>();
        lsVehExp = null;
        VehicleRealTime = null;
        // Resets the vehicle to id 0, delay 10, empty tracker id and plate, and icon 0.
        SetParameterVehicle(0, 10, "", "", 0);
    }

    public static void SetParameterVehicle(int _VehID, int _Delay, String _TrackerID, String _Cph, int _IconIdx) {
        // Sets all five fields in one call, so URL builders and screens read one consistent
        // vehicle.
        VehID = _VehID;
        Delay = _Delay;
        TrackerID = _TrackerID;
        Cph = _Cph;
        IconIdx = _IconIdx;
    }

    //region popups
    /**
     * Shows the layout in a popup over the parent view, kept in mPopupWindow; its btnClose_popup
     * closes it.
     */
    private static View ShowPopup(Context context, View parent, int layout, int title) {
        // Closing the previous popup first matters because mPopupWindow is overwritten below,
        // leaving no reference through which the old popup could be dismissed.
        DismissPopupWindow();
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(R.id.tvTitle_popup)).setText(title);
        // Full width and content height; focusable (true) so the popup takes input, which the
        // filter box needs.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.btnClose_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DismissPopupWindow();
            }
        });
        // Centered in the window that holds parent; parent only supplies that window.
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return view;
    }

    public static void ShowSupportInfo() {
        View view = ShowPopup(thisContext, ((Activity) thisContext).getWindow().getDecorView(), R.layout.popup_list, R.string.popup_support_title);
        // A null support list shows as an empty list.
        ArrayList<SupportInfo> list = lsSupport != null ? lsSupport : new ArrayList<SupportInfo>();
        ((ListView) view.findViewById(R.id.lvList_popup)).setAdapter(new Login_Support_Adapter(list, thisContext));
    }

    public static void ShowListVehicleExpirePopup(Activity activity, View parent, FragmentManager fm, String tag) {
        View view = ShowPopup(activity, parent, R.layout.popup_list, R.string.popup_vehicleexpire_title);
        ((ListView) view.findViewById(R.id.lvList_popup)).setAdapter(new ListVehicle_Expire_Adapter(lsVehExp, activity));
    }

    /**
     * The user's vehicles with a plate filter; the picked vehicle becomes the current one and is
     * handed to the screen named by tag.
     */
    public static void ShowListVehiclePopup(Activity activity, View parent, final FragmentManager fm, final String tag) {
        View view = ShowPopup(activity, parent, R.layout.popup_list, R.string.popup_listvehicle_title);
        // A new adapter is built on each open and stored in the static field so both listeners
        // below use this one.
        listVehicle_adapter = new TrackingDetail_ListVehicle_Adapter(lsVehicle, activity);
        ListView lv = (ListView) view.findViewById(R.id.lvList_popup);
        lv.setAdapter(listVehicle_adapter);
        EditText filter = (EditText) view.findViewById(R.id.edFilter_popup);
        // This popup makes the filter box visible; the other list popups leave it as the layout
        // sets it.
        filter.setVisibility(View.VISIBLE);
        filter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters; the click listener below then asks this same adapter
                // for the row at the clicked position.
                listVehicle_adapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                VehicleItem item = listVehicle_adapter.getItem(position);
                // The item's OwnNo becomes TrackerID. The pick is stored in Common before the
                // popup closes and before the screen is told, so the screen can also read it from
                // Common.
                SetParameterVehicle(item.getVehID(), item.getDelay(), item.getOwnNo(), item.getCph(), item.getIconIdx());
                DismissPopupWindow();
                // The fragment in fmContent is cast to the class that tag names, so tag must match
                // the screen shown there. A tag that matches no branch only stores the pick.
                Fragment fragment = fm.findFragmentById(R.id.fmContent);
                if (tag.equals("trackingdetail")) {
                    ((TrackingDetail) fragment).TrackingVehicle(VehID, Delay, TrackerID, Cph, IconIdx);
                } else if (tag.equals("review")) {
                    ((Review) fragment).LoadParameter(VehID, Cph);
                } else if (tag.equals("findvehicle")) {
                    ((FindVehicle) fragment).LoadParameter(VehID, Cph);
                } else if (tag.equals("thongkehanhtrinh")) {
                    ((ThongKeHanhTrinh) fragment).LoadParameter(VehID, Cph);
                } else if (tag.equals("reporttotal")) {
                    ((ReportTotal) fragment).LoadParameter(VehID, Cph);
                } else if (tag.equals("camera")) {
                    ((CameraND10) fragment).LoadParameter(VehID, Cph);
                }
            }
        });
    }

    // keys of the latest tracking record (Entity.RealTime) and their labels
    private static final String[][] VehicleInfoKeys = {
            {"LastTime", "Thời điểm"}, {"TrangThaiXe", "Trạng thái"}, {"Velocity", "Vận tốc"},
            {"Engine", "Động cơ"}, {"Air", "Điều hòa"}, {"Door", "Cửa"}, {"DriverName", "Lái xe"},
            {"QuangDuongDiTrongNgay", "Quãng đường trong ngày"}, {"ThoiGianLaiXeLienTuc", "Lái xe liên tục"},
            {"ThoiGianLaiXeTrongNgay", "Lái xe trong ngày"}, {"NhienLieuConLai", "Nhiên liệu còn lại"},
            {"TrangThaiGPS", "GPS"}, {"CuongDoGSM", "GSM"}, {"ExpireDate", "Ngày hết hạn"}};

    public static void ShowVehicleInfoPopup(Activity activity, View parent, String address) {
        // Rows follow the order of VehicleInfoKeys. Keys missing from VehicleRealTime are skipped,
        // as are all of them when it is null, and the address row always comes last.
        View view = ShowPopup(activity, parent, R.layout.popup_info, R.string.popup_vehicleinfo_title);
        LinearLayout info = (LinearLayout) view.findViewById(R.id.llInfo_popup);
        for (String[] key : VehicleInfoKeys) {
            if (VehicleRealTime != null && VehicleRealTime.has(key[0])) {
                AddInfoRow(info, key[1], VehicleRealTime.optString(key[0]));
            }
        }
        AddInfoRow(info, "Địa chỉ", address);
    }

    private static void AddInfoRow(LinearLayout info, String label, String value) {
        // A plain TextView with default styling showing "label: value".
        TextView row = new TextView(info.getContext());
        row.setText(label + ": " + value);
        info.addView(row);
    }

    /**
     * Relay on/off and find-car alarm commands for the current vehicle; each command's status is
     * polled every 2 seconds until it is done or refused.
     */
    public static void RelayPopup(final Activity activity, View parent, FragmentManager fm, String tag, int find_alarm_car) {
        final View view = ShowPopup(activity, parent, R.layout.popup_relay, R.string.popup_relay_title);
        final TextView status = (TextView) view.findViewById(R.id.tvRelayStatus_popup);
        // When find_alarm_car is 1 the button sends type 6 and shows the off label; any other
        // value sends type 5 with the on label.
        final int findCarType = find_alarm_car == 1 ? 6 : 5;
        Button findCar = (Button) view.findViewById(R.id.btnFindCar_popup);
        findCar.setText(find_alarm_car == 1 ? R.string.relay_findcar_off : R.string.relay_findcar_on);
        View.OnClickListener command_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the clicked button to a command type: relay on gives 3, relay off gives 4,
                // and the find-car button gives the type chosen above.
                int type = v.getId() == R.id.btnRelayOn_popup ? 3 : v.getId() == R.id.btnRelayOff_popup ? 4 : findCarType;
                SendRelayCommand(activity, status, type);
            }
        };
        view.findViewById(R.id.btnRelayOn_popup).setOnClickListener(command_click);
        view.findViewById(R.id.btnRelayOff_popup).setOnClickListener(command_click);
        findCar.setOnClickListener(command_click);
    }

    private static void SendRelayCommand(final Activity activity, final TextView status, final int type) {
        // Polling for an earlier command is cancelled before sending, so its results stop
        // overwriting the status text.
        RemoveRelayTimer();
        status.setText(R.string.relay_sending);
        // The network call runs off the UI thread; every status update is posted back through
        // runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // msg starts as the error text and is replaced by the reply's Msg once it parses,
                // so any failure before that point leaves the error text shown.
                String msg = activity.getString(R.string.relay_error);
                try {
                    JSONObject obj = new JSONObject(getDataFromInter(GetUrl_RequestCommandRelay(type)));
                    msg = obj.getString("Msg");
                    // Only Code 1 starts polling, and it uses the reply's TrackerID and
                    // SerialNumber to identify the command.
                    if (obj.getInt("Code") == 1) {
                        final String trackerid = obj.getString("TrackerID");
                        final int serial = obj.getInt("SerialNumber");
                        relayTimer = new Timer();
                        // The first check runs at once (delay 0) and then every 2000 ms, on the
                        // timer's own thread.
                        relayTimer.schedule(new TimerTask() {
                            public void run() {
                                CheckRelayStatus(activity, status, trackerid, serial);
                            }
                        }, 0, 2000);
                    }
                } catch (Exception ex) {
                }
                final String text = msg;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // An empty Msg leaves the "sending" text in place.
                        if (text.length() > 0) status.setText(text);
                    }
                });
            }
        });
    }

    private static void CheckRelayStatus(Activity activity, final TextView status, String trackerid, int serial) {
        try {
            // Runs on the timer thread, so the status text is set through runOnUiThread.
            JSONObject obj = new JSONObject(getDataFromInter(GetUrlCheckCommandStatus(trackerid, serial)));
            int command_status = obj.getInt("Status");
            final String result = obj.getString("Result");
            // 0: refused, 2: failed, 4: done; any other status is still running
            if (command_status == 0 || command_status == 2 || command_status == 4) {
                // The timer is cancelled, but this last Result is still shown below.
                RemoveRelayTimer();
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    status.setText(result);
                }
            });
        } catch (Exception ex) {
            // Any failure, including a null or malformed reply, stops polling and leaves the last
            // status text on screen.
            RemoveRelayTimer();
        }
    }

    public static void RemoveRelayTimer() {
        if (relayTimer != null) {
            // cancel stops future runs, purge drops cancelled tasks from the queue, and clearing
            // the field lets the next command start a fresh timer.
            relayTimer.cancel();
            relayTimer.purge();
            relayTimer = null;
        }
    }

    /**
     * Unlike most helpers here this is an instance method, so it is called on a Common object.
     */
    public void ShowImagePopup(Activity activity, View parent, String time, int camId, double lat, double lng, String url) {
        View view = ShowPopup(activity, parent, R.layout.popup_info, R.string.popup_image_title);
        LinearLayout info = (LinearLayout) view.findViewById(R.id.llInfo_popup);
        AddInfoRow(info, "Thời điểm", time);
        AddInfoRow(info, "Camera", String.valueOf(camId));
        AddInfoRow(info, "Vị trí", lat + ", " + lng);
        ImageView image = (ImageView) view.findViewById(R.id.imgInfo_popup);
        image.setVisibility(View.VISIBLE);
        // The image is fetched by a task started with execute after the popup is already showing.
        new DownloadImageFromInternet(activity, image, false).execute(url);
    }

    // closes the playback stream opened on the server
    public void CloseRTMP(Activity activity) {
        // The flag is cleared at once, before the server request runs; the reply and any failure
        // of that request are ignored.
        isLiveOrPlayback = 0;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getDataFromInter(GetUrlCloseRTMP());
            }
        });
    }
    //endregion

    //region map
    // toggle: switch between the plain and the satellite map; the button names the other type
    public static void SetMapType(Button button, GoogleMap map, boolean toggle) {
        // With toggle false only the button label is refreshed. For example, a hybrid map with
        // toggle true switches to normal, and the button then shows the maptype_satellite label.
        if (toggle) {
            map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_HYBRID);
        }
        button.setText(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? R.string.maptype_normal : R.string.maptype_satellite);
    }

    /**
     * Drawable "car{iconIdx}_{run|stop}_{heading}", heading the angle rounded to 45 degrees.
     */
    public static int GetCarID(Context context, String defType, int running, int angle, int iconIdx) {
        // Java's % can return a negative value, so 360 is added, and the added 22 centers each
        // 45-degree bin. For example, angle 100 gives 482 / 45 = 10, 10 % 8 = 2, so heading 90;
        // angle -30 gives 352 / 45 = 7, so heading 315; angle 340 gives 722 / 45 = 16, which wraps
        // to 0.
        int heading = (((angle % 360) + 360 + 22) / 45 % 8) * 45;
        String name = "car" + iconIdx + "_" + (running > 0 ? "run" : "stop") + "_" + heading;
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    // slides the marker from start to end in duration ms
    public static void animatedMarker(final LatLng start, final LatLng end, final Marker marker, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                // Latitude and longitude are interpolated straight-line by the animated fraction;
                // for example, t = 0.5 puts the marker at the midpoint of start and end.
                marker.setPosition(new LatLng(start.latitude + (end.latitude - start.latitude) * t,
                        start.longitude + (end.longitude - start.longitude) * t));
            }
        });
        animator.start();
    }

    public static String getCompleteAddressString(Geocoder geocoder, double latitude, double longitude) {
        String address = "";
        try {
            // getFromLocation is a blocking lookup. The first result's address lines are joined
            // with ", ", and no result or any exception yields "".
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address found = addresses.get(0);
                for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                    address += (i > 0 ? ", " : "") + found.getAddressLine(i);
                }
            }
        } catch (Exception ex) {
        }
        return address;
    }

    // metres between two points (haversine)
    public static double Distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Uses a 6371000 m earth radius; for example, one degree of latitude along a meridian
        // comes out near 111195 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
    //endregion

    //region dates: shown as dd/MM/yyyy and HH:mm, sent as yyyy-MM-dd
    public static String GetDateCurrent(String pattern) {
        // Formatted with the device locale, while the conversions below use Locale.US.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String GetTimeCurrent() {
        return GetDateCurrent("HH:mm");
    }

    public static String ConvertDateBack(String date) {
        try {
            // Turns day/month/year text into year-month-day for the server; text that fails to
            // parse comes back unchanged.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date));
        } catch (Exception ex) {
            return date;
        }
    }

    // whole days from the first date to the second; each starts with yyyy-MM-dd
    public static int GetDaysBetweenTwoDateStr(String fromdate, String todate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Only the first 10 characters of each string are parsed, so any time part is ignored;
            // a shorter string throws and the method returns 0. The result is negative when todate
            // comes first.
            long diff = format.parse(todate.substring(0, 10)).getTime() - format.parse(fromdate.substring(0, 10)).getTime();
            return (int) TimeUnit.MILLISECONDS.toDays(diff);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static void showDatePickerDialog(Context context, final TextView textView) {
        final Calendar c = Calendar.getInstance();
        try {
            // The dialog starts at the date in the text view if it parses as dd/MM/yyyy, and at
            // today otherwise.
            c.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(textView.getText().toString()));
        } catch (Exception ex) {
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is 0-based, hence the + 1.
                textView.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void showTimePickerDialog(Context context, final TextView textView) {
        int hour = 0, minute = 0;
        try {
            // Expects "HH:mm"; any other text leaves the picker starting at 00:00, and true below
            // selects the 24-hour clock.
            String[] parts = textView.getText().toString().split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } catch (Exception ex) {
        }
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                textView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, min));
            }
        }, hour, minute, true).show();
    }
    //endregion

    public static double Round(double value, int places) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored just below itself,
        // rounds to 2.67 at 2 places.
        return new BigDecimal(value).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // hex digest of text, e.g. algorithm "SHA-256"
    public static String GetHash256(String text, String algorithm) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Formatter prints each byte's low eight bits for %x, so a negative byte such as
                // -1 becomes "ff". An unknown algorithm makes the method return "".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception ex) {
            return "";
        }
    }
}
