/*
 * Shows camera images recorded between a chosen start and end date and time, and lets the user
 * open or download each image. The Find button checks that a vehicle is chosen (Common.VehID is
 * not 0), then calls SearchData, which builds the range strings and starts LoadDataImage.
 * LoadDataImage fetches JSON in the background and fills the ListView on the UI thread. A row's
 * download button stores the image URL and goes through the storage permission check before
 * DownloadImage runs. The fragment shares state with other screens through Common's static fields
 * thisContext, VehID and viewCurrent.
 */
package gps.toanthangtracking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gps.toanthangtracking.Adapter.Image_Adapter;
import gps.toanthangtracking.Entity.Image_Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraND10_Image extends Fragment {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * that carry this value.
     */
    private static final int REQUEST_ID_WRITE_PERMISSION = 1;
    ViewPager viewPager;
    TabLayout tabLayout;
    Image_Adapter adapter;
    ProgressDialog progressBar;
    private int VehID = 0;
    private String Cph = "";
    private ArrayList<Image_Entity> lsImage = null;
    /**
     * False until the first successful load creates the adapter and the row click listener; later
     * loads only swap the adapter's data.
     */
    private boolean loader = false;
    /**
     * Holds the URL from the last tapped download button, because the permission request is
     * asynchronous and DownloadImage must read the URL later from onRequestPermissionsResult.
     */
    private String imageUrl_For_Download = "";
    public CameraND10_Image() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Common.thisContext is set here because the toasts and pickers in this fragment use it
        // rather than getContext().
        Common.thisContext = container.getContext();
        return inflater.inflate(R.layout.fragment_camera_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //add event datetime touch
        TextView tvfromdate = (TextView) view.findViewById(R.id.tvfromdate_camera_image);
        tvfromdate.setOnClickListener(fromdate_click);

        TextView tvfromtime = (TextView) view.findViewById(R.id.tvfromtime_camera_image);
        tvfromtime.setOnClickListener(fromtime_click);

        TextView tvtodate = (TextView) view.findViewById(R.id.tvtodate_camera_image);
        tvtodate.setOnClickListener(todate_click);

        TextView tvtotime = (TextView) view.findViewById(R.id.tvtotime_camera_image);
        tvtotime.setOnClickListener(totime_click);

        // The default range covers the whole current day, from 00:00 to 23:59, so a search works
        // without any picker being touched.
        tvfromtime.setText("00:00");
        tvfromdate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        tvtodate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        tvtotime.setText("23:59");
        Button btnfind = (Button) view.findViewById(R.id.btn_image_find);
        btnfind.setOnClickListener(find_click);
        //dismiss any open popup
        Common.DismissPopupWindow();
    }

    private void SearchData() {
        try {
            // The dialog is shown before the range check, so every branch after this must call
            // HideLoading: the else branch below does it directly, and the fetch path does it in
            // onPostExecute.
            ShowLoading();
            //dates
            TextView tvfromdate = (TextView) getView().findViewById(R.id.tvfromdate_camera_image);
            TextView tvfromtime = (TextView) getView().findViewById(R.id.tvfromtime_camera_image);
            TextView tvtodate = (TextView) getView().findViewById(R.id.tvtodate_camera_image);
            TextView tvtotime = (TextView) getView().findViewById(R.id.tvtotime_camera_image);

            // Each bound is the converted date, a space, then the time text, e.g. the date result
            // followed by " 00:00"; the same strings go to both the day check and the request URL.
            String fromdate = Common.ConvertDateBack(tvfromdate.getText().toString()) + " " + tvfromtime.getText().toString();
            String todate = Common.ConvertDateBack(tvtodate.getText().toString()) + " " + tvtotime.getText().toString();

            int total = Common.GetDaysBetweenTwoDateStr(fromdate, todate);
            // Only ranges where GetDaysBetweenTwoDateStr returns 1 or less are fetched; wider
            // ranges get a message instead of a request.
            if (total <= 1) {
                //call download
                new LoadDataImage().execute(Common.GetUrl_GetImage(fromdate, todate));
            } else {
                //show message .
                Toast.makeText(Common.thisContext, getString(R.string.FindData_Than1day), Toast.LENGTH_LONG).show();
                HideLoading();
            }

        } catch (Exception ex) {
            String str = ex.getMessage();
        }
    }

    //Event

    private View.OnClickListener fromdate_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view is the TextView itself, and View.findViewById returns the view it
            // is called on when the id matches, so this lookup yields the same view.
            TextView tvfromdate = (TextView) view.findViewById(R.id.tvfromdate_camera_image);
            Common.showDatePickerDialog(Common.thisContext, tvfromdate);
        }
    };
    private View.OnClickListener fromtime_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView tvfromtime = (TextView) view.findViewById(R.id.tvfromtime_camera_image);
            Common.showTimePickerDialog(Common.thisContext, tvfromtime);
        }
    };
    private View.OnClickListener todate_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView tvtodate = (TextView) view.findViewById(R.id.tvtodate_camera_image);
            Common.showDatePickerDialog(Common.thisContext, tvtodate);
        }
    };
    private View.OnClickListener totime_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView tvtotime = (TextView) view.findViewById(R.id.tvtotime_camera_image);
            Common.showTimePickerDialog(Common.thisContext, tvtotime);
        }
    };
    private View.OnClickListener find_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Uses the shared Common.VehID set elsewhere, not this fragment's own VehID field.
            if (Common.VehID == 0) {
                Common.ShowToast(Common.thisContext, getString(R.string.review_cph_empty));
            } else {
                SearchData();
            }
        }
    };

    private View.OnClickListener download_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The image adapter is expected to put the image URL in the button's tag; the cast
            // fails if the tag holds anything other than a String.
            imageUrl_For_Download = (String) view.getTag();
            //check permission to do start
            askPermissionWriteFile();
        }
    };

    private void DownloadImage() {
        try {
            new DownloadImageFromInternet(getActivity(), null, true)
                    .execute(imageUrl_For_Download);

        } catch (Exception ex) {
        }

    }

    /**
     * Runs the HTTP request off the main thread; onPostExecute then runs on the UI thread, where
     * it may touch views.
     */
    private class LoadDataImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return Common.getDataFromInter(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment's view is gone by the time the response arrives, nothing is parsed
            // or shown.
            if (getView() == null) return;
            // A null (failed request) or empty response shows the error message instead of
            // parsing.
            if (result != null && result.length() > 0) {
                try {
                    JSONArray arr = new JSONArray(result);
                    lsImage = new ArrayList<>();
                    // Each element must have msg, time, url, camid, lat and lng; a missing key
                    // throws JSONException and the whole result is rejected.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        String msg = obj.getString("msg");
                        // A non-empty msg is a server message: it is shown and parsing stops,
                        // keeping only the items read before it. For an array of three where the
                        // second has a msg, the list gets one item.
                        if (msg.length() > 0) {
                            Toast.makeText(Common.thisContext, msg, Toast.LENGTH_LONG).show();
                            break;
                        }
                        Image_Entity image = new Image_Entity();
                        image.setTime(obj.getString("time"));
                        image.setUrl(obj.getString("url"));
                        image.setCamid(obj.getInt("camid"));
                        image.setLat(obj.getDouble("lat"));
                        image.setLng(obj.getDouble("lng"));
                        lsImage.add(image);
                    }
                    //lv
                    ListView lv = (ListView) getView().findViewById(R.id.lvImage);

                    // The adapter and item listener are created once; re-creating them on every
                    // search would reset the list's listener and adapter needlessly.
                    if (loader == false) {
                        adapter = new Image_Adapter(lsImage, Common.thisContext, download_click);
                        lv.setAdapter(adapter);

                        //add event click for item on list view
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The item is read from the adapter at click time, so it reflects
                                // the latest data passed by setListData.
                                Image_Entity item = adapter.getItem(position);
                                double lat = item.getLat();
                                double lng = item.getLng();
                                String url = item.getUrl();
                                String time = item.getTime();
                                int camId = item.getCamid();
                                new Common().ShowImagePopup(getActivity(), Common.viewCurrent, time, camId, lat, lng, url);
                            }
                        });
                        loader = true;
                    } else {
                        // lsImage is a new list on every load, so the adapter is pointed at it
                        // rather than keeping the old one.
                        adapter.setListData(lsImage);
                    }
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    String str = e.getMessage();
                    Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
                }
            } else {
                Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));

            }
            //nhớ kill cái loading
            HideLoading();
        }
    }

    //====================================== Permission ========================================
    private void askPermissionWriteFile() {
        // Runtime permission checks exist from Android 6.0 (API 23) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionWriteFile = ActivityCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionWriteFile != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions is used so the result comes back to this
                // fragment's onRequestPermissionsResult, which then calls DownloadImage if
                // granted.
                requestPermissions(
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_ID_WRITE_PERMISSION
                );
                return;
            } else {
                DownloadImage();
            }
        } else {
            // permission is granted at install time on older versions
            DownloadImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_WRITE_PERMISSION: {
                // grantResults can be empty when the permission prompt is cancelled, so its length
                // is checked before index 0 is read.
                if (grantResults.length >= 1 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // permission granted: download the image
                    DownloadImage();
                } else {
                    // permission denied: tell the user the file can't be written
                    Toast.makeText(getContext(), "Ba\u0323n kh\u00f4ng co\u0301 quy\u00ea\u0300n truy c\u00e2\u0323p b\u00f4\u0323 nh\u01a1\u0301 n\u00ean kh\u00f4ng th\u00ea\u0309 ghi file!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
    //====================================== End Permission ====================================

    //============================ other ===========================================
    private void ShowLoading() {
        // A new dialog is created on each call and replaces the field, so HideLoading only
        // dismisses the most recent one.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setCancelable(true);//you can cancel it by pressing back button
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);//show a spinner
        progressBar.show();//display progressdialog
    }

    private void HideLoading() {
        // progressBar stays null until ShowLoading runs once, hence the null check.
        if (progressBar != null) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }

    /**
     * These lifecycle overrides only call the base Fragment methods; they save or restore nothing
     * of the fragment's state.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
