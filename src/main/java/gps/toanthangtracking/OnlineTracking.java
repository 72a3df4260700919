/*
 * Fragment that shows a live vehicle list. A Timer fires every 10 seconds, and each tick starts a
 * LoadData task. That task fetches JSON and merges it into lsData by VehID, keeping each vehicle's
 * known address. It then binds or refreshes the list and starts a background geocoding pass that
 * fills in addresses and refreshes the list through the handler. The isRunning and atomic flags
 * let onStop halt polling and the running pass. Once data has been bound, onResume builds a new
 * timer. When the view is created, the fragment also fetches expiring vehicles once and shows them
 * in a popup.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import gps.toanthangtracking.Entity.VehicleExpire;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTracking extends Fragment {

    //handle for thread
    Handler handler = new Handler();
    /**
     * Recreated for each address pass; set true just before the thread starts and read by the loop
     * condition of that pass only. Set false to stop the pass (a new pass or a stop).
     */
    AtomicBoolean atomic = null;

    ListView lvVehicleTracking;
    VehicleTracingAdapter adapter;
    /**
     * The one list shared by the adapter, Common.lsVehicle, the poll merge and the geocoding
     * thread; index reads and writes on it are done inside synchronized (lsData). Rows are
     * replaced in place and never removed, so a vehicle missing from later responses keeps its
     * last row.
     */
    ArrayList<VehicleItem> lsData = new ArrayList<VehicleItem>();
    ArrayList<VehicleItem> lsData_old;
    /**
     * Set by the first BinDataToView and never reset. It controls the startup dialog, the restart
     * in onResume and the geocoding filter.
     */
    private boolean loader = false;
    /**
     * Gates every poll; once false (a stop), no request is sent until TrackingTimer starts the
     * timer again (onResume, or a view made again).
     */
    private boolean isRunning = true;
    ProgressDialog progressBar;
    /**
     * Null whenever polling is stopped; onStop and onDestroy cancel it and clear it.
     */
    private Timer myTimer;

    /**
     * The section number is stored under "Para"; nothing in this class reads it.
     */
    public static OnlineTracking newInstance(int sectionNumber){
        OnlineTracking oft = new OnlineTracking();
        Bundle bun = new Bundle();
        bun.putInt("Para", sectionNumber);
        oft.setArguments(bun);
        return oft;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        menu.findItem(R.id.action_back).setVisible(false);
        menu.findItem(R.id.action_home).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        //khởi tạo lại isRunning = true nếu timer đã dừng
        if(loader){
            if(myTimer == null) {
                TrackingTimer();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Common.thisContext = container.getContext();

        View rootView = inflater.inflate(R.layout.fragment_online_tracking, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lvVehicleTracking = (ListView) view.findViewById(R.id.lvVehicleTracking);

        //khai báo lại để sử dụng cho button home
        Common.framelayout_current = "onlinetracking";
        Common.viewCurrent = this.getView();

        Common.DismissPopupWindow();

        // Polling and the expiry check are both asynchronous and run independently of each other.
        TrackingTimer();

        CheckVehicleExpire();

    }

    private void TrackingTimer() {
        // A new Timer is created each call; callers only invoke this when myTimer is null or on
        // view creation.
        this.myTimer = new Timer();
        // Resetting the flag lets getData and LoadData send requests again after a stop.
        isRunning = true;

        //hiệu ứng show load dữ liệu
        if(!loader) {
            // Shown only before the first bind. It closes at the first poll that returns a
            // non-empty array, or when the user cancels it.
            progressBar = new ProgressDialog(getActivity());
            progressBar.setCancelable(true);
            progressBar.setMessage("Loading ...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();
        }

        // A delay of 0 makes the first poll start at once, then one every 10,000 ms. Ticks do not
        // wait for earlier requests, so slow responses can overlap.
        this.myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getData();
            }
        }, 0L, 10000L);
    }

    private void getAddressOnGoogleMap() {

        //dừng lượt lấy địa chỉ trước đó
        if(atomic != null) atomic.set(false);
        //khai bao dua tren thread
        atomic = new AtomicBoolean(false);
        // The thread keeps its own reference. A later pass replaces atomic, but only set(false) on
        // this object ends this loop.
        final AtomicBoolean running = atomic;

        //khai báo đa luồng cho lấy địa chỉ từ Geocoder
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                double latitude = 0, longitude = 0;
                String address = "";
                VehicleItem data = null;
                Geocoder geoCoder = null;
                int bIsRun = 0;
                boolean bCheck = true;
                // The size is read once. Rows added by a later poll are not visited in this pass;
                // the pass started after that poll covers them. Indices stay valid because lsData
                // only grows or has rows replaced.
                int size = lsData.size();

                Activity activity = getActivity();
                // If the fragment has left its activity, the pass ends with no lookups and no
                // refresh.
                if (activity == null) return;
                geoCoder = new Geocoder(activity, Locale.getDefault());

                for(int b = 0; b < size && running.get(); b++) {
                    // Pauses 50 ms per row, so a list of 20 vehicles adds about one second to a
                    // pass.
                    SystemClock.sleep(50);

                    synchronized (lsData) {
                        data = lsData.get(b);
                    }
                    latitude = data.getLatitude();
                    longitude = data.getLongitude();
                    bIsRun = data.getIsRun();
                    address = data.getAddress();

                    bCheck = true;
                    // Rows are skipped when the latitude or longitude is not above 0, or when
                    // Expired is nonzero.
                    if(!(latitude > 0.0D && longitude > 0.0D) || (data.getExpired() != 0)){
                        bCheck = false;
                    }
                    // BinDataToView sets loader before any pass starts, so this filter always
                    // applies. For example, isRun 1 is looked up on every pass, isRun 0 with an
                    // empty address is looked up once, and isRun 0 with an address or any other
                    // isRun value is skipped.
                    if((loader) && (bIsRun != 1 && (bIsRun != 0 || address.length() != 0)))
                        bCheck = false;

                    if(bCheck == true){
                        // A blocking lookup, which is why the pass runs on its own thread instead
                        // of the UI thread.
                        address = Common.getCompleteAddressString(geoCoder, latitude, longitude);
                        // A poll may have replaced the row meanwhile: the address goes on the row
                        // now in the list, not back over it with the older one.
                        synchronized (lsData) {
                            lsData.get(b).setAddress(address);
                        }
                    }
                }

                // The refresh is posted even when the pass was stopped early, so addresses found
                // before the stop still appear.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // Setting the flag to true before start lets the loop pass its first check; if it were
        // still false, the loop would exit with no lookups.
        atomic.set(true);
        thread.start();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The first call on a view attaches the adapter and click handler; later calls only refresh,
     * since the adapter already holds lsData.
     */
    private void BinDataToView(){
        if(lvVehicleTracking.getAdapter() == null) {
            adapter = new VehicleTracingAdapter(lsData, Common.thisContext);
            // the vehicle list popup of the other screens lists these vehicles
            Common.lsVehicle = lsData;
            lvVehicleTracking.setAdapter(adapter);

            lvVehicleTracking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VehicleItem item = adapter.getItem(position);
                    int VehID = item.getVehID();
                    int Delay = item.getDelay();
                    String OwnNo = item.getOwnNo();
                    String cph = item.getCph();
                    int IconIdx = item.getIconIdx();
                    // Only Expired equal to 1 shows the status toast; any other value opens the
                    // tracking detail.
                    if (item.getExpired() == 1) {
                        Common.ShowToast(Common.thisContext, item.getVehStatusApp());
                    } else {
                        ((MainActivity) Common.thisContext).TrackingDetail(VehID, Delay, OwnNo, cph, IconIdx);
                    }
                }
            });
        }else{
            adapter.notifyDataSetChanged();
        }

        // After this, the startup dialog is no longer shown, and onResume may restart the timer.
        loader = true;

        if(progressBar!=null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    private int FindIdx(int vehicleID){
        // Linear search by VehID that returns -1 when no row matches. The merge calls it while
        // holding the lsData lock.
        int id = -1;
        try
        {
            if(lsData.size() > 0){
                for(int b = 0; b < lsData.size(); b++){
                    if(lsData.get(b).getVehID() == vehicleID){
                        id = b;
                        break;
                    }
                }
            }
        }catch (Exception ex){}
        return id;
    }

    private void getData(){
        // Ticks that fire after a stop send no request.
        if(isRunning)
            new LoadData().execute(Common.GetUrlOnlineTracking());
    }

    private class LoadData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Checked again because a stop can happen between the tick and the background run.
            // Returning null makes onPostExecute do nothing.
            if(isRunning) {
                String json_result = Common.getDataFromInter(params[0]);
                return json_result;
            }else
                return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONArray dataInfor = new JSONArray(result);

                    // Checked after the request too, so a response that arrives after onStop does
                    // not touch the list.
                    if (!isRunning)
                        return;

                    if (dataInfor.length() > 0) {

                        if(getView().getContext() != null) {

                            int vehID = 0, idx = 0;
                            String Cph;

                            for (int i = 0; i < dataInfor.length(); i++) {
                                JSONObject jsonobject = dataInfor.getJSONObject(i);
                                VehicleItem dataObj = new VehicleItem();

                                // A missing key throws here. The rest of the poll is skipped,
                                // while elements merged before it stay in lsData without a bind or
                                // geocoding pass.
                                vehID = jsonobject.getInt("VehID");
                                Cph = jsonobject.getString("Cph");

                                dataObj.setVehID(vehID);
                                dataObj.setCph(Cph);
                                dataObj.setCph_Search(Cph);
                                dataObj.setOwnNo(jsonobject.getString("OwnNo"));
                                dataObj.setLastDateTime(jsonobject.getString("LastDateTime"));
                                dataObj.setVelocity(jsonobject.getInt("Velocity"));
                                dataObj.setLocked(jsonobject.getInt("Locked"));
                                dataObj.setExpired(jsonobject.getInt("Expire"));
                                dataObj.setVehStatusApp(jsonobject.getString("strStatus"));

                                double latitude = jsonobject.getDouble("Latitude");
                                double longitude = jsonobject.getDouble("Longitude");

                                dataObj.setLatitude(latitude);
                                dataObj.setLongitude(longitude);
                                dataObj.setRunMile(jsonobject.getString("RunMile"));
                                dataObj.setNoData(jsonobject.getInt("NoData"));
                                dataObj.setDelay(jsonobject.getInt("Delay"));
                                dataObj.setIconIdx(jsonobject.getInt("IconIdx"));
                                dataObj.setIsRun(jsonobject.getInt("isRun"));

                                synchronized (lsData) {
                                    // New vehicles are appended, and known ones are replaced at
                                    // their index and keep their address. For example, VehID 12 at
                                    // index 3 with address A becomes a new row at index 3 still
                                    // holding A, until geocoding replaces it.
                                    idx = FindIdx(vehID);
                                    //-1: không tìm thấy dữ liệu. Thêm dữ liệu mới
                                    if (idx == -1) {
                                        lsData.add(dataObj);
                                    } else {
                                        dataObj.setAddress(lsData.get(idx).getAddress());
                                        lsData.set(idx, dataObj);
                                    }
                                }
                            }

                            // The list is bound first because the geocoding pass refreshes through
                            // adapter, and the new pass stops any earlier one.
                            BinDataToView();

                            getAddressOnGoogleMap();
                        }

                    }

                } catch (JSONException e) {
                    e.getMessage();
                    // Bad JSON skips this poll, as a null response does; the next tick polls again.
                }
            }

        }
    }

    private void CheckVehicleExpire(){

        //goi api lay du lieu nhung phuong tien het han xu dung:
        new LoadVehicleExpire().execute(Common.GetUrlVehicleExpire());
    }

    private class LoadVehicleExpire extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            if(isRunning) {
                String json_result = Common.getDataFromInter(params[0]);
                return json_result;
            }else
                return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if(result != null){
                try
                {
                    int Count = 0;
                    JSONObject obj = null;
                    JSONArray dataInfor = new JSONArray(result);
                    VehicleExpire veh;
                    if (dataInfor.length() > 0) {
                        // Replaced only when the array is non-empty; an empty response keeps the
                        // previous list.
                        Common.lsVehExp = new ArrayList<VehicleExpire>();
                        for (int i = 0; i < dataInfor.length(); i++) {
                            obj = dataInfor.getJSONObject(i);

                            // Elements whose "Ok" is not "OK" are left out of the list and the
                            // count.
                            if(obj.getString("Ok").equals("OK")){

                                // The header row is added only when element 0 is "OK"; otherwise
                                // the list has no header.
                                if(i == 0){
                                    veh = new VehicleExpire();
                                    veh.setCph("Bi\u00ea\u0309n s\u00f4\u0301");
                                    veh.setExpireDate("Nga\u0300y h\u00ea\u0301t ha\u0323n");
                                    veh.setMessage("Ti\u0300nh tra\u0323ng");
                                    Common.lsVehExp.add(veh);
                                }

                                // Counts data rows only, not the header.
                                Count++;
                                veh = new VehicleExpire();
                                veh.setTrackerID(obj.getString("TrackerID"));
                                veh.setCph(obj.getString("Cph"));
                                veh.setPayDate(obj.getString("PayDate"));
                                veh.setExpireDate(obj.getString("ExpireDate"));
                                veh.setMessage(obj.getString("Message"));
                                veh.setHotline(obj.getString("Hotline"));
                                veh.setOk(obj.getString("Ok"));
                                Common.lsVehExp.add(veh);
                            }

                        }

                        //bind data on popup list vehicle:
                        if(Count > 0) {
                            // The popup opens only when at least one row is "OK".
                            Common.ShowListVehicleExpirePopup(getActivity(), OnlineTracking.this.getView(), getActivity().getSupportFragmentManager(), "vehicleexpire");
                        }

                    }
                }catch (JSONException e){

                    e.getMessage();

                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        try
        {
            if(myTimer!=null) {
                // cancel stops future ticks and purge drops the cancelled task. Nulling the timer
                // lets onResume build a new one. isRunning blocks in-flight requests from binding,
                // and atomic stops the geocoding pass at the next row.
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            isRunning = false;
            if(atomic != null) atomic.set(false);
        }catch (Exception ex){}

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            if(myTimer!=null) {
                // Same teardown as onStop, except that a geocoding pass already running is not
                // told to stop.
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            isRunning = false;
        }catch (Exception ex){}
    }

}
