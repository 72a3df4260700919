/*
 * onViewCreated wires the plate, date and time fields to their pickers and fills in a default
 * range. It then takes the vehicle from Common through LoadParameter(0, ""); a caller can pass a
 * positive id to show a different plate. Search joins each date field with its time field and
 * refuses ranges over 31 days. It then runs LoadDataReportTotal, which parses the JSON array into
 * lsReport and hands it to the adapter. That adapter is created on the first answer and reused
 * after that.
 */
package gps.toanthangtracking;

import android.app.ProgressDialog;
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

import gps.toanthangtracking.Adapter.ReportTotal_Adapter;
import gps.toanthangtracking.Entity.ReportTotal_Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary report screen. For one vehicle and a date/time range, it lists one row a day with the
 * distance, fuel use, speeding, stops, engine, air-conditioner and door counts.
 */
public class ReportTotal extends Fragment {

    ProgressDialog progressBar;
    /**
     * VehID and Cph hold the vehicle shown on this screen; 0 means none has been picked.
     */
    private int VehID=0;
    private String Cph="";

    ReportTotal_Adapter adapter;
    private ArrayList<ReportTotal_Entity> lsReport = null;
    /**
     * False until the first answer is parsed. After that, answers reuse the adapter through
     * setListData instead of building a new one.
     */
    private boolean loader = false;

    public ReportTotal() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Common.thisContext = container.getContext();
        return inflater.inflate(R.layout.fragment_report_total, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The plate text works as a button that opens the vehicle list.
        TextView btnCPH = (TextView) view.findViewById(R.id.tvcph_reporttotal);
        btnCPH.setOnClickListener(Car_click);

        TextView btnFromDate = (TextView) view.findViewById(R.id.tvfromdate_reporttotal);
        btnFromDate.setOnClickListener(fromdate_click);

        TextView btnFromTime = (TextView) view.findViewById(R.id.tvfromtime_reporttotal);
        btnFromTime.setOnClickListener(fromtime_click);

        TextView btnToDate = (TextView) view.findViewById(R.id.tvtodate_reporttotal);
        btnToDate.setOnClickListener(todate_click);

        TextView btnToTime = (TextView) view.findViewById(R.id.tvtotime_reporttotal);
        btnToTime.setOnClickListener(totime_click);

        //Default, the whole current day
        btnFromTime.setText("00:00");
        btnFromDate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        btnToDate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        btnToTime.setText("23:59");

        // Add event search data
        Button btnSearch = ((Button) view.findViewById(R.id.btnsearch_reporttotal));
        btnSearch.setOnClickListener(search_click);

        Common.framelayout_current ="reporttotal";
        Common.viewCurrent = getView();
        Common.DismissPopupWindow();

        //Load vehicle default
        LoadParameter(0, "");

        // Set dropdown drawable for pre-Lollipop devices
        Common.setDrawableLeftForPreLollipop(btnCPH, R.drawable.dropdown, 60, 60,Common.thisContext,"DRAWABLE_RIGHT" );
    }

