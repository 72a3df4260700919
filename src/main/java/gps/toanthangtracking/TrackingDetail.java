/*
 * Shows one vehicle's live position and status on a Google Map and lets the user act on that
 * vehicle: replay its route, view info, switch vehicles, toggle relay, lock or unlock it, or open
 * its camera. Once the map is ready, a Timer polls the tracking-detail URL every Delay seconds
 * through the LoadData AsyncTask. onPostExecute fills the status texts, moves or animates a single
 * car marker, and keeps the latitude_cur/longitude_cur and VehID_Cur fields so the next poll can
 * decide between animating and jumping. The vehicle parameters, the current context and view, and
 * the latest record are shared through Common. Lifecycle callbacks stop and restart the timer
 * through isRunning and myTimer.
 */
package gps.toanthangtracking;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingDetail extends Fragment implements OnMapReadyCallback {

    private static Animator animator;
    protected GoogleMap mMap;
    private Marker currentMarker = null;
    /**
     * Vehicle being tracked; set from the fragment arguments, from Common, or by TrackingVehicle.
     */
    private int VehID = 0;
    /**
     * VehID as of the last handled response; if it differs from VehID, the vehicle was switched,
     * so the marker jumps instead of animating.
     */
    private int VehID_Cur = 0;
    private String TrackerID = "";
    private String Cph = "";
    /**
     * Polling period in seconds; TrackingTimer multiplies it by 1000 for the Timer.
     */
    private int Delay = 10;
    private int IconIdx = 0;
    /**
     * Becomes true after the first successful TrackingTimer call, so onResume only restarts
     * polling that had already been started; false again when the view and its map are gone.
     */
    private boolean loader = false;
    /**
     * Gate for polling: when false, GetData and LoadData cancel the current task instead of doing
     * work.
     */
    private boolean isRunning = true;
    private double latitude = 0;
    /**
     * Last drawn latitude, which is the start point of the next marker animation; 0 until the
     * first fix.
     */
    private double latitude_cur = 0;
    private double longitude = 0;
    /**
     * Last drawn longitude, paired with latitude_cur.
     */
    private double longitude_cur = 0;
    private int Angle = 0;
    private String IconURL = "";
    private String address = "";
    /**
     * Milliseconds passed to Common.animatedMarker when the marker slides between two fixes.
     */
    private int animateDelay = 3000;
    private String TrangThaiXe = "";
    /**
     * False means the next my-location update should recentre the camera once; the listener then
     * sets it to true.
     */
    private boolean myLocationEnable = false;
    /**
     * Value from the latest poll, handed to Common.RelayPopup.
     */
    private int find_alarm_car = 0;
    /**
     * Lock state: -1 until the first OK poll of the vehicle reads it from the server, then 1 or 0
     * and toggled locally after each lock request that returns OK.
     */
    private int vehiclelock = -1;
    private String resultVehicleLock = "";
    /**
     * Nonzero in the latest poll shows the camera button; 0 hides it.
     */
    private int CameraND10 = 0;

    private SupportMapFragment mapFragment;
    private Geocoder geocoder;
    private Timer myTimer;
    private AsyncTask Task;
    private View customView;
    private PopupWindow mPopupWindow;
    private DrawerLayout drawer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Stored for other screens and for the MainActivity casts in the Review and camera
            // handlers.
            Common.thisContext = container.getContext();
            // New arguments are copied into Common so that a later recreation without arguments
            // can restore the same vehicle from the else branch.
            if (getArguments() != null) {
                VehID = getArguments().getInt("VehID");
                Delay = getArguments().getInt("Delay");
                TrackerID = getArguments().getString("TrackerID");
                Cph = getArguments().getString("Cph");
                IconIdx = getArguments().getInt("IconIdx");
                Common.SetParameterVehicle(VehID, Delay, TrackerID, Cph, IconIdx);
            }
            else{
                // load data cú
                VehID = Common.VehID;
                Delay = Common.Delay;
                TrackerID = Common.TrackerID;
                Cph = Common.Cph;
                IconIdx = Common.IconIdx;
            }

            View v = inflater.inflate(R.layout.fragment_tracking_detail, container, false);
            // The map fragment is created only when the child manager does not already hold one;
            // each new view asks for its map, and polling starts only from onMapReady.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            mapFragment.getMapAsync(this);
            return v;
        } catch (Exception ex) {
            // Any failure here returns a null view, so the fragment shows no content.
            ex.getMessage();
            return null;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Button Review = (Button) view.findViewById(R.id.btnReview_detail);
        Review.setOnClickListener(Review_click);

        final Button Detail = (Button) view.findViewById(R.id.btnDetail_detail);
        Detail.setOnClickListener(Detail_click);

        final Button Listcar = (Button) view.findViewById(R.id.btnListCar_detail);
        Listcar.setOnClickListener(listcar_click);

        final Button maptype = (Button) view.findViewById(R.id.btnMapType_detail);
        maptype.setOnClickListener(maptype_click);

        final Button myLocation = (Button) view.findViewById(R.id.btnMyLocation_detail);
        myLocation.setOnClickListener(myLocation_click);

        final Button relay = (Button) view.findViewById(R.id.btnRelay_detail);
        relay.setOnClickListener(relay_click);

        final Button vehiclelock = (Button) view.findViewById(R.id.btnvehicle_lock);
        vehiclelock.setOnClickListener(lock_unlock_click);

        final Button camera = (Button) view.findViewById(R.id.btnvehicle_camera);
        camera.setOnClickListener(camera_click);

        // Registers this screen and its view in Common, then closes any popup left open by an
        // earlier screen.
        Common.framelayout_current = "trackingdetail";
        Common.viewCurrent = getView();
        Common.DismissPopupWindow();
    }

    private View.OnClickListener Review_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ((MainActivity) Common.thisContext).ReView(VehID, TrackerID, Cph, IconIdx);
            } catch (Exception ex) {
            }
        }
    };

    private View.OnClickListener Detail_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.ShowVehicleInfoPopup(getActivity(), getView(), address);
        }
    };

    private View.OnClickListener listcar_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.ShowListVehiclePopup(getActivity(), getView(), getActivity().getSupportFragmentManager(), "trackingdetail");
        }
    };

    private View.OnClickListener myLocation_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SetMyLocation();
        }
    };

    private View.OnClickListener maptype_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.SetMapType((Button) getView().findViewById(R.id.btnMapType_detail), mMap, true);
        }
    };

    private View.OnClickListener relay_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relay control is refused while the status text from the latest poll equals this
            // fixed value; the field is empty until the first OK response.
            if(TrangThaiXe.equals("Mất tín hiệu")) {
                Toast.makeText(getActivity(), R.string.trackingdetail_relay_notactive, Toast.LENGTH_LONG).show();
            }
            else {
                // Prevents opening a second popup on top of one that is already showing.
                if (Common.mPopupWindow == null || !Common.mPopupWindow.isShowing()) {
                    Common.RelayPopup(getActivity(), getView(), getActivity().getSupportFragmentManager(), "trackingdetail", find_alarm_car);
                }
            }
        }
    };

    private View.OnClickListener lock_unlock_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The network request runs off the UI thread; the result is carried to the UI step
            // through the resultVehicleLock field.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    resultVehicleLock = "";
                    try {
                        // Requests the opposite of the current state. If vehiclelock is 1 it sends
                        // 0, otherwise 1. A tap before the first poll, while vehiclelock is still
                        // -1, therefore sends 1.
                        String jsonStr = Common.getDataFromInter(Common.GetUrlVehicleLock(VehID, vehiclelock == 1 ? 0 : 1));
                        if (jsonStr != null) {
                            JSONObject recs = new JSONObject(jsonStr);
                            resultVehicleLock = recs.getString("result");
                        }
                    } catch (Exception e) {
                        String msg = e.getMessage();
                    }

                    // Toasts and button drawables must be changed on the main thread.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) return;

                            // Only a result of exactly "OK" flips vehiclelock. Starting from -1,
                            // the flip gives 1, because -1 is not 1.
                            if (resultVehicleLock.equals("OK") == true) {
                                vehiclelock = vehiclelock == 1 ? 0 : 1;
                                Button lockButton = (Button) getView().findViewById(R.id.btnvehicle_lock);
                                // State 1 shows the vehicle_unlock drawable, and state 0 shows
                                // vehicle_lock.
                                if (vehiclelock == 1) {
                                    Toast.makeText(getActivity(), R.string.vehicle_lock, Toast.LENGTH_LONG).show();
                                    lockButton.setBackground(getResources().getDrawable(R.drawable.vehicle_unlock));
                                } else {
                                    Toast.makeText(getActivity(), R.string.vehicle_unlock, Toast.LENGTH_LONG).show();
                                    lockButton.setBackground(getResources().getDrawable(R.drawable.vehicle_lock));
                                }
                            } else {
                                // On failure vehiclelock is unchanged, so 0 means the failed
                                // request was a lock and 1 means it was an unlock.
                                if (vehiclelock == 0) {
                                    Toast.makeText(getActivity(), R.string.vehicle_lock_error, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.vehicle_unlock_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            });

        }
    };

    private View.OnClickListener camera_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) Common.thisContext).Camera();
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Uses the same helper as the map-type button, here with false, to set up the button and
        // map type when the map first appears.
        Common.SetMapType((Button) getView().findViewById(R.id.btnMapType_detail), mMap, false);
        // Before any vehicle data arrives, the camera starts at a fixed point with a fixed titled
        // marker at zoom 15.
        LatLng hoanKiem = new LatLng(21.027797, 105.852305);
        mMap.addMarker(new MarkerOptions().position(hoanKiem).title("Hồ Hoàn Kiếm"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hoanKiem, 15));
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Recentres only once per SetMyLocation request, so that later location updates do
                // not keep pulling the camera away from the vehicle.
                if (myLocationEnable == false) {
                    LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14), 2000, null);
                    myLocationEnable = true;
                }
            }
        });

