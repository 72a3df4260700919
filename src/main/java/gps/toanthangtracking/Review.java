/*
 * Lets the user pick a vehicle and a date-time range, downloads that vehicle's position history,
 * draws it on a Google map and replays it with a moving vehicle marker. A search click resets
 * playback, clears the stored list and starts an AsyncTask that parses the JSON reply into
 * lsReview. CheckDataValid then checks the last entry, and ShowDataOnMap draws the route with stop
 * and lost-signal markers. The run button toggles a java.util.Timer whose ticks post runReview to
 * the UI thread; each tick advances posArr by one entry and animates the marker over the current
 * delay. The fields lsReview, posArr, currentMarker, running, dangvelai and delay are shared by
 * the click handlers, the timer and the lifecycle methods, and drawing needs mMap, which is only
 * set once onMapReady has run.
 */
package gps.toanthangtracking;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import gps.toanthangtracking.Entity.Review_Entity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review extends Fragment implements OnMapReadyCallback {
    //=====================================================================================basic
    private SupportMapFragment mapFragment;
    /**
     * Set in onMapReady and set to null again in onDestroyView; every drawing method reaches the
     * map through this field.
     */
    protected GoogleMap mMap;
    /**
     * The vehicle marker that moves during playback. While it is null, the next tick creates it at
     * the current entry. Once it exists, runReview animates it from entry posArr - 1, so it must
     * only be non-null when posArr is at least 1.
     */
    private Marker currentMarker = null;
    /**
     * Holds the polyline most recently added by ShowDataOnMap.
     */
    private Polyline line;
    /**
     * Created again on each stop or lost-signal marker click, using the current default locale.
     */
    private Geocoder geocoder;
    /**
     * The spinner opened by ShowLoading; HideLoading dismisses it only if it is still showing.
     */
    ProgressDialog progressBar;

    //=====================================================================================variable
    private int VehID = 0;
    /**
     * Plate text shown in the vehicle field and used as the title of the moving marker.
     */
    private String Cph = "";
    /**
     * Parsed history. It is null before any search and while a search is loading. Its last entry
     * is read for the auth, access, no-data and total-distance values, and it is left out of both
     * the drawn route and the playback.
     */
    private ArrayList<Review_Entity> lsReview = null;
    /**
     * True while the playback timer is ticking. The speed buttons check it to decide whether to
     * reschedule at once.
     */
    private boolean running = false;
    /**
     * At most one timer exists: SetTimer cancels the previous one before it creates a new one.
     */
    private Timer myTimer;
    /**
     * Milliseconds between playback steps, also used as the marker and camera animation time. A
     * larger value means slower playback.
     */
    private int delay = 200;
    /**
     * Index of the next entry to play; it goes back to 0 on reset and when playback ends.
     */
    private int posArr = 0;
    /**
     * When true, onResume restarts the timer, so a replay stopped by onStop continues from posArr.
     */
    private boolean dangvelai = false;

    //=====================================================================================event
    private View.OnClickListener Car_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the shared vehicle list popup, tagged "review", so the selection can be routed
            // back to this screen.
            Common.ShowListVehiclePopup(getActivity(), getView(), getActivity().getSupportFragmentManager(), "review");
        }
    };

    /**
     * The clicked view is the date TextView itself, and findViewById on a view returns that view
     * when the id matches. So the picker writes straight into the field that was clicked. The
     * three handlers below work the same way.
     */
    private View.OnClickListener fromdate_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView fromdate = (TextView) view.findViewById(R.id.tvfromdate_review);
            Common.showDatePickerDialog(Common.thisContext, fromdate);
        }
    };

    private View.OnClickListener fromtime_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView fromtime = (TextView) view.findViewById(R.id.tvfromtime_review);
            Common.showTimePickerDialog(Common.thisContext, fromtime);
        }
    };

    private View.OnClickListener todate_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView todate = (TextView) view.findViewById(R.id.tvtodate_review);
            Common.showDatePickerDialog(Common.thisContext, todate);
        }
    };

    private View.OnClickListener totime_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView totime = (TextView) view.findViewById(R.id.tvtotime_review);
            Common.showTimePickerDialog(Common.thisContext, totime);
        }
    };

    /**
     * A new search always drops the previous playback first, so a finished or paused replay never
     * mixes with the new result.
     */
    private View.OnClickListener search_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Stops onResume from restarting a timer while the new data is loading.
            dangvelai = false;
            // Checks the shared selection in Common rather than this fragment's VehID;
            // LoadParameter copies from the same source.
            if (Common.VehID == 0) {
                Common.ShowToast(Common.thisContext, getString(R.string.review_cph_empty));
            } else {
                ShowLoading();
                //ẩn thông tin khi chạy chức năng search
                ShowHideInfoReview(0);

                // ẩn hiện speed
                ShowHideSpeed(0);

                // thay đổi trạng thái của button Run
                ChangeStatusWhenBtnrunClick(true);

                // gọi service get data
                GetData();
            }
        }
    };

    /**
     * Playback only starts when CheckDataValid passes. Otherwise it shows the matching toast and
     * the button state does not change.
     */
    private View.OnClickListener run_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // check valid data
            if (CheckDataValid()) {
                dangvelai = true;
                ChangeStatusWhenBtnrunClick(false);
                // ẩn hiện speed
                ShowHideSpeed(1);
            }
        }
    };

    /**
     * Slows playback by adding a third of the delay, using integer division. Starting from 200 the
     * steps go 266, 354, 472, 629, 838, 1117; once the delay is 1000 or more, only the
     * slowest-speed toast appears.
     */
    private View.OnClickListener des_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CheckDataValid()) {
                if (delay < 1000) {
                    // If playback is paused, the new delay takes effect when the timer is next
                    // started.
                    delay = delay + (delay / 3);
                    // chỉ chạy lại timer khi đang chạy, khi tạm dừng thì lần chạy sau dùng delay mới
                    if (running) SetTimer();
                } else
                    Common.ShowToast(Common.thisContext, getString(R.string.review_speed_min));
            }
        }
    };

    /**
     * Speeds playback up by taking away a third of the delay. From 200 this gives 134 and then 90.
     * Below 100 the button only shows the fastest-speed toast, so about 90 ms is the shortest step
     * reachable from the default.
     */
    private View.OnClickListener inc_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CheckDataValid()) {
                if (delay >= 100) {
                    delay = delay - (delay / 3);
                    if (running) SetTimer();
                } else
                    Common.ShowToast(Common.thisContext, getString(R.string.review_speed_max));
            }
        }
    };

    private View.OnClickListener maptype_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is looked up again from the fragment root because its text and the map
            // type are changed together by Common.SetMapType, called here with true. onMapReady
            // calls it with false.
            Button btnMapType = (Button) getView().findViewById(R.id.btnMapType_review);
            Common.SetMapType(btnMapType, mMap, true);
        }
    };

    //=======================================================================================onCreate
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Common.thisContext = container.getContext();
        // Reuses a map fragment that the child manager still holds, so a recreated view does not
        // stack a second map in the same container.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_review);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The commit runs asynchronously, after the inflated layout holding the map_review
            // container has been returned and attached.
            ft.replace(R.id.map_review, mapFragment).commit();
        }
        // đăng ký cả khi bản đồ con được giữ lại (view tạo lại), để onMapReady gán lại mMap
        mapFragment.getMapAsync(this);
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    /**
     * Connects every control to its handler and fills the default range: from 00:00 today up to
     * the current time today.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvcph = (TextView) view.findViewById(R.id.tvcph_review);
        tvcph.setOnClickListener(Car_click);

        final Button btnsearch = (Button) view.findViewById(R.id.btnsearch_review);
        btnsearch.setOnClickListener(search_click);

        //Button run
        final Button btnrun = (Button) view.findViewById(R.id.btnrun_review);
        btnrun.setOnClickListener(run_click);

        final Button btnMapType = (Button) view.findViewById(R.id.btnMapType_review);
        btnMapType.setOnClickListener(maptype_click);

        TextView tvFromDate = (TextView) view.findViewById(R.id.tvfromdate_review);
        tvFromDate.setOnClickListener(fromdate_click);

        TextView tvFromTime = (TextView) view.findViewById(R.id.tvfromtime_review);
        tvFromTime.setOnClickListener(fromtime_click);

        TextView tvToDate = (TextView) view.findViewById(R.id.tvtodate_review);
        tvToDate.setOnClickListener(todate_click);

        TextView tvToTime = (TextView) view.findViewById(R.id.tvtotime_review);
        tvToTime.setOnClickListener(totime_click);

        tvFromTime.setText("00:00");
        tvFromDate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        tvToDate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        tvToTime.setText(Common.GetTimeCurrent());

        //Button Des
        Button btnDes = (Button) view.findViewById(R.id.btnDes_review);
        btnDes.setOnClickListener(des_click);

        //Button inc
        Button btnInc = (Button) view.findViewById(R.id.btnInc_review);
        btnInc.setOnClickListener(inc_click);

        // Both the info panel and the speed controls start hidden; ShowDataOnMap and the run
        // button reveal them later.
        ShowHideInfoReview(0);

        // ẩn hiện speed
        ShowHideSpeed(0);

        // Marks this screen as the current one in the shared Common state and closes any popup
        // left open by another screen.
        Common.framelayout_current = "review";
        Common.viewCurrent = getView();
        Common.DismissPopupWindow();

        //icon dropdown cho máy trước Lollipop
        Common.setDrawableLeftForPreLollipop(tvcph, R.drawable.dropdown, 60, 60, Common.thisContext, "DRAWABLE_RIGHT");
    }

    //=========================================================================================map
    @Override
    public void onMapReady(GoogleMap _googleMap) {
        // Runs after the map is ready, whether it was created or reused. It sets the map type,
        // opens a country-level view at zoom 5 and then calls LoadParameter with 0, so the plate
        // shown comes from the shared Common selection.
        mMap = _googleMap;
        //btnMapType
        Button btnMapType = (Button) getView().findViewById(R.id.btnMapType_review);
        Common.SetMapType(btnMapType, mMap, false);
        LatLng vietnam = new LatLng(17.004191, 107.051362);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vietnam, 5));

        //Khi khởi tạo lần đầu tiên
        LoadParameter(0, "");

        //đưa layout thông tin lên trên cùng
        LinearLayout llInfo = (LinearLayout) getView().findViewById(R.id.ll_info_review);
        // The map is added after the layout has been inflated, so both overlay panels are raised
        // above it here, info first and then the speed and calendar panel.
        llInfo.bringToFront();

        //đưa layout (speed, calendar) lên trên cùng
        LinearLayout llF = (LinearLayout) getView().findViewById(R.id.ll_f_review);
        llF.bringToFront();
    }

    /**
     * Registers a global layout listener that resizes the map and info rows again on each layout
     * pass.
     */
    private void Resize(final int _heightTblInfo) {
        //Resize layout map and table
        final FrameLayout layout = (FrameLayout) getView().findViewById(R.id.ReView);
        // The listener is never removed, so ResizeTableInfo runs again on every later layout of
        // the frame.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ResizeTableInfo(getView(), layout, _heightTblInfo);
            }
        });
    }

    /**
     * Splits the frame height between two rows using layout weights: the table gets its share of
     * the height, and the map gets the rest.
     */
    private void ResizeTableInfo(View v, FrameLayout layout, int _heightTblInfo) {
        try {
            double TblHeight = _heightTblInfo;
            double ScreenHeight = layout.getHeight();

            // For example, a 300 px table in a 1200 px frame gives 0.25, so the map row gets a
            // weight of 0.75. Because the division is done on doubles, a zero frame height gives
            // an infinite ratio instead of an exception.
            double temp = TblHeight / ScreenHeight;
            double ratioTblInfo = Common.Round(temp, 2);
            double ratioMapInfo = 1.0 - ratioTblInfo;

            //get id
            LinearLayout layoutMap = (LinearLayout) v.findViewById(R.id.mapInfo_review);
            LinearLayout layoutTblInfo = (LinearLayout) v.findViewById(R.id.tblInfo_review);

            //set length width
            layoutMap.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, (float) ratioMapInfo));
            layoutTblInfo.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, (float) ratioTblInfo));
        } catch (Exception ex) {
        }
    }

    //=========================================================================================method
    public void LoadParameter(int _VehID, String _Cph) {
        // A positive argument overrides the shared selection; 0 means "use whatever Common
        // currently holds".
        if (_VehID > 0) {
            this.VehID = _VehID;
            this.Cph = _Cph;
        } else {
            this.VehID = Common.VehID;
            this.Cph = Common.Cph;
        }
        //Hiển thị
        if (this.VehID > 0) {
            TextView tvcph = (TextView) getView().findViewById(R.id.tvcph_review);
            tvcph.setText(Cph);
        }
    }

    /**
     * Reads the four range fields and starts the download. Any exception while building the URL is
     * swallowed, which leaves the spinner open and lsReview null.
     */
    private void GetData() {
        // xóa dữ liệu cũ, để lần tìm lỗi không chạy lại lộ trình của lần trước
        lsReview = null;
        String FromTime = "";
        String ToTime = "";
        try {
            TextView tvFromDate = (TextView) getView().findViewById(R.id.tvfromdate_review);
            TextView tvFromTime = (TextView) getView().findViewById(R.id.tvfromtime_review);
            TextView tvToDate = (TextView) getView().findViewById(R.id.tvtodate_review);
            TextView tvToTime = (TextView) getView().findViewById(R.id.tvtotime_review);
            // Each bound is the date converted by Common.ConvertDateBack, then a space, then the
            // HH:mm text, for example the converted date followed by " 00:00".
            FromTime = Common.ConvertDateBack(tvFromDate.getText().toString()) + " " + tvFromTime.getText().toString();
            ToTime = Common.ConvertDateBack(tvToDate.getText().toString()) + " " + tvToTime.getText().toString();

            new LoadDataReView().execute(Common.GetUrlReView(FromTime, ToTime));
        } catch (Exception ex) {
            String message = ex.getMessage();
        }
    }

    /**
     * Fetches the URL on a background thread and parses the reply on the UI thread, filling
     * lsReview and then drawing it.
     */
    private class LoadDataReView extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
        }

        /**
         * Only the first URL is used; Common.getDataFromInter does the network read off the UI
         * thread.
         */
        protected String doInBackground(String... strings) {
            return Common.getDataFromInter(strings[0]);
        }

        /**
         * Every path through this method hides the spinner, including a detached view and a parse
         * failure.
         */
        protected void onPostExecute(String result) {
            // đã rời màn hình
            if (getView() == null) {
                HideLoading();
                return;
            }
            // result null khi lỗi mạng
            if (result != null && result.length() > 0) {
                try {
                    JSONArray jObject = new JSONArray(result);
                    // An empty array leaves lsReview null, as GetData set it, so the check below
                    // shows the not-searched message rather than the empty-result one.
                    if (jObject.length() > 0) {
                        // The list is assigned before parsing, so a JSONException part way through
                        // leaves the entries parsed so far in lsReview, without drawing them.
                        lsReview = new ArrayList<Review_Entity>();
                        for (int i = 0; i < jObject.length(); i++) {
                            JSONObject itemReview = jObject.getJSONObject(i);
                            Review_Entity item = new Review_Entity();

                            //lấy datetime
                            item.setDatetime(itemReview.getString("datetime"));
                            //lấy Lat
                            item.setLatitude(itemReview.getDouble("latitude"));
                            //lấy Lng
                            item.setLongitude(itemReview.getDouble("longitude"));
                            //lấy velocity
                            item.setVelocity(itemReview.getInt("velocity"));
                            //lấy angle
                            item.setAngle(itemReview.getInt("angle"));
                            //lấy runmile
                            item.setRunmile(itemReview.getString("runmile"));
                            //lấy type
                            item.setType(itemReview.getInt("type"));
                            //lấy status
                            item.setStatus(itemReview.getString("status"));
                            //lấy engine
                            item.setEngine(itemReview.getString("Engine"));
                            //lấy air
                            item.setAir(itemReview.getString("Air"));
                            //lấy resultAccess
                            item.setResultAccess(itemReview.getInt("ResultAccess"));
                            //lấy noData
                            item.setNoData(itemReview.getInt("NoData"));
                            //lấy auth
                            item.setAuth(itemReview.getString("Auth"));

                            lsReview.add(item);
                        }
                    }
                    //ẩn bỏ progressbar
                    HideLoading();
                    // Drawing only happens when the last entry reports auth OK, access 1 and
                    // NoData not equal to 1.
                    if (CheckDataValid()) {
                        //hiển thị lên map
                        ShowDataOnMap();
                    }
                } catch (JSONException e) {
                    // A malformed reply is dropped after the spinner is hidden, with no toast.
                    String message = e.getMessage();
                    HideLoading();
                }
            } else {
                HideLoading();
                Common.ShowToast(Common.thisContext, getString(R.string.review_error));
            }
        }
    }

    /**
     * Decides from the last entry whether the result can be drawn or played, and shows a toast on
     * each failing branch. An empty list shows the error text, a null list the not-searched text,
     * a failed auth or access check the server's status string, and NoData == 1 the empty-result
     * text.
     */
    private boolean CheckDataValid() {
        try {
            //check kết quả dữ liệu
            if (lsReview != null) {
                if (lsReview.size() > 0) {
                    // Only the last entry is checked; earlier entries are not validated.
                    Review_Entity item = lsReview.get(lsReview.size() - 1);
                    String auth = item.getAuth();
                    String status = item.getStatus();
                    // nếu true
                    if (auth.equals("OK")) {
                        // xác thực quyền truy cập
                        if (item.getResultAccess() == 1) {
                            if (item.getNoData() != 1) {
                                return true;
                            } else {
                                ShowMessage(R.string.review_empty);
                            }
                        } else {
                            // hiển thị messgae lỗi
                            ShowMessage(status);
                        }
                    } else {
                        // hiển thị messgae lỗi
                        ShowMessage(status);
                    }
                } else {
                    // hiển thị messgae lỗi
                    ShowMessage(R.string.review_error);
                }
            } else {
                // chưa tìm kiếm
                ShowMessage(R.string.review_not_search);
            }
        } catch (Exception ex) {
            // lỗi khi đọc kết quả thì không chặn
            return true;
        }
        // Reached only after one of the failure toasts above.
        return false;
    }

    /**
     * Any exception from getString or the toast is swallowed, so a message shown after detach does
     * nothing.
     */
    private void ShowMessage(int resId) {
        try {
            Common.ShowToast(Common.thisContext, getString(resId));
        } catch (Exception ex) {
        }
    }

    private void ShowMessage(String message) {
        try {
            Common.ShowToast(Common.thisContext, message);
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the map and draws the route from every entry except the last, adds a marker at each
     * stop or lost-signal point, zooms to the first point and shows the total distance. Any
     * exception is caught, so a partial drawing can stay on the map.
     */
    private void ShowDataOnMap() {
        try {
            //hiển thị lại layout thông tin
            ShowHideInfoReview(1);

            //ẩn layout chi tiết thông tin
            ShowHideFieldInfo(0, 0, 0);

            // xóa các vị trí trong bản đồ
            mMap.clear();

            //new LatLng
            LatLng ViTri;
            double lati = 0;
            double longi = 0;

            //new options
            PolylineOptions options = null;

            //kiểm tra dữ liệu
            if (lsReview.size() > 0) {
                //add để vẽ đường đi
                options = new PolylineOptions().width(6).color(Color.BLUE).geodesic(true);

                // The bound size - 1 leaves out the last entry, which is the one read for status
                // and distance. A list of one entry therefore draws an empty polyline and no
                // markers.
                for (int i = 0; i < lsReview.size() - 1; i++) {
                    Review_Entity item = lsReview.get(i);

                    double lat = item.getLatitude();
                    double lng = item.getLongitude();

                    // The first route point is remembered for the initial camera position.
                    if (i == 0) {
                        lati = lat;
                        longi = lng;
                    }

                    //type = 1 dừng đỗ; = 2 mất tín hiệu;
                    int type = item.getType();
                    //status
                    String status = item.getStatus();
                    //============add laton vào LatLng
                    ViTri = new LatLng(lat, lng);

                    //============vẽ lại đường đi
                    options.add(ViTri);

                    //xét hiển thị các điểm đặc biệt trên lộ trình chạy.
                    MarkerOptions GpsMarkerSpecial = null;
                    // Type 1 gets the stop icon and type 2 the lost-signal icon; other types only
                    // add a vertex to the line.
                    if (type == 1) {
                        //dừng đỗ => vehiclestop
                        GpsMarkerSpecial = new MarkerOptions().position(ViTri).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.vehiclestop));

                        // The tag stores the list index, which the click listener uses to read
                        // that entry back.
                        mMap.addMarker(GpsMarkerSpecial).setTag(i);
                    } else if (type == 2) {
                        //mất tín hiệu => vehiclelostsignal
                        GpsMarkerSpecial = new MarkerOptions().position(ViTri).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.vehiclelostsignal));

                        mMap.addMarker(GpsMarkerSpecial).setTag(i);
                    }
                    //set event
                    if (type == 1 || type == 2) {
                        // The listener is set again for each special point, each time replacing
                        // the last one with an identical one, so a single listener handles every
                        // marker.
                        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                //tag: lưu vị trí index; xe đang chạy không có tag
                                if (marker.getTag() == null) return false;
                                // Returning false below keeps the map's default marker-click
                                // behaviour after the panel has been filled.
                                int index = (int) marker.getTag();
                                //hiển thị
                                DisplayInfoMarkerClick(index);
                                return false;
                            }
                        });
                    }
                }

                // vẽ lại đường đi
                line = mMap.addPolyline(options);

                // The zoom is skipped unless both coordinates of the first point are above zero,
                // so a first point at 0,0 leaves the camera unchanged.
                if (lati > 0 && longi > 0) {
                    //new lng
                    LatLng vitri = new LatLng(lati, longi);

                    //zoom vào điểm chạy đầu tiên
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vitri, 10));
                }

                // total distance
                TextView tvTotal = (TextView) getView().findViewById(R.id.tvquangduong_review);
                // The distance text comes from the last entry's runmile, as received.
                tvTotal.setText(lsReview.get(lsReview.size() - 1).getRunmile());
            }
        } catch (Exception ex) {
            String message = ex.getMessage();
        }
    }

    /**
     * A new dialog is created on each search. It can be cancelled with back, which hides it
     * without stopping the download.
     */
    private void ShowLoading() {
        progressBar = new ProgressDialog(getActivity());
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressBar.show();
    }

    /**
     * Safe to call more than once or before any search, because of the null and isShowing checks.
     */
    private void HideLoading() {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    /**
     * 1 shows the info panel; any other value hides it with GONE, so it takes no layout space.
     */
    private void ShowHideInfoReview(int sh) {
        LinearLayout llInfo = (LinearLayout) getView().findViewById(R.id.ll_info_review);
        if (sh == 1) {
            llInfo.setVisibility(View.VISIBLE);
        } else {
            llInfo.setVisibility(View.GONE);
        }
    }

    private void ShowHideSpeed(int sh) {
        LinearLayout llSpeed = (LinearLayout) getView().findViewById(R.id.llSpeed_review);
        if (sh == 1) {
            llSpeed.setVisibility(View.VISIBLE);
        } else {
            llSpeed.setVisibility(View.GONE);
        }
    }

    /**
     * Each flag controls one row, time, status or location: 1 shows it and any other value removes
     * it from layout.
     */
    private void ShowHideFieldInfo(int loai1, int loai2, int loai3) {
        //thời điểm
        LinearLayout llthoidiem = (LinearLayout) getView().findViewById(R.id.ll_thoidiem_review);
        //trạng thái
        LinearLayout lltrangthai = (LinearLayout) getView().findViewById(R.id.ll_trangthai_review);
        //vị trí
        LinearLayout llvitri = (LinearLayout) getView().findViewById(R.id.ll_vitri_review);

        //ĐK 1
        if (loai1 == 1) {
            llthoidiem.setVisibility(View.VISIBLE);
        } else {
            llthoidiem.setVisibility(View.GONE);
        }
        //ĐK 2
        if (loai2 == 1) {
            lltrangthai.setVisibility(View.VISIBLE);
        } else {
            lltrangthai.setVisibility(View.GONE);
        }
        //ĐK 3
        if (loai3 == 1) {
            llvitri.setVisibility(View.VISIBLE);
        } else {
            llvitri.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the time, status and location rows for the tapped stop or lost-signal marker. The
     * location is reverse-geocoded through Common on the UI thread, and any exception, such as a
     * stale index, leaves the rows as they were.
     */
    private void DisplayInfoMarkerClick(int index) {
        try {
            //textview
            TextView tvthoidiem;
            TextView tvtrangthai;
            TextView tvvitri;

            View view = getView();

            //item review
            Review_Entity item = lsReview.get(index);

            //hiển thị field
            ShowHideFieldInfo(1, 1, 1);

            //datetime
            String datetime = item.getDatetime();
            //status
            String status = item.getStatus();
            //lat và lng
            double lat = item.getLatitude();
            double lng = item.getLongitude();

            //address
            geocoder = new Geocoder(view.getContext(), Locale.getDefault());
            // The geocoder lookup runs here on the UI thread before the text is set.
            String address = Common.getCompleteAddressString(geocoder, lat, lng);

            //id
            tvthoidiem = (TextView) view.findViewById(R.id.tvthoidiem_review);
            tvtrangthai = (TextView) view.findViewById(R.id.tvtrangthai_review);
            tvvitri = (TextView) view.findViewById(R.id.tvvitri_review);

            //=========================================set value
            tvthoidiem.setText(datetime);
            tvtrangthai.setText(status);
            tvvitri.setText(address);
        } catch (Exception ex) {
            String message = ex.getMessage();
        }
    }

    /**
     * true resets playback to its start: timer stopped, moving marker removed, posArr 0, button
     * reading run. false toggles between playing and paused, and a paused replay keeps posArr so
     * it continues from the same point.
     */
    private void ChangeStatusWhenBtnrunClick(boolean setDefault) {
        //Button run
        final Button btnrun = (Button) getView().findViewById(R.id.btnrun_review);
        //kiểm tra setDefault (true: set defaut is run)
        if (!setDefault) {
            // Starting from a pause calls SetTimer first, and its first tick runs at once with
            // posArr unchanged.
            if (!running) {
                // change text run => stop
                btnrun.setText(getString(R.string.review_pause));
                //set timer
                SetTimer();
                running = true;
                dangvelai = true;
            } else {
                btnrun.setText(getString(R.string.review_run_next));
                RemoveTimer();
                running = false;
                dangvelai = false;
            }
        } else {
            // The marker is removed and nulled together with posArr going back to 0, which keeps
            // the rule that a non-null marker means posArr is at least 1.
            dangvelai = false;
            btnrun.setText(getString(R.string.review_run));
            RemoveTimer();
            if (currentMarker != null) currentMarker.remove();
            currentMarker = null;
            posArr = 0;
            running = false;
        }
    }

    /**
     * Replaces any running timer with a new one that fires at once and then once every delay
     * milliseconds. The time and status rows are shown and the location row is hidden during
     * playback.
     */
    private void SetTimer() {
        try {
            //hiển thị field
            ShowHideFieldInfo(1, 1, 0);

            TimerTask doPost = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's own thread, so each tick posts the step to
                    // the UI thread, where map and view calls must run.
                    getActivity().runOnUiThread(ChayLoTrinh);
                }
            };

            // Cancelling before creating keeps at most one timer, so a speed change does not leave
            // two timers advancing posArr.
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }

            myTimer = new Timer();
            // Timer.schedule with a period uses fixed-delay timing, so a late tick pushes the
            // ticks after it back instead of catching up.
            myTimer.schedule(doPost, 0, delay);
        } catch (Exception ex) {
        }
    }

    /**
     * A single Runnable instance is shared by every tick.
     */
    final Runnable ChayLoTrinh = new Runnable() {
        public void run() {
            runReview();
        }
    };

    /**
     * Plays one step per tick: it shows the time and status of entry posArr, then moves the
     * vehicle marker there. When posArr reaches size - 1 it toasts success, resets the button and
     * stops the timer. A null or empty list only stops the timer.
     */
    private void runReview() {
        try {
            //kiem tra du lieu
            if (lsReview != null && lsReview.size() > 0) {
                //kiểm tra điều kiện dừng
                if (posArr < lsReview.size() - 1) {
                    //get ds review
                    Review_Entity review = lsReview.get(posArr);
                    //nhận dữ liệu
                    double lati = review.getLatitude();
                    double longi = review.getLongitude();
                    int angle = review.getAngle();
                    int velocity = review.getVelocity();
                    String datetime = review.getDatetime();
                    String status = review.getStatus();

                    //view
                    View view = getView();
                    //tv view
                    TextView tvthoidiem;
                    TextView tvtrangthai;
                    //id
                    tvthoidiem = (TextView) view.findViewById(R.id.tvthoidiem_review);
                    tvtrangthai = (TextView) view.findViewById(R.id.tvtrangthai_review);

                    //set value
                    tvthoidiem.setText(datetime);
                    tvtrangthai.setText(status);

                    // them laton vào LatLng
                    LatLng gps = new LatLng(lati, longi);

                    // lấy chỉ số index phù hợp
                    int CarIndex;
                    // The icon set index and the speed and heading are passed to Common.GetCarID
                    // to choose the drawable for this step.
                    CarIndex = Common.IconIdx;

                    //hiển thị icon xe;
                    int carid = Common.GetCarID(Common.thisContext, "drawable", velocity, angle, CarIndex);
                    // On the first step the marker is created directly at the point and the camera
                    // jumps there at zoom 13. Later steps animate from the previous entry.
                    if (currentMarker == null) {
                        MarkerOptions currentMarkerOptions = new MarkerOptions().position(gps).title(Cph).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(carid));
                        currentMarker = mMap.addMarker(currentMarkerOptions);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gps, 13));
                    } else {
                        currentMarker.setIcon(BitmapDescriptorFactory.fromResource(carid));
                        //hiển thị chuyển động
                        LatLng startPosition = new LatLng(lsReview.get(posArr - 1).getLatitude(), lsReview.get(posArr - 1).getLongitude());
                        // The marker animation and the camera pan both last delay milliseconds, so
                        // each move finishes about when the next tick arrives.
                        LatLng finalPosition = gps;
                        Common.animatedMarker(startPosition, finalPosition, currentMarker, delay);
                        //di chuyển camera theo điểm chạy
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(gps), delay, null);
                    }

                    // Advanced only after a step has been shown, so a thrown exception repeats the
                    // same index on the next tick.
                    posArr++;
                } else {
                    // With 5 entries, the steps play indices 0 to 3, and the tick where posArr
                    // reaches 4 ends the replay.
                    dangvelai = false;
                    Common.ShowToast(Common.thisContext, getString(R.string.review_success));
                    posArr = 0;
                    //reset button
                    ChangeStatusWhenBtnrunClick(true);
                    RemoveTimer();
                }
            } else {
                // reset timer
                dangvelai = false;
                // An empty list stops the timer without changing the button text or running.
                RemoveTimer();
            }
        } catch (Exception ex) {
            // Errors are swallowed per tick, but the timer keeps running.
            String message = ex.getMessage();
            dangvelai = false;
        }
    }

    /**
     * Only cancels and drops the timer; running and the button text are left to the caller.
     */
    private void RemoveTimer() {
        //hủy timer
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
            myTimer = null;
        }
    }

    //================================================================================ OVERRIDE METHOD
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes a replay that was active when the fragment stopped, from the stored posArr.
            if (dangvelai == true)
                SetTimer();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDetach() {
        // Adds nothing to the default behaviour.
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        //xóa event timer
        try {
            // Stopping cancels the timer but leaves running and dangvelai unchanged, which lets
            // onResume restart it.
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        // Adds nothing; the timer keeps ticking while paused and only onStop cancels it.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //xóa event tracking
        try {
            // Any exception in the block below is swallowed, and the steps after the failing one
            // are skipped.
            mMap.clear();
            mMap = null;
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }

            //gỡ fragment bản đồ
            MapFragment fragment = (MapFragment) (getActivity().getFragmentManager().findFragmentById(R.id.map_review));
            // The removal is only committed when a fragment is found under the map_review id in
            // the activity's platform fragment manager.
            if (fragment != null)
                getActivity().getFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the map, drops the map reference and the timer, then removes whatever fragment
        // the activity's support manager holds under the map_review id.
        super.onDestroyView();
        //xóa event tracking
        try {
            mMap.clear();
            mMap = null;
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }

            // This lookup uses the activity's support fragment manager, not the child manager that
            // onCreateView used to add the map.
            Fragment fragment = (getActivity().getSupportFragmentManager().findFragmentById(R.id.map_review));
            if (fragment != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        } catch (Exception ex) {
        }
    }
}
