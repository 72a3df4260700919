/*
 * Shows a driving route on a Google map from the phone's current location to the last reported
 * position of the selected vehicle. The map is created as a child fragment and delivered to
 * onMapReady. onMapReady sets the map type, loads the selected vehicle and starts listening for
 * location changes. Pressing search checks permission and the vehicle, then GetLastPosition
 * fetches the vehicle position on a background thread and passes origin and destination to
 * GetDirection. GetDirection parses the directions JSON and draws routes on the UI thread. The
 * fields lat_cur/lng_cur, lat_last/lng_last and Ok carry state between these steps, and while
 * isDirection is set, enough user movement repeats the fetch.
 */
package gps.toanthangtracking;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindVehicle extends Fragment implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs; onDestroyView and onDestroy clear it and set it back to null.
     */
    protected GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private Marker currentMarker = null;
    /**
     * VehID and Cph are set by LoadParameter and only drive the vehicle label; the search button
     * checks Common.VehID instead.
     */
    private int VehID = 0, VehID_Cur = 0;
    /**
     * Ok holds the "ok" status from the last-position response ("FAIL", "NODATA" or another
     * value). It is set to "FAIL" before each search, so a request that yields no data is reported
     * as a failure.
     */
    private String TrackerID = "", Cph = "", Ok = "OK";
    /**
     * lat_last/lng_last are the vehicle position from the server, where zero means no usable
     * position. lat_cur/lng_cur are the latest device fix and serve as the route origin.
     */
    private double lat_last = 0, lng_last = 0, lat_cur = 0, lng_cur = 0;
    /**
     * myLocationEnable false means the next location fix should recentre the camera. isDirection
     * becomes true on the first search and turns on the movement-based route refresh.
     */
    private boolean myLocationEnable = false, isDirection = false;
    private DirectionsResult directionsResult;
    /**
     * Written on a background thread in GetDirection and read by the UI-thread runnable posted
     * right after.
     */
    private JSONObject jsonObj = null;
    /**
     * Distance accumulated across location fixes since the last route refresh; reset to 0 after
     * each refresh.
     */
    private double totalDistance = 0;
    /**
     * Created anew by each ShowLoading call and dismissed by HideLoading.
     */
    ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Common.thisContext = container.getContext();
        final View view = inflater.inflate(R.layout.fragment_find_vehicle, container, false);

        //Map
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_findvehicle);
        // A new map fragment is created only when none is already attached under the container.
        // getMapAsync registers this fragment either way, also with a restored map fragment, so
        // that onMapReady receives the map.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map_findvehicle, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btnMapType = view.findViewById(R.id.btnMapType_findvehicle);
        btnMapType.setOnClickListener(maptype_click);
        Button btnMyLocation = view.findViewById(R.id.btnMyLocation_findvehicle);
        btnMyLocation.setOnClickListener(myLocation_click);
        TextView tv_Car = view.findViewById(R.id.tvcph_findvehicle);
        tv_Car.setOnClickListener(Car_click);
        Button btnsearch = view.findViewById(R.id.btnsearch_findvehicle);
        btnsearch.setOnClickListener(findvehicle_click);
        // Records which screen is active; the same "findvehicle" tag is passed to the vehicle
        // popup.
        Common.framelayout_current = "findvehicle";
        Common.viewCurrent = getView();
        Common.DismissPopupWindow();
        // Puts the 60 by 60 dropdown drawable beside the vehicle label, hinting that tapping it
        // opens a list.
        Common.setDrawableLeftForPreLollipop(tv_Car,R.drawable.dropdown,60,60,Common.thisContext,"DRAWABLE_RIGHT");
    }

    private View.OnClickListener maptype_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button is looked up again from the fragment root; onMapReady calls SetMapType
            // with false, this handler with true.
            Button btnMapType = getView().findViewById(R.id.btnMapType_findvehicle);
            Common.SetMapType(btnMapType, mMap, true);
        }
    };

    private View.OnClickListener myLocation_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SetMyLocation();
        }
    };

    private View.OnClickListener Car_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the vehicle list popup anchored to this fragment's view, tagged "findvehicle".
            Common.ShowListVehiclePopup(getActivity(), getView(), getActivity().getSupportFragmentManager(), "findvehicle");
        }
    };

    private View.OnClickListener findvehicle_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing the previous position and marking Ok as failed keeps a stale result from
            // being routed if the new request produces no data.
            lat_last = 0;
            lng_last = 0;
            Ok = "FAIL";
            // Without permission there is no device location to use as origin, so only a toast is
            // shown and no request is made here.
            if(!checkPermission())
                Toast.makeText(Common.thisContext, R.string.findvehicle_not_right_mylocation, Toast.LENGTH_LONG).show();
            else {
                if (Common.VehID == 0)
                    Common.ShowToast(Common.thisContext, getString(R.string.findvehicle_not_found_vehicle));
                // No device fix yet, so there is no route origin; the user can try again later.
                else if (lat_cur == 0 && lng_cur == 0)
                    Toast.makeText(Common.thisContext, R.string.findvehicle_fail, Toast.LENGTH_LONG).show();
                else {
                    try {
                        // The spinner is shown before the map is cleared and isDirection is set;
                        // GetLastPosition and GetDirection hide it.
                        ShowLoading();
                        mMap.clear();
                        isDirection = true;
                        GetLastPosition();
                    } catch (Exception e) {
                        String s = e.getMessage();
                        HideLoading();
                    }
                }
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Button btnMapType = getView().findViewById(R.id.btnMapType_findvehicle);
        Common.SetMapType(btnMapType, mMap, false);
        // Fixed starting camera target at zoom 18, used until the first location fix moves the
        // camera.
        LatLng latLng = new LatLng(21.0277970, 105.8523050);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        // Passing 0 makes LoadParameter take the vehicle from Common.
        LoadParameter(0, "");
        LinearLayout layout = getView().findViewById(R.id.ll_f_findvehicle);
        // Keeps the control bar drawn above the map view.
        layout.bringToFront();

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location loc) {
                LatLng latLngTmp = new LatLng(loc.getLatitude(), loc.getLongitude());
                // Only the first fix after SetMyLocation animates the camera (over 1000 ms); later
                // fixes leave the camera where the user put it.
                if (!myLocationEnable) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(latLngTmp), 1000, null);
                    myLocationEnable = true;
                }
                if (latLngTmp.latitude != lat_cur || latLngTmp.longitude != lng_cur) {
                    // Refresh the route once the user has moved 100 metres in total
                    if (isDirection) {
                        // Each new fix adds its distance from the previous one. For example, steps
                        // of 40, 35 and 30 give totals of 40, 75 and 105, so the third step
                        // refetches the vehicle position and resets the total to 0.
                        double distance = Common.Distance(lat_cur, lng_cur, latLngTmp.latitude, latLngTmp.longitude);
                        totalDistance += distance;
                        if (totalDistance >= 100) {
                            GetLastPosition();
                            totalDistance = 0;
                        }
                    }

                }
                // Stored after the comparison so the next callback measures from this fix;
                // GetLastPosition also reads these as the route origin.
                lat_cur = latLngTmp.latitude;
                lng_cur = latLngTmp.longitude;
            }
        });
        // Turns on the location layer, or asks for permission when it is missing.
        SetMyLocation();
    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void askPermission() {
        // Request code 123 must match the case handled in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                // Once fine location is granted, the location layer is switched off and on as in
                // SetMyLocation. The built-in button stays hidden because btnMyLocation takes its
                // place.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermission()) {
                        mMap.setMyLocationEnabled(false);
                        mMap.setMyLocationEnabled(true);
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    }
                }
                break;
        }
    }

    private void SetMyLocation() {
        try {
            // Resetting the flag makes the next fix recentre the camera, which is what the
            // my-location button relies on.
            myLocationEnable = false;
            if (checkPermission()) {
                mMap.setMyLocationEnabled(false);
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            } else askPermission();
        } catch (Exception e) {
        }
    }

    /**
     * A positive _VehID wins; otherwise the vehicle comes from Common. For example,
     * LoadParameter(0, "") with Common.VehID = 5 shows Common.Cph in the label. When no vehicle is
     * set, the label is left unchanged.
     */
    public void LoadParameter(int _VehID, String _Cph) {
        if (_VehID > 0) {
            VehID = _VehID;
            Cph = _Cph;
        } else {
            VehID = Common.VehID;
            Cph = Common.Cph;
        }
        if (VehID > 0) {
            TextView tv_cph = getView().findViewById(R.id.tvcph_findvehicle);
            tv_cph.setText(Cph);
        }
    }

    /**
     * Builds a Directions API context limited to 3 queries per second, with 1-second connect, read
     * and write timeouts, using the key from string resources.
     */
    private GeoApiContext getGeoContext() {
        GeoApiContext geoApiContext = new GeoApiContext();
        return geoApiContext
                .setQueryRateLimit(3)
                .setApiKey(getString(R.string.google_maps_key_directions))
                .setConnectTimeout(1, TimeUnit.SECONDS)
                .setReadTimeout(1, TimeUnit.SECONDS)
                .setWriteTimeout(1, TimeUnit.SECONDS);
    }

    /**
     * origin and destination are "lat,lng" strings. The network call runs off the UI thread and
     * the map drawing is posted back to it.
     */
    private void GetDirection(final String origin, final String destination) {
        // A failed request must not leave the previous response to be drawn.
        jsonObj = null;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Common.GetUrlDirections(origin, destination);
                    String data = Common.getDataFromInter(url);
                    jsonObj = new JSONObject(data);

                } catch (Exception ex) {
                    String s = ex.getMessage();
                    HideLoading();
                }
                Activity activity = getActivity();
                if (activity == null) {
                    HideLoading();
                    return;
                }
                // Posted even when the request threw, so the UI step always decides between
                // drawing a route and showing a toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every outcome ends the search, so the spinner is hidden first.
                        HideLoading();
                        if (getView() == null) return;
                        try {
                            if (jsonObj != null) {
                                String statusRoute = jsonObj.getString("status");
                                // Only an "OK" status draws anything.
                                if (statusRoute.equals("OK")) {
                                    DirectionsJSONParser parser = new DirectionsJSONParser();
                                    List<List<HashMap<String, String>>> routes = parser.parse(jsonObj);
                                    JSONArray jsonArray = jsonObj.getJSONArray("routes");
                                    // The distance text shown comes from the first leg of the
                                    // first route.
                                    JSONObject jsonRoute = jsonArray.getJSONObject(0);
                                    JSONArray jsonArrayLegs = jsonRoute.getJSONArray("legs");
                                    JSONObject jsonObjLegs = jsonArrayLegs.getJSONObject(0);
                                    JSONObject distanceObj = new JSONObject(jsonObjLegs.getString("distance"));
                                    String distance = distanceObj.getString("text");
                                    TextView tv_distance = getView().findViewById(R.id.tvdistance_findvehicle);
                                    tv_distance.setText(distance);
                                    // Each route returned by DirectionsJSONParser becomes one
                                    // polyline of its "lat"/"lng" points.
                                    for (int i = 0; i < routes.size(); i++) {
                                        ArrayList<LatLng> points = new ArrayList<LatLng>();
                                        PolylineOptions lineOptions = new PolylineOptions();

                                        List<HashMap<String, String>> path = routes.get(i);

                                        for (int j = 0; j < path.size(); j++) {
                                            HashMap<String, String> point = path.get(j);

                                            double lat = Double.parseDouble(point.get("lat"));
                                            double lng = Double.parseDouble(point.get("lng"));
                                            LatLng position = new LatLng(lat, lng);
                                            // Markers go on the first and last point of each path.
                                            // Because of the else-if, a one-point path gets a
                                            // single marker.
                                            if (j == 0) {
                                                mMap.addMarker(new MarkerOptions().position(position));
                                            } else if (j == path.size() - 1) {
                                                mMap.addMarker(new MarkerOptions().position(position));
                                            }
                                            points.add(position);
                                        }
                                        lineOptions.addAll(points);
                                        // 20-pixel geodesic line in colour c00B3FD.
                                        lineOptions.width(20).color(getResources().getColor(R.color.c00B3FD)).geodesic(true);
                                        mMap.addPolyline(lineOptions);
                                    }
                                } else
                                    Toast.makeText(Common.thisContext, R.string.findvehicle_fail, Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(Common.thisContext, R.string.findvehicle_fail, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            // Any parse or view error ends in the same failure toast as a missing
                            // response.
                            Toast.makeText(Common.thisContext, R.string.findvehicle_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void GetLastPosition() {
        // The map is cleared before the request, so old routes vanish even if the fetch fails.
        mMap.clear();
        // Also for the refresh on movement, a request that yields no data is reported as failed.
        Ok = "FAIL";
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Common.GetUrlLastPosition();
                    String data = Common.getDataFromInter(url);
                    // When no data arrives, Ok stays "FAIL" and lat_last, lng_last keep their
                    // earlier values.
                    if (data != null) {
                        JSONObject jsonObj = new JSONObject(data);
                        lat_last = jsonObj.getDouble("lat");
                        lng_last = jsonObj.getDouble("lng");
                        Ok = jsonObj.getString("ok");
                    }
                } catch (Exception ex) {
                    String s = ex.getMessage();
                    HideLoading();
                }
                Activity activity = getActivity();
                if (activity == null) {
                    HideLoading();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            HideLoading();
                            return;
                        }
                        // A "FAIL" status means failure and "NODATA" means no data; a coordinate
                        // of exactly 0 is also treated as no data. Otherwise the origin is built
                        // from the device fix, e.g. lat_cur 1.5 and lng_cur 2.25 give "1.5,2.25".
                        if (Ok.equals("FAIL")) {
                            HideLoading();
                            Toast.makeText(Common.thisContext, R.string.findvehicle_fail, Toast.LENGTH_LONG).show();
                            mMap.clear();
                        } else {
                            if (Ok.equals("NODATA") || lat_last == 0 || lng_last == 0) {
                                HideLoading();
                                Toast.makeText(Common.thisContext, R.string.findvehicle_nodata, Toast.LENGTH_LONG).show();
                                mMap.clear();
                            } else {
                                String originVal = lat_cur + "," + lng_cur;
                                String destinationVal = lat_last + "," + lng_last;
                                GetDirection(originVal, destinationVal);
                            }
                        }
                    }
                });
            }
        });
    }

    private void ShowLoading() {
        progressBar = new ProgressDialog(getActivity());
        // The back button can dismiss the spinner while requests continue.
        progressBar.setCancelable(true);//you can cancel it by pressing back button
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }

    private void HideLoading() {
        // Does nothing when no dialog was created or it is already dismissed, so every outcome
        // path can call it.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView normally runs first and sets mMap to null; the catch then absorbs the
        // resulting exception and ends the block.
        try {
            mMap.clear();
            mMap = null;
            MapFragment fragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_findvehicle);
            if (fragment != null)
                getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the map and removes the map fragment through the activity's support fragment
        // manager. Any exception is ignored.
        try {
            mMap.clear();
            mMap = null;
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.map_findvehicle);
            if (fragment != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        } catch (Exception ex) {
        }
    }
}