// move the layout ll_f_detail on top of Google Map
        LinearLayout root = (LinearLayout) getView().findViewById(R.id.ll_f_detail);
        // Keeps the button and info overlay drawn above the map view.
        root.bringToFront();


        geocoder = new Geocoder(getView().getContext(), Locale.getDefault());
        // Polling starts only here because every update draws on mMap, which is null before this
        // callback.
        TrackingTimer();
    }

    private void TrackingTimer() {
        try {
            isRunning = true;
            // Any previous timer is stopped first, so a vehicle switch through TrackingVehicle
            // never leaves two timers polling.
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }

            myTimer = new Timer();
            // The first run is immediate (delay 0), then repeats every Delay*1000 ms; with Delay
            // 10 that is every 10000 ms. A Delay of 0 makes schedule throw, the catch swallows it,
            // and no polling starts.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    GetData();
                }
            }, 0, Delay * 1000);
            if (loader == false)
                loader = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the Timer thread at each tick and either starts a new LoadData or cancels the last
     * one.
     */
    private void GetData() {
        if (isRunning == true) {
            // The latest task is kept in Task so that the stop paths can cancel it.
            Task = new LoadData().execute(Common.GetUrlTrackingDetail());
        } else {
            if (Task != null)
                Task.cancel(true);
        }
    }

    /**
     * Fetches the tracking record in the background and applies it to the view and map in
     * onPostExecute.
     */
    private class LoadData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Rechecked here because isRunning may have turned false between the tick and the
            // start of the background work.
            if (isRunning == false) {
                if (Task != null)
                    Task.cancel(true);
                return null;
            }
            // Returns null on failure, and onPostExecute skips null; the timer keeps polling.
            return Common.getDataFromInter(params[0]);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // A fragment stopped while the request was in flight ignores the response, so it does
            // not touch a view that may be gone.
            if (isRunning == false) {
                if (Task != null)
                    Task.cancel(true);
                return;
            }
            if (jsonStr != null) {

                try {
                    JSONObject recs = new JSONObject(jsonStr);
                    // The full latest record is published in Common for code outside this class.
                    Common.VehicleRealTime = recs;
                    ((TextView) getView().findViewById(R.id.txtCph_detail)).setText(Cph);
                    // A Status other than OK only sets isRunning to false. The timer keeps
                    // ticking, but each tick then cancels Task instead of fetching, until
                    // TrackingTimer starts again (a vehicle switch or a resume).
                    if (recs.getString("Status").equals("OK")) {
                        ((TextView) getView().findViewById(R.id.txtLastTime_detail)).setText(recs.getString("LastTime"));
                        TextView statuscar = ((TextView) getView().findViewById(R.id.txtStatus_detail));
                        TrangThaiXe = recs.getString("TrangThaiXe");
                        statuscar.setText(TrangThaiXe);
                        ((TextView) getView().findViewById(R.id.txtDongco_detail)).setText(recs.getString("Engine"));
                        ((TextView) getView().findViewById(R.id.txtQuangDuong_detail)).setText(recs.getString("QuangDuongDiTrongNgay"));
                        latitude = recs.getDouble("Latitude");
                        longitude = recs.getDouble("Longitude");
                        Angle = recs.getInt("Angle");
                        IconURL = recs.getString("IconURL");
                        // Relay flag from the server: 0 hides the relay button, and any other
                        // value shows it.
                        int relay = recs.getInt("relay");
                        find_alarm_car = recs.getInt("find_alarm_car");
                        CameraND10 = recs.getInt("CameraND10");

                        Button btnRelay = (Button) getView().findViewById(R.id.btnRelay_detail);
                        if(relay==0){
                            btnRelay.setVisibility(View.GONE);
                        }else {
                            btnRelay.setVisibility(View.VISIBLE);
                        }


                        Button btnCamera = (Button) getView().findViewById(R.id.btnvehicle_camera);
                        if (CameraND10 == 0) {
                            btnCamera.setVisibility(View.GONE);
                        } else {
                            btnCamera.setVisibility(View.VISIBLE);
                        }

                        int IsRunning = 0;
                        // The running flag is reduced to 10 or 0 before Common.GetCarID picks the
                        // icon resource from it together with Angle and the icon index.
                        IsRunning = recs.getInt("isRunning") > 0 ? 10 : 0;

                        int carID = Common.GetCarID(Common.thisContext, "drawable", IsRunning, Angle, Common.IconIdx);

                        // set location
                        if (latitude > 0 && longitude > 0) {
                            // Either coordinate differing from the last fix moves the marker. If
                            // neither changed, the else branch below only refreshes the title and
                            // icon.
                            if (latitude != latitude_cur || longitude != longitude_cur) {
                                LatLng location = null;
                                LatLng location_cur = null;
                                location = new LatLng(latitude, longitude);
                                location_cur = new LatLng(latitude_cur, longitude_cur);

                                // The first fix creates the marker, anchored at its centre so that
                                // rotated car icons sit on the point, and jumps the camera to zoom
                                // 15.
                                if (currentMarker == null) {
                                    currentMarker = mMap.addMarker(new MarkerOptions()
                                            .position(location)
                                            .title(Cph)
                                            .anchor(0.5f, 0.5f)
                                            // Specifies the anchor to be at a particular point in the marker image.
                                            .icon(BitmapDescriptorFactory.fromResource(carID)));
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
                                } else {
                                    currentMarker.setIcon(BitmapDescriptorFactory.fromResource(carID));
                                    //check vehicle before animate
                                    if (VehID != VehID_Cur) {
                                        currentMarker.setPosition(location);
                                        currentMarker.setTitle(Cph);
                                        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                                    } else {
                                        // animate vehicle
                                        Common.animatedMarker(location_cur, location, currentMarker, animateDelay);
                                    }

                                }
                                currentMarker.showInfoWindow();
                                // The camera pans to the new position over 2000 ms while keeping
                                // the current zoom.
                                mMap.animateCamera(CameraUpdateFactory.newLatLng(location), 2000, null);
                                // The address is resolved only when the position changes, and the
                                // cached value is shown on every poll below.
                                address = Common.getCompleteAddressString(geocoder, latitude, longitude);
                                // Saved as the start point for the next animation and for the
                                // change test above.
                                latitude_cur = latitude;
                                longitude_cur = longitude;
                            } else {
                                currentMarker.setTitle(Cph);
                                currentMarker.setIcon(BitmapDescriptorFactory.fromResource(carID));
                            }
                        }

                        ((TextView) getView().findViewById(R.id.txtAddress_detail)).setText(address);

                        // The lock state is taken from the server once per vehicle. After that, the
                        // local toggles in lock_unlock_click keep it, and later polls do not
                        // override it.
                        if (vehiclelock == -1) {
                            vehiclelock = recs.getInt("vehiclelock");
                            Button vehiclelockStatus = (Button) getView().findViewById(R.id.btnvehicle_lock);
                            if (vehiclelock == 1) {
                                vehiclelockStatus.setBackground(getResources().getDrawable(R.drawable.vehicle_unlock));
                            } else {
                                vehiclelockStatus.setBackground(getResources().getDrawable(R.drawable.vehicle_lock));
                            }
                        }

                    } else {
                        isRunning = false;
                    }
                    // Updated even when Status was not OK, so a switched vehicle is compared
                    // against the last handled one.
                    VehID_Cur = VehID;
                } catch (final JSONException e) {
                    String msg = e.getMessage();
                    // A bad reply skips this poll, as a null one does; the next tick polls again.
                }
            }
        }
    }

    /**
     * Downloads an image from iconUrl on a background thread, scales it to 100x100 pixels into the
     * shared Common.bitmap, and then sets it as the marker icon on the UI thread.
     */
    public static void setIconForMarker(final String iconUrl, final Marker marker, final Activity context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL url = new URL(iconUrl);
                    final InputStream in = url.openConnection().getInputStream();
                    final Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    Common.bitmap = Bitmap.createScaledBitmap(bmp, 100, 100, false);
                } catch (Exception ex) {
                    ex.getMessage();
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // If the download fails, Common.bitmap keeps whatever an earlier call
                        // stored, so the marker may get that earlier image.
                        if (Common.bitmap != null && marker != null) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(Common.bitmap));
                        }

                    }
                });
            }
        });
    }

    /**
     * Registers a listener that reapplies ResizeTableInfo on every global layout pass of the
     * TrackingDetail frame.
     */
    private void Resize(final int heightTblInfo) {
        final FrameLayout layout = (FrameLayout) getView().findViewById(R.id.TrackingDetail);
        final LinearLayout layouttblinfo = (LinearLayout) getView().findViewById(R.id.tblInfo);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        ResizeTableInfo(getView(), layout, layouttblinfo, heightTblInfo);
                    }
                }
        );
    }

    /**
     * Gives the mapInfo area the frame height minus the measured tblInfo height. For example, a
     * frame of 1000 px with a 200 px table gives mapInfo 800 px, and tblInfo keeps its 200 px.
     */
    private void ResizeTableInfo(View view, FrameLayout layout, LinearLayout tblinfo, int heightTblInfo) {
        try {
            int height = 0;
            height = tblinfo.getHeight();
            double currentHeight = layout.getHeight();

            double ratio = Common.Round(heightTblInfo / currentHeight, 2);

            ((LinearLayout) view.findViewById(R.id.mapInfo)).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, (int) (currentHeight - height)));
            ((LinearLayout) view.findViewById(R.id.tblInfo)).setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, height));
        } catch (Exception ex) {
        }

    }

    /**
     * True only when fine location is already granted; SetMyLocation and the permission result
     * both need it before enabling the my-location layer.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void askPermission() {
        // Request code 123 ties this request to the matching case in onRequestPermissionsResult.
        requestPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                123);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rechecked because the result array alone is not relied on before calling
                    // setMyLocationEnabled, which requires the permission.
                    if (checkPermission()) {
                        // Turning the layer off and back on makes it report a location again.
                        // myLocationEnable was already reset in SetMyLocation, so the listener
                        // from onMapReady recentres once. The built-in button stays hidden because
                        // this screen has its own.
                        mMap.setMyLocationEnabled(false);
                        mMap.setMyLocationEnabled(true);
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    }
                }
                return;
            }
        }
    }

    /**
     * Switches the tracked vehicle in place. It saves the new parameters here and in Common, then
     * restarts the timer, so the next response sees VehID differ from VehID_Cur and jumps the
     * marker.
     */
    public void TrackingVehicle(int _VehID, int _Delay, String _TrackerID, String _Cph, int _IconIdx) {
        try {
            this.VehID = _VehID;
            this.Delay = _Delay;
            this.TrackerID = _TrackerID;
            this.Cph = _Cph;
            this.IconIdx = _IconIdx;
            // the new vehicle's lock state is read again from its first OK poll
            this.vehiclelock = -1;
            Common.SetParameterVehicle(_VehID, _Delay, _TrackerID, _Cph, _IconIdx);
            TrackingTimer();
        } catch (Exception ex) {
        }
    }

    private void SetMyLocation() {
        try {
            // Reset first, so the next location fix recentres the camera whether permission is
            // already granted or only granted later.
            myLocationEnable = false;
            if (checkPermission() == true) {
                mMap.setMyLocationEnabled(false);
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            } else {
                askPermission();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restarts only polling that ran before and was stopped, for example by onStop. Before
            // onMapReady, loader is false, which keeps the timer from starting without a map.
            if (loader == true && myTimer == null) {
                TrackingTimer();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Stops the timer and in-flight work while the screen is hidden; isRunning false makes
            // any pending callback return early.
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            isRunning = false;
            if (Task != null)
                Task.cancel(true);
            Common.RemoveRelayTimer();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears and drops the map, removes the map fragment if the activity's manager holds it,
        // and stops polling and Common's relay timer. A failure at any step skips the rest because
        // of the shared catch.
        try {
            // remove all data in mMap
            mMap.clear();
            mMap = null;
            SupportMapFragment fragment = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
            if (fragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }

            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            isRunning = false;
            Common.RemoveRelayTimer();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Performs the same teardown as onDestroy. Whichever of the two runs second finds mMap
        // null, throws at clear, and the catch ends it there.
        try {
            // remove all data in mMap
            mMap.clear();
            mMap = null;
            // The car marker went with the map; the next map (onMapReady) draws it again from the
            // first fix and starts polling.
            currentMarker = null;
            latitude_cur = 0;
            longitude_cur = 0;
            loader = false;
            Fragment mapfragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapfragment != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(mapfragment);
                ft.commit();
            }

            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            isRunning = false;
            Common.RemoveRelayTimer();
        } catch (Exception ex) {
        }
    }
}
