/*
 * Fragment that lists the user's past notifications for a date range. When its view is created, it
 * wires the two date fields and the search button, runs a first search, and cancels every
 * notification the app is currently showing. SearchData turns the shown dates into range strings,
 * refuses ranges longer than 7 days, and otherwise starts LoadNotification. That task fetches JSON
 * off the UI thread. On the UI thread it checks the first element with CheckValid, maps every
 * element into an Entity.NotificationCenter row, and gives the list to the adapter. A
 * ProgressDialog opens at the start of each search and is closed on every outcome of the load.
 */
package gps.toanthangtracking;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gps.toanthangtracking.Adapter.NotificationCenter_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenter extends Fragment {

    /**
     * Replaced by a new list on each response that parses, and null until the first one.
     */
    private ArrayList<gps.toanthangtracking.Entity.NotificationCenter> lsNotification = null;
    /**
     * Stays false until the first parsed response is bound; it decides between creating the
     * adapter and handing new data to the existing one.
     */
    private boolean loader = false;
    /**
     * ShowLoading makes a new dialog each time; HideLoading dismisses whichever one this field
     * points to at that moment.
     */
    ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Common.thisContext is a shared static that this fragment later uses for toasts, the
        // adapter and the date pickers. Whichever screen made its view most recently owns it.
        Common.thisContext = container.getContext();

        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvfromdate_notification = (TextView) view.findViewById(R.id.tvfromdate_notification);
        tvfromdate_notification.setOnClickListener(fromdate_click);

        TextView tvtodate_notification = (TextView) view.findViewById(R.id.tvtodate_notification);
        tvtodate_notification.setOnClickListener(todate_click);

        Button btnfind_notification = (Button) view.findViewById(R.id.btnfind_notification);
        btnfind_notification.setOnClickListener(search_click);

        // The first search uses whatever the date fields show. If both are empty, the range
        // strings stay empty and the request is sent with no dates.
        SearchData();

        hideNotification();
    }

    //hide all push notification when view
    private void hideNotification(){
        try
        {
            NotificationManager nMgr = (NotificationManager)  getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, including those from
            // MyFirebaseService, since they are now being viewed in the list.
            nMgr.cancelAll();
        }catch (Exception ex){}
    }

    private void SearchData(){
        try
        {
            ShowLoading();

            // getView() is non-null here because SearchData is called only from onViewCreated and
            // from the search button.
            TextView tvfromdate_notification = (TextView) getView().findViewById(R.id.tvfromdate_notification);
            TextView tvtodate_notification = (TextView) getView().findViewById(R.id.tvtodate_notification);

            String FromDate = "", ToDate = "";
            FromDate = tvfromdate_notification.getText().toString();
            if(FromDate.length() > 0) {
                // Padding with the day's first second, and the to-date below with its last second,
                // makes both end days fully included in the range.
                FromDate = Common.ConvertDateBack(FromDate) + " 00:00:00";
            }
            ToDate = tvtodate_notification.getText().toString();
            if(ToDate.length() > 0){
                ToDate = Common.ConvertDateBack(ToDate) + " 23:59:59";
            }

            int Days = 0;
            // Days is computed only when both dates are set. With one or both empty, Days stays 0
            // and the 7-day limit never blocks the request.
            if(FromDate.length() > 0 && ToDate.length() > 0) {
                Days = Common.GetDaysBetweenTwoDateStr(FromDate, ToDate);
            }

            // For example, a result of 7 still loads. A result of 8 shows the
            // notification_day_over toast and closes the dialog without sending a request.
            if(Days <= 7) {
                new LoadNotification().execute(Common.GetUrlNotificationCenter(FromDate, ToDate));
            }else{
                Toast.makeText(Common.thisContext, getString(R.string.notification_day_over), Toast.LENGTH_LONG).show();
                HideLoading();
            }

        }catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Created on the first parsed response and reused after that, so the ListView keeps a single
     * adapter.
     */
    NotificationCenter_Adapter adapter;
    private class LoadNotification extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on a background thread. The raw response string, possibly null or empty, goes
            // to onPostExecute.
            String json_result = Common.getDataFromInter(params[0]);

            return json_result;

        }

        @Override
        protected void onPostExecute(String result) {
            // The view may have been destroyed while the request ran. In that case nothing is
            // bound; only the dialog is closed.
            if (getView() == null) {
                HideLoading();
                return;
            }
            // A null or empty response counts as an error.
            if(result != null && result.length() > 0) {
                try {
                    JSONObject jsonObj = null;
                    // The response must be a JSON array. Anything else throws JSONException and
                    // ends in the error toast.
                    JSONArray dataInfor = new JSONArray(result);
                    lsNotification = new ArrayList<gps.toanthangtracking.Entity.NotificationCenter>();

                    if (dataInfor.length() > 0) {
                        jsonObj = dataInfor.getJSONObject(0);
                        // Only the first element is checked. When CheckValid returns false, the
                        // list stays empty, and that empty list is still bound below, which clears
                        // the rows shown before.
                        boolean check = CheckValid(jsonObj);
                        if (check) {
                            for (int i = 0; i < dataInfor.length(); i++) {
                                JSONObject obj = dataInfor.getJSONObject(i);
                                gps.toanthangtracking.Entity.NotificationCenter data = new gps.toanthangtracking.Entity.NotificationCenter();
                                // getInt and getString throw JSONException if a key is missing.
                                // One bad element therefore aborts the whole parse, shows the
                                // error toast, and leaves the previously bound rows on screen.
                                data.setId(obj.getInt("Id"));
                                data.setUserID(obj.getInt("UserID"));
                                data.setNotificationType(obj.getInt("NotificationType"));
                                data.setTitle(obj.getString("Title"));
                                data.setBody(obj.getString("Body"));
                                data.setContent(obj.getString("Content"));
                                data.setSend_Successfully(obj.getInt("Send_Successfully"));
                                data.setCreateDate(obj.getString("CreateDate"));
                                data.setRead(obj.getInt("Read"));
                                lsNotification.add(data);
                            }
                        }
                    }

                    ListView lvNotificationCenter = (ListView) getView().findViewById(R.id.lvNotificationCenter);

                    if (!loader) {
                        // From the first parsed response on, loader stays true, so later searches
                        // only swap the adapter's data.
                        adapter = new NotificationCenter_Adapter(lsNotification, Common.thisContext);
                        lvNotificationCenter.setAdapter(adapter);
                        loader = true;
                    } else {
                        adapter.setListData(lsNotification);
                    }

                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
                }
            }else{
                Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
            }

            // Reached after success, JSON errors and empty responses alike, so the dialog never
            // outlives the load.
            HideLoading();

        }
    }

    //click
    private View.OnClickListener fromdate_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The clicked view is the date TextView itself, and View.findViewById matches a view's
            // own id first, so this returns that same field.
            TextView tvfromdate_notification = (TextView) view.findViewById(R.id.tvfromdate_notification);

            // SearchData reads whatever text this field holds at the time of the next search.
            Common.showDatePickerDialog(Common.thisContext, tvfromdate_notification);

        }
    };

    private View.OnClickListener todate_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            TextView tvtodate_notification = (TextView) view.findViewById(R.id.tvtodate_notification);

            Common.showDatePickerDialog(Common.thisContext, tvtodate_notification);

        }
    };

    private View.OnClickListener search_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Each click starts a new load with the current field values and a new loading dialog.
            SearchData();

        }
    };

    //check xem dữ liệu trả về từ API có hợp lệ không? false: không hợp lệ, true: Hợp lệ
    private boolean CheckValid(JSONObject obj){
        // Starts true, and the catch keeps that value. If any of the four keys is missing, the
        // read throws and the response is treated as valid.
        boolean check = true;
        try
        {
            String Auth = obj.getString("Auth");
            String status = obj.getString("status");
            int ResultAccess = obj.getInt("ResultAccess");
            int NoData = obj.getInt("NoData");
            // A response is valid only when Auth is "OK", ResultAccess is 1 and NoData is not 1.
            // For example, "OK", 1, 1 toasts status and returns false, and any other Auth value
            // toasts status and returns false.
            if(Auth.equals("OK")){
                if(ResultAccess == 1){
                    if(NoData == 1){
                        Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                        check = false;
                    }
                }else{
                    Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                    check = false;
                }
            }else{
                Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                check = false;
            }
        }catch (Exception ex){}
        return check;
    }

    private void ShowLoading(){
        progressBar = new ProgressDialog(getActivity());
        // The dialog can be cancelled with Back. Cancelling only hides it; the request keeps
        // running and still binds its result.
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }

    private void HideLoading(){
        // Checking both conditions makes repeated calls and calls before any dialog exists do
        // nothing.
        if(progressBar!=null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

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