    //region Event
    private View.OnClickListener Car_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
           // Passes the same screen name that this fragment stores in Common.framelayout_current.
           Common.ShowListVehiclePopup(getActivity(),getView(), getActivity().getSupportFragmentManager(),"reporttotal");
        }
    };
    private View.OnClickListener fromdate_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // View.findViewById returns the view itself when its id matches, so tv is the clicked
            // TextView; the picker writes its value into it.
            TextView tv = (TextView) view.findViewById(R.id.tvfromdate_reporttotal);
            Common.showDatePickerDialog(Common.thisContext, tv);
        }
    };

    private View.OnClickListener fromtime_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TextView tv = (TextView) view.findViewById(R.id.tvfromtime_reporttotal);
            Common.showTimePickerDialog(Common.thisContext, tv);
        }
    };

    private View.OnClickListener todate_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TextView tv = (TextView) view.findViewById(R.id.tvtodate_reporttotal);
            Common.showDatePickerDialog(Common.thisContext, tv);
        }
    };

    private View.OnClickListener totime_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TextView tv = (TextView) view.findViewById(R.id.tvtotime_reporttotal);
            Common.showTimePickerDialog(Common.thisContext, tv);
        }
    };

    private View.OnClickListener search_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Checks Common.VehID, not this fragment's VehID field.
            if(Common.VehID == 0){
                Common.ShowToast(Common.thisContext, getString(R.string.review_cph_empty));
            }
            else{
                SearchData();
            }
        }
    };
    //endregion

    //region LoadParameter
    public void LoadParameter(int _VehID, String _Cph){
        // A positive id passed in wins; otherwise the values shared in Common are used.
        if(_VehID > 0){
            VehID = _VehID;
            Cph = _Cph;
        }
        else{
            VehID = Common.VehID;
            Cph = Common.Cph;
        }

        // The plate is written only when a vehicle is known; otherwise the field keeps its layout
        // text.
        if(VehID > 0) {
            TextView tvCph = (TextView) getView().findViewById(R.id.tvcph_reporttotal);
            tvCph.setText(Cph);
        }
    }
    //endregion

    //region SearchData
    private void SearchData(){
        try{
            ShowLoading();
            TextView FromDate = (TextView) getView().findViewById(R.id.tvfromdate_reporttotal);
            TextView FromTime = (TextView) getView().findViewById(R.id.tvfromtime_reporttotal);
            TextView ToDate = (TextView) getView().findViewById(R.id.tvtodate_reporttotal);
            TextView ToTime = (TextView) getView().findViewById(R.id.tvtotime_reporttotal);

            // The date text goes through Common.ConvertDateBack and is joined to the time with one
            // space, e.g. the converted date of today followed by " 00:00".
            String FromDateTime =Common.ConvertDateBack(FromDate.getText().toString()) +" "+ FromTime.getText().toString();
            String ToDateTime =Common.ConvertDateBack(ToDate.getText().toString()) +" "+ ToTime.getText().toString();

            //check limited 31 days to search
            if(Common.GetDaysBetweenTwoDateStr(FromDateTime, ToDateTime) <= 31){
                new LoadDataReportTotal().execute(Common.GetUrlReportTotal(FromDateTime, ToDateTime));
            }
            else{
                Toast.makeText(Common.thisContext, getString(R.string.thongkehanhtrinh_search_over), Toast.LENGTH_LONG).show();
                // Closed here because no task will run to close it.
                HideLoading();
            }
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }
    //endregion

    //region API
    private class LoadDataReportTotal extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() { }

        @Override
        protected String doInBackground(String... urls) {

            String data = Common.getDataFromInter(urls[0]);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // The user left the screen before the answer came, so only the dialog is closed;
            // getView() would be null below.
            if (getView() == null) {
                HideLoading();
                return;
            }
            if(result != null && result.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(result);

                    // One element a day, its keys named as the fields of ReportTotal_Entity.
                    lsReport = new ArrayList<ReportTotal_Entity>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonobject = jsonArray.getJSONObject(i);

                        ReportTotal_Entity obj = new ReportTotal_Entity();

                        obj.setDate(jsonobject.getString("date"));
                        obj.setFromdatetime(jsonobject.getString("fromdatetime"));
                        obj.setTodatetime(jsonobject.getString("todatetime"));
                        obj.setQuangduong(jsonobject.getString("quangduong"));
                        obj.setNhienlieutieuhao(jsonobject.getString("nhienlieutieuhao"));
                        obj.setQuatocdo(jsonobject.getString("quatocdo"));
                        obj.setDungdo(jsonobject.getString("dungdo"));
                        obj.setDongmocua(jsonobject.getString("dongmocua"));
                        obj.setBattatmay(jsonobject.getString("battatmay"));
                        obj.setBattatdieuhoa(jsonobject.getString("battatdieuhoa"));

                        lsReport.add(obj);
                    }

                    if(lsReport.size() == 0){
                        Toast.makeText(Common.thisContext, getString(R.string.reporttotal_empty), Toast.LENGTH_LONG).show();
                    }

                    ListView lvReport = (ListView) getView().findViewById(R.id.lvReportTotal);

                    // The first answer builds the adapter and attaches it to the ListView. Later
                    // answers only swap its data.
                    if(!loader){
                        adapter = new ReportTotal_Adapter(lsReport, Common.thisContext);
                        lvReport.setAdapter(adapter);
                        loader = true;
                    }
                    else{
                        adapter.setListData(lsReport);
                    }

                    // Called on both paths so the ListView redraws with the new rows.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // On a parse error, the adapter keeps the rows from the previous search.
                    Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
                }
            }
            else{
                Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
            }
            // Reached on every path once the view exists, so each search closes its dialog.
            HideLoading();
        }
    }
    //endregion

    //region ShowLoading
    private void ShowLoading()
    {
        // Each search makes a new dialog and replaces the reference, so HideLoading closes the
        // newest one.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }
    //endregion

    //region HideLoading
    private void HideLoading()
    {
        if(progressBar != null && progressBar.isShowing()){
            progressBar.dismiss();
        }
    }
    //endregion
}
