/*
 * Shows a report of rows for the selected Cph over a date and time range the user picks, plus
 * totals for km and NLTH. onViewCreated fills the range with the whole current day and takes the
 * Cph from Common through LoadParameter. The search button first requires a non-zero Common.VehID.
 * SearchData then builds the from and to strings, rejects ranges over 31 days and runs
 * LoadDataHanhTrinh. That task downloads a JSON array and, in onPostExecute, fills the ListView
 * and totals or shows the server's message. A loading dialog is shown when the search starts and
 * dismissed when the result is handled or the range is rejected.
 */
package gps.toanthangtracking;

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

import gps.toanthangtracking.Adapter.ThongKeHanhTrinh_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThongKeHanhTrinh extends Fragment {

    ProgressDialog progressBar;
    /**
     * VehID and Cph are set only by LoadParameter, either from its arguments or from Common.
     */
    private int VehID=0;
    private String Cph="";

    ThongKeHanhTrinh_Adapter adapter;
    /**
     * Replaced with a new list on each parsed result; the adapter receives it in onPostExecute.
     */
    private ArrayList<gps.toanthangtracking.Entity.ThongKeHanhTrinh> lsTKHT = null;
    /**
     * False until the first adapter is created, after which later results reuse that adapter
     * through setListData.
     */
    private boolean loader = false;

    public ThongKeHanhTrinh() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Common.thisContext = container.getContext();
        return inflater.inflate(R.layout.fragment_thong_ke_hanh_trinh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Cph TextView acts as a button that opens the selection popup.
        TextView btnCPH = (TextView) view.findViewById(R.id.tvcph_tkht);
        btnCPH.setOnClickListener(Car_click);

        TextView btnFromDate = (TextView) view.findViewById(R.id.tvfromdate_tkht);
        btnFromDate.setOnClickListener(fromdate_click);

        TextView btnFromTime = (TextView) view.findViewById(R.id.tvfromtime_tkht);
        btnFromTime.setOnClickListener(fromtime_click);

        TextView btnToDate = (TextView) view.findViewById(R.id.tvtodate_tkht);
        btnToDate.setOnClickListener(todate_click);

        TextView btnToTime = (TextView) view.findViewById(R.id.tvtotime_tkht);
        btnToTime.setOnClickListener(totime_click);

        //Default, the whole current day
        btnFromTime.setText("00:00");
        // Both dates start as today in dd/MM/yyyy, the format the pickers also write; SearchData
        // converts them with Common.ConvertDateBack.
        btnFromDate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        btnToDate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        btnToTime.setText("23:59");

        // Add event search data
        Button btnSearch = ((Button) view.findViewById(R.id.btnsearch_tkht));
        btnSearch.setOnClickListener(search_click);

        Common.framelayout_current ="thongkehanhtrinh";
        Common.viewCurrent = getView();
        // The tag "thongkehanhtrinh" set just above is the same one Car_click passes to
        // ShowListVehiclePopup.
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
           // getActivity() is dereferenced directly, so this assumes the fragment is attached when
           // clicked.
           Common.ShowListVehiclePopup(getActivity(),getView(), getActivity().getSupportFragmentManager(),"thongkehanhtrinh");
        }
    };
    private View.OnClickListener fromdate_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The clicked view has this id itself, and View.findViewById checks the view's own id
            // first, so tv is the clicked TextView. The picker then writes its choice into it.
            TextView tv = (TextView) view.findViewById(R.id.tvfromdate_tkht);
            Common.showDatePickerDialog(Common.thisContext, tv);
        }
    };

    private View.OnClickListener fromtime_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TextView tv = (TextView) view.findViewById(R.id.tvfromtime_tkht);
            Common.showTimePickerDialog(Common.thisContext, tv);
        }
    };

    private View.OnClickListener todate_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TextView tv = (TextView) view.findViewById(R.id.tvtodate_tkht);
            Common.showDatePickerDialog(Common.thisContext, tv);
        }
    };

    private View.OnClickListener totime_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TextView tv = (TextView) view.findViewById(R.id.tvtotime_tkht);
            Common.showTimePickerDialog(Common.thisContext, tv);
        }
    };

    private View.OnClickListener search_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The check reads Common.VehID, not the fragment's own VehID, so a selection counts
            // once Common holds a non-zero id.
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
        // A positive id takes the given pair, and 0 or less falls back to Common. For example,
        // LoadParameter(0, "") with Common.VehID = 5 uses 5 and Common.Cph.
        if(_VehID > 0){
            VehID = _VehID;
            Cph = _Cph;
        }
        else{
            VehID = Common.VehID;
            Cph = Common.Cph;
        }

        // When both sources give 0, the Cph label keeps its current text. getView() must be
        // non-null here, so this runs only after the view exists.
        if(VehID > 0) {
            TextView tvCph = (TextView) getView().findViewById(R.id.tvcph_tkht);
            tvCph.setText(Cph);
        }
    }
    //endregion


    //region SearchData
    private void SearchData(){
        try{
            // The dialog opens before the range check, so both outcomes must close it:
            // onPostExecute does so, and the over-31-days path does so directly.
            ShowLoading();
            TextView FromDate = (TextView) getView().findViewById(R.id.tvfromdate_tkht);
            TextView FromTime = (TextView) getView().findViewById(R.id.tvfromtime_tkht);
            TextView ToDate = (TextView) getView().findViewById(R.id.tvtodate_tkht);
            TextView ToTime = (TextView) getView().findViewById(R.id.tvtotime_tkht);

            // Each string is the converted date, a single space, then the time text, such as
            // "00:00" or "23:59".
            String FromDateTime =Common.ConvertDateBack(FromDate.getText().toString()) +" "+ FromTime.getText().toString();
            String ToDateTime =Common.ConvertDateBack(ToDate.getText().toString()) +" "+ ToTime.getText().toString();

            //check limited 31 days to search
            if(Common.GetDaysBetweenTwoDateStr(FromDateTime, ToDateTime) <= 31){

               // An AsyncTask instance can run only once, so each search creates a new
               // LoadDataHanhTrinh. Ranges of up to 31 days inclusive reach this point; a 32-day
               // range shows the over-limit toast instead.
               new LoadDataHanhTrinh().execute(Common.GetUrlThongKeHanhTrinh(FromDateTime, ToDateTime));
            }
            else{
                Toast.makeText(Common.thisContext, getString(R.string.thongkehanhtrinh_search_over), Toast.LENGTH_LONG).show();
                HideLoading();
            }
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }
    //endregion

    //region API
    private class LoadDataHanhTrinh extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() { }

        @Override
        protected String doInBackground(String... urls) {

            // Runs on the AsyncTask background thread; a null result is passed on and handled in
            // onPostExecute.
            String data = Common.getDataFromInter(urls[0]);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the view was destroyed during the request, the result is dropped, but the dialog
            // is still closed.
            if (getView() == null) {
                HideLoading();
                return;
            }
            // A null or empty result is treated as a request failure and shows the error toast.
            if(result != null && result.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(result);

                    TextView tvTotalKm = (TextView) getView().findViewById(R.id.tvtotalkm_tkht);
                    TextView tvTotalNLTH = (TextView) getView().findViewById(R.id.tvtotal_nlth);

                    // A result holds n-1 data rows followed by one totals object. For example, a
                    // 3-element array gives rows from indices 0 and 1 and totals from index 2; a
                    // 1-element array is a status message instead.
                    if(jsonArray.length() >= 2) {

                        lsTKHT = new ArrayList<gps.toanthangtracking.Entity.ThongKeHanhTrinh>();

                        // The loop stops before the last index so the totals object is not turned
                        // into a row.
                        for (int i = 0; i < jsonArray.length() - 1; i++) {

                            JSONObject jsonobject = jsonArray.getJSONObject(i);

                            gps.toanthangtracking.Entity.ThongKeHanhTrinh obj = new gps.toanthangtracking.Entity.ThongKeHanhTrinh();

                            obj.setDate(jsonobject.getString("date"));
                            obj.setFromdatetime(jsonobject.getString("fromdatetime"));
                            obj.setTodatetime(jsonobject.getString("todatetime"));
                            obj.setQuangduong(jsonobject.getString("quangduong"));
                            obj.setNhienlieutieuhao(jsonobject.getString("NLTH"));


                            lsTKHT.add(obj);
                        }

                        // Set tong Km
                        JSONObject jsKm = jsonArray.getJSONObject(jsonArray.length() -1 );
                        // The totals are shown exactly as the server sends them, with any unit
                        // included in the string.
                        tvTotalKm.setText(jsKm.getString("Tongkm"));
                        tvTotalNLTH.setText(jsKm.getString("TongNLTH"));
                    }
                    else{
                        // The rows and totals are cleared before the status is read, so an earlier
                        // search's rows do not stay on screen beside the new message.
                        lsTKHT = new ArrayList<gps.toanthangtracking.Entity.ThongKeHanhTrinh>();
                        tvTotalKm.setText("0 km");
                        tvTotalNLTH.setText("0 lít");

                        // An empty array throws here. The JSONException skips the list update and
                        // shows the error toast.
                        JSONObject jsonResult = jsonArray.getJSONObject(0);
                        String auth = jsonResult.getString("Auth");
                        String status = jsonResult.getString("status");
                        int ResultAccess = jsonResult.getInt("ResultAccess");
                        int NoData = jsonResult.getInt("NoData");

                        // Show the result message
                        if (auth.equals("OK")) {
                            // Only Auth "OK" together with ResultAccess 1 and NoData 1 shows the
                            // empty-result resource; every other combination shows the server's
                            // status text.
                            if (ResultAccess == 1) {
                                if (NoData == 1) {
                                    Toast.makeText(Common.thisContext, getString(R.string.thongkehanhtrinh_empty), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                        }
                    }

                    ListView lvReport = (ListView) getView().findViewById(R.id.lvReportTkht);

                    // The first successful result creates the adapter and attaches it to the
                    // ListView; each later result swaps the list into the same adapter.
                    if(!loader){
                        adapter = new ThongKeHanhTrinh_Adapter(lsTKHT, Common.thisContext);
                        lvReport.setAdapter(adapter);
                        loader = true;
                    }
                    else{
                        adapter.setListData(lsTKHT);
                    }

                    // Runs for both the rows branch and the status branch, so clearing the list is
                    // also redrawn.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Any missing key or malformed JSON ends up here with the generic error toast,
                    // and the ListView keeps its earlier data.
                    Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
                }
            }
            else{
                Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
            }
            // Reached on every path through onPostExecute after the null-view check, including the
            // error toasts, so the dialog never stays open after a reply.
            HideLoading();
        }
    }
    //endregion

    //region ShowLoading
    private void ShowLoading()
    {
        progressBar = new ProgressDialog(getActivity());
        // Because the dialog is cancelable, the user can close it with back while the task keeps
        // running; HideLoading then finds it not showing.
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }
    //endregion

    //region HideLoading
    private void HideLoading()
    {
        // The guard makes it harmless to call HideLoading when the dialog was never created or was
        // already cancelled.
        if(progressBar != null && progressBar.isShowing()){
            progressBar.dismiss();
        }
    }
    //endregion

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
