/*
 * Opening the view records this screen in Common's shared fields and starts LoadDataFence. Its
 * answer becomes lsFence and a FenceAdapter that is handed the edit and delete listeners. Edit
 * finds the fence in lsFence by the id in the clicked view's tag and opens a popup whose save,
 * like delete, runs SaveFence. Each request first calls ShowLoading, and the matching
 * onPostExecute calls HideLoading.
 */
package gps.toanthangtracking;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gps.toanthangtracking.Adapter.FenceAdapter;
import gps.toanthangtracking.Entity.Fence_Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's fences. Each row can be renamed and have its in/out alerts switched in a small
 * popup, or be deleted; the list is loaded again after either.
 */
public class Fence extends Fragment {

    /**
     * Holds the dialog from the latest ShowLoading call; HideLoading closes only that one.
     */
    ProgressDialog progressBar;
    FenceAdapter adapter;
    /**
     * Null until the first load succeeds. edit_click searches it, and rows with edit icons exist
     * only once a load has filled it.
     */
    private ArrayList<Fence_Entity> lsFence = null;

    public Fence() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Common.thisContext is the context later used by the toasts raised in the async
        // callbacks.
        Common.thisContext = container.getContext();
        return inflater.inflate(R.layout.fragment_fence, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Common.framelayout_current = "fence";
        Common.viewCurrent = getView();
        Common.DismissPopupWindow();

        LoadFence();
    }

    //region LoadFence
    private void LoadFence(){
        try{
            ShowLoading();
            new LoadDataFence().execute(Common.GetUrlFence());
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }
    //endregion

    //region Event
    // The fence id travels in the tag of the row's edit icon.
    private View.OnClickListener edit_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The tag holds a boxed Integer. If no fence in lsFence has that id, the click does
            // nothing.
            int FenceID = (Integer) view.getTag();
            for (Fence_Entity item : lsFence) {
                // Linear search that stops at the first fence with a matching id.
                if (item.getFenceID() == FenceID) {
                    ShowEditPopup(item);
                    break;
                }
            }
        }
    };

    // The fence id travels in the tag of the row's delete icon.
    private View.OnClickListener delete_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int FenceID = (Integer) view.getTag();
            ShowLoading();
            // The request goes out at once. The two message ids are what let SaveFence serve both
            // delete and update.
            new SaveFence(R.string.fence_delete_success, R.string.fence_delete_fail).execute(Common.GetUrlFenceDelete(FenceID));
        }
    };
    //endregion

    //region ShowEditPopup
    private void ShowEditPopup(final Fence_Entity item){
        // Only one popup is held, in Common.mPopupWindow, so any open one is closed before it is
        // replaced.
        Common.DismissPopupWindow();

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_fence_edit, null);

        final EditText edName = (EditText) customView.findViewById(R.id.edname_fence);
        final CheckBox chkAlertIn = (CheckBox) customView.findViewById(R.id.chkalertin_fence);
        final CheckBox chkAlertOut = (CheckBox) customView.findViewById(R.id.chkalertout_fence);
        Button btnSave = (Button) customView.findViewById(R.id.btnsave_fence);

        // The fields start from the fence's values; an alert flag counts as on only when it equals
        // 1.
        edName.setText(item.getName());
        chkAlertIn.setChecked(item.getAlert_In() == 1);
        chkAlertOut.setChecked(item.getAlert_Out() == 1);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edName.getText().toString();
                // The checkboxes go back to the server as 1 or 0.
                int alertin = chkAlertIn.isChecked() ? 1 : 0;
                int alertout = chkAlertOut.isChecked() ? 1 : 0;
                ShowLoading();
                // The popup stays open here; SaveFence closes it only when the server answers OK.
                new SaveFence(R.string.fence_update_success, R.string.fence_update_fail).execute(Common.GetUrlFenceUpdate(item.getFenceID(), name, alertin, alertout));
            }
        });

        // Focusable so the name can be typed and back closes the popup.
        Common.mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A touch outside the popup closes it without saving.
        Common.mPopupWindow.setOutsideTouchable(true);
        Common.mPopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }
    //endregion

    //region API
    private class LoadDataFence extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the UI thread. A null or empty answer is handled as an error in
            // onPostExecute.
            return Common.getDataFromInter(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty string shows the error toast, while "[]" gives an empty list, the
            // empty toast and an empty adapter.
            if(result != null && result.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(result);

                    // One element a fence, its keys named as the fields of Fence_Entity.
                    lsFence = new ArrayList<Fence_Entity>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);

                        Fence_Entity obj = new Fence_Entity();
                        obj.setFenceID(jsonobject.getInt("FenceID"));
                        obj.setName(jsonobject.getString("Name"));
                        obj.setAlert_In(jsonobject.getInt("Alert_In"));
                        obj.setAlert_Out(jsonobject.getInt("Alert_Out"));
                        lsFence.add(obj);
                    }

                    // An empty answer still gets a new adapter below, so rows from an earlier load
                    // disappear.
                    if(lsFence.size() == 0){
                        Toast.makeText(Common.thisContext, getString(R.string.fence_empty), Toast.LENGTH_LONG).show();
                    }

                    ListView lvFence = (ListView) getView().findViewById(R.id.lvFence);
                    adapter = new FenceAdapter(lsFence, Common.thisContext, edit_click, delete_click);
                    lvFence.setAdapter(adapter);
                } catch (JSONException e) {
                    e.getMessage();
                }
            }
            else{
                Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
            }
            // Reached on every path, so the dialog closes whether or not the load worked.
            HideLoading();
        }
    }

    /**
     * Sends an update or delete request; on {"Status":"OK"} closes the edit popup and loads the
     * list again.
     */
    private class SaveFence extends AsyncTask<String, Void, String> {
        /**
         * String resource ids chosen by the caller, so one class serves both update and delete.
         */
        private int msgSuccess, msgFail;

        SaveFence(int _msgSuccess, int _msgFail) {
            msgSuccess = _msgSuccess;
            msgFail = _msgFail;
        }

        @Override
        protected String doInBackground(String... urls) {
            return Common.getDataFromInter(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed before parsing so that the dialog also goes away on failure.
            HideLoading();
            // Starting from "" sends a null answer, bad JSON or a missing "Status" key (getString
            // throws and the catch runs) to the failure branch.
            String status = "";
            try {
                if (result != null) {
                    status = new JSONObject(result).getString("Status");
                }
            } catch (JSONException e) {
                e.getMessage();
            }

            // Exact, case-sensitive match: "ok" counts as a failure.
            if (status.equals("OK")) {
                Toast.makeText(Common.thisContext, getString(msgSuccess), Toast.LENGTH_LONG).show();
                Common.DismissPopupWindow();
                // The reload opens a new dialog of its own through ShowLoading.
                LoadFence();
            } else {
                Toast.makeText(Common.thisContext, getString(msgFail), Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion

    //region ShowLoading
    private void ShowLoading()
    {
        progressBar = new ProgressDialog(getActivity());
        // Cancelable, so back hides the spinner; the request still runs, and its callback still
        // updates the screen.
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }
    //endregion

    //region HideLoading
    private void HideLoading()
    {
        // The isShowing check makes a call harmless after the user has already cancelled the
        // dialog.
        if(progressBar != null && progressBar.isShowing()){
            progressBar.dismiss();
        }
    }
    //endregion
}
