/*
 * Lets the user read and change ten on/off settings, each shown as a Switch and sent to the server
 * as 0 or 1. Once the view exists, onViewCreated wires the save button and starts
 * LoadSettingInfor. That method fetches the settings JSON on a background thread, copies it into
 * the int fields, then applies them to the switches on the UI thread. UpdateSetting goes the other
 * way: it reads the switches into the same fields, builds a save URL from them and reports the
 * server's reply as a toast. The load and a save can both write the int fields from different
 * threads.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class Setting extends Fragment {
    ProgressDialog progressBar;
    /**
     * Each flag is 0 until a load or save sets it; a save stores exactly 0 or 1, while a load
     * stores whatever integer the server sent.
     */
    private int hetcuoc=0,matnguon=0,vuottocdo=0,mokhoatraiphep=0,rakhoivunggiamsat=0,mattinhieu=0,laixelientucqua4h=0,laixetrongngayqua10h=0,nguonyeu=0,momay=0;
    /**
     * Holds the Auth value of the most recent load; until a load sets it, the default "FAIL" keeps
     * the switches from being changed.
     */
    private String status = "FAIL";
    /**
     * The save's own result, kept apart from status, which a load still in flight may set later.
     */
    private String saveStatus = "FAIL";

    public Setting() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Common.thisContext is what the toasts in UpdateSetting use, so it has to be set before
        // any save can run.
        Common.thisContext = container.getContext();
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Other code can read these shared Common fields to find out which screen and view are
        // current.
        Common.framelayout_current ="setting";
        Common.viewCurrent = getView();
        Button btnSave = (Button) view.findViewById(R.id.btnsave_setting);
        btnSave.setOnClickListener(save_click);
        // The load runs once per view creation, so each time the screen is rebuilt the switches
        // are refreshed from the server.
        LoadSettingInfor();
    }

    //region Event
    private View.OnClickListener save_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            UpdateSetting();
        }
    };
    //endregion

    //region Load setting infor
    private void LoadSettingInfor(){
        try{
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The network call runs inside AsyncTask.execute, which keeps it off the
                        // UI thread; a null reply leaves every field and status as they were.
                        String data = Common.getDataFromInter(Common.GetUrlSettingInfor());

                        if(data != null){
                            JSONObject jsonresult = new JSONObject(data);
                            // Any exception while parsing is swallowed by the empty catch below,
                            // and the UI step still runs with whatever the fields hold by then.
                            status = jsonresult.getString("Auth");
                            hetcuoc = jsonresult.getInt("TB_hetcuoc");
                            matnguon= jsonresult.getInt("TB_matnguon");
                            vuottocdo= jsonresult.getInt("TB_vuottocdo");
                            mokhoatraiphep= jsonresult.getInt("TB_mokhoatraiphep");
                            rakhoivunggiamsat= jsonresult.getInt("TB_rakhoivunggiamsat");
                            mattinhieu= jsonresult.getInt("TB_mattinhieu");
                            laixelientucqua4h= jsonresult.getInt("TB_laixelientucqua4h");
                            laixetrongngayqua10h= jsonresult.getInt("TB_laixetrongngayqua10h");
                            nguonyeu= jsonresult.getInt("TB_nguonyeu");
                            momay= jsonresult.getInt("TB_momay");
                        }
                    }
                    catch (Exception ex){

                    }

                    // If the fragment was detached while the request ran, getActivity() is null
                    // and the result is dropped rather than posted.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view may be destroyed between posting and running this Runnable;
                            // without the check, findViewById would run on null.
                            if (getView() == null) return;
                            if(status.equals("OK")){
                                Switch swHetCuoc = (Switch) getView().findViewById(R.id.sw_setting_hetcuoc);
                                Switch swMatNguon = (Switch) getView().findViewById(R.id.sw_setting_matnguon);
                                Switch swVuotTocDo = (Switch) getView().findViewById(R.id.sw_setting_vuottocdo);
                                Switch swMoKhoaTraiPhep = (Switch) getView().findViewById(R.id.sw_setting_mokhoatraiphep);
                                Switch swRaKhoiVungGiamSat = (Switch) getView().findViewById(R.id.sw_setting_rakhoivunggiamsat);
                                Switch swMatTinHieu = (Switch) getView().findViewById(R.id.sw_setting_mattinhieu);
                                Switch swLaiXeLienTucQua4h = (Switch) getView().findViewById(R.id.sw_setting_laixelientucqua4h);
                                Switch swLaiXeTrongNgayQua10h = (Switch) getView().findViewById(R.id.sw_setting_laixetrongngayqua10h);
                                Switch swNguonYeu = (Switch) getView().findViewById(R.id.sw_setting_nguonyeu);
                                Switch swMoMay = (Switch) getView().findViewById(R.id.sw_setting_momay);

                                // Only the value 1 turns a switch on. 0, 2 or -1 all leave it off.
                                swHetCuoc.setChecked(hetcuoc==1);
                                swMatNguon.setChecked(matnguon==1);
                                swVuotTocDo.setChecked(vuottocdo==1);
                                swMoKhoaTraiPhep.setChecked(mokhoatraiphep==1);
                                swRaKhoiVungGiamSat.setChecked(rakhoivunggiamsat==1);
                                swMatTinHieu.setChecked(mattinhieu==1);
                                swLaiXeLienTucQua4h.setChecked(laixelientucqua4h==1);
                                swLaiXeTrongNgayQua10h.setChecked(laixetrongngayqua10h==1);
                                swNguonYeu.setChecked(nguonyeu==1);
                                swMoMay.setChecked(momay==1);
                            }
                        }
                    });
                }
            });
        }
        catch (Exception ex){
        }
    }
    //endregion

    //region  UpdateSetting
    private void UpdateSetting(){
        try{
            // This part runs on the UI thread. A failure here, such as a missing view, is caught
            // at the end of the method and shown as the error toast.
            Switch swHetCuoc = (Switch) getView().findViewById(R.id.sw_setting_hetcuoc);
            Switch swMatNguon = (Switch) getView().findViewById(R.id.sw_setting_matnguon);
            Switch swVuotTocDo = (Switch) getView().findViewById(R.id.sw_setting_vuottocdo);
            Switch swMoKhoaTraiPhep = (Switch) getView().findViewById(R.id.sw_setting_mokhoatraiphep);
            Switch swRaKhoiVungGiamSat = (Switch) getView().findViewById(R.id.sw_setting_rakhoivunggiamsat);
            Switch swMatTinHieu = (Switch) getView().findViewById(R.id.sw_setting_mattinhieu);
            Switch swLaiXeLienTucQua4h = (Switch) getView().findViewById(R.id.sw_setting_laixelientucqua4h);
            Switch swLaiXeTrongNgayQua10h = (Switch) getView().findViewById(R.id.sw_setting_laixetrongngayqua10h);
            Switch swNguonYeu = (Switch) getView().findViewById(R.id.sw_setting_nguonyeu);
            Switch swMoMay = (Switch) getView().findViewById(R.id.sw_setting_momay);

            // The switch states are copied into the fields and the URL on the UI thread, so the
            // request is what the user sees at the moment of the tap, even if a load still in
            // flight writes the fields later.
            hetcuoc = swHetCuoc.isChecked()? 1 : 0;
            matnguon = swMatNguon.isChecked()? 1 : 0;
            vuottocdo = swVuotTocDo.isChecked()? 1 : 0;
            mokhoatraiphep = swMoKhoaTraiPhep.isChecked()? 1 : 0;
            rakhoivunggiamsat = swRaKhoiVungGiamSat.isChecked()? 1 : 0;
            mattinhieu = swMatTinHieu.isChecked()? 1 : 0;
            laixelientucqua4h = swLaiXeLienTucQua4h.isChecked()? 1 : 0;
            laixetrongngayqua10h = swLaiXeTrongNgayQua10h.isChecked()? 1 : 0;
            nguonyeu = swNguonYeu.isChecked()? 1 : 0;
            momay = swMoMay.isChecked()? 1 : 0;

            // The URL is built once into a final local, so the background thread sends exactly
            // this snapshot even if the fields change afterwards.
            final String url = Common.GetUrlSettingSave(hetcuoc,matnguon,vuottocdo,mokhoatraiphep,rakhoivunggiamsat,mattinhieu,laixelientucqua4h,laixetrongngayqua10h,nguonyeu,momay);

            // Reset before each save so a stale "OK" from an earlier save cannot report success.
            saveStatus ="FAIL";
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        // A null reply or a reply without a "Status" key leaves saveStatus at
                        // "FAIL", so the user sees the error toast.
                        String data = Common.getDataFromInter(url);

                        if(data != null){
                            JSONObject jsonresult = new JSONObject(data);
                            // The save reply is read from "Status", while the load reads "Auth";
                            // the two requests report their results under different keys.
                            saveStatus = jsonresult.getString("Status");
                        }
                    }
                    catch (Exception ex){

                    }

                    // No toast is shown if the fragment was detached before the reply arrived.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The comparison is case-sensitive, so only the exact text "OK" counts
                            // as success.
                            if(saveStatus.equals("OK")){
                                Toast.makeText(Common.thisContext, R.string.setting_save_sucsess, Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(Common.thisContext, R.string.setting_save_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
        catch (Exception ex){
            Toast.makeText(Common.thisContext, R.string.setting_save_error, Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region ShowLoading
    private void ShowLoading()
    {
        // A new dialog is created on each call and replaces the reference, so HideLoading can only
        // dismiss the latest one.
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
        // The guard makes HideLoading harmless when no dialog exists or it was already dismissed
        // or cancelled.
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
