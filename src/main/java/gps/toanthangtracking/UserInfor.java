/*
 * Shows the signed-in user's profile in an editable form and sends edits back to the server.
 * onViewCreated marks this screen as current in the shared Common state, wires the update button
 * and calls LoadUserInfor. LoadUserInfor fetches a JSON profile on a background thread into the
 * string fields, then on the UI thread either fills the six EditTexts or hides the button.
 * UpdateUser copies the EditTexts back into those same fields, resets ok, sends them on a
 * background thread and shows a toast with the outcome. The string fields and ok are written by
 * worker threads and read by the UI-thread steps that follow them.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class UserInfor extends Fragment {
    private EditText edfullname;
    private EditText edemail;
    private EditText edplate;
    private EditText edphone;
    private EditText edmst;
    private EditText edaddress;
    private TextView tvusername;
    private Button btnUpdate;

    private String fullname = "";
    private String email = "";
    private String plate = "";
    private String phone = "";
    private String address = "";
    private String mst = "";
    /**
     * Starts as "FAIL" so a failed or null response during loading hides the update button rather
     * than showing an empty form that could be saved over the profile.
     */
    private String ok = "FAIL";

    public UserInfor() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container's context is kept in Common.thisContext, and every Toast in this class is
        // shown with it rather than with the fragment's own context.
        Common.thisContext = container.getContext();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_infor, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Records this fragment and its view as the current screen in Common before closing any
        // open popup.
        Common.framelayout_current = "userinfor";
        Common.viewCurrent = getView();
        Common.DismissPopupWindow();
        btnUpdate = (Button)getView().findViewById(R.id.btnchange_userinfor);
        // The listener is attached before loading starts; if the load fails, LoadUserInfor hides
        // this same button.
        btnUpdate.setOnClickListener(update_click);
        LoadUserInfor();
    }
    private View.OnClickListener update_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpdateUser();
        }
    };

    /**
     * Needs the view to exist, since it calls getView() at once. The username label is set
     * straight from Common.Username, while the rest arrives from the network through a worker
     * Runnable and a second Runnable posted to the UI thread.
     */
    private void LoadUserInfor()
    {
        try
        {
            tvusername = (TextView)getView().findViewById(R.id.tvusername_userinfor);
            tvusername.setText(Common.Username);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // A null reply skips parsing and leaves ok as it was, which on first load
                        // is FAIL, so the UI step hides the update button.
                        String text  = Common.getDataFromInter(Common.GetUrlUserInfor());
                        if(text != null)
                        {
                            JSONObject obj = new JSONObject(text);
                            // Fields are assigned one by one, so a missing key throws partway; the
                            // catch then marks the load as failed.
                            ok = obj.getString("ok");
                            fullname = obj.getString("fullname");
                            email = obj.getString("email");
                            plate = obj.getString("plate");
                            phone = obj.getString("phone");
                            mst = obj.getString("mst");
                            address = obj.getString("address");
                        }
                    }
                    catch(Exception ex)
                    {
                        ok = "FAIL";
                    }
                    // getActivity() returns null if the fragment was detached while the request
                    // ran.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    // Views may only be touched on the main thread, so the result is handed back
                    // through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view can be gone by now if it was destroyed while this Runnable
                            // was queued.
                            if (getView() == null) return;
                            // Only the exact string OK counts as success: a reply with ok set to
                            // OK fills the form, while FAIL or any other value takes the error
                            // branch.
                            if(ok.equals("OK"))
                            {
                                edfullname = (EditText)getView().findViewById(R.id.edfullname_userinfor);
                                edemail = (EditText)getView().findViewById(R.id.edemail_userinfor);
                                edplate = (EditText)getView().findViewById(R.id.edplate_userinfor);
                                edphone = (EditText)getView().findViewById(R.id.edphone_userinfor);
                                edmst = (EditText)getView().findViewById(R.id.edmst_userinfor);
                                edaddress = (EditText)getView().findViewById(R.id.edadress_userinfor);
                                edfullname.setText(fullname);
                                edemail.setText(email);
                                edplate.setText(plate);
                                edphone.setText(phone);
                                edmst.setText(mst);
                                edaddress.setText(address);
                            }
                            else
                            {
                                btnUpdate = (Button)getView().findViewById(R.id.btnchange_userinfor);
                                btnUpdate.setVisibility(View.GONE);
                                Toast.makeText(Common.thisContext,R.string.userinfor_error,Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            });
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Reads the form into the shared fields on the UI thread before starting the worker, so the
     * request carries the values as they were when the button was tapped.
     */
    private void UpdateUser()
    {
        try
        {
            edfullname = (EditText)getView().findViewById(R.id.edfullname_userinfor);
            edemail = (EditText)getView().findViewById(R.id.edemail_userinfor);
            edplate = (EditText)getView().findViewById(R.id.edplate_userinfor);
            edphone = (EditText)getView().findViewById(R.id.edphone_userinfor);
            edmst = (EditText)getView().findViewById(R.id.edmst_userinfor);
            edaddress = (EditText)getView().findViewById(R.id.edadress_userinfor);
            fullname = edfullname.getText().toString();
            email = edemail.getText().toString();
            plate = edplate.getText().toString();
            phone = edphone.getText().toString();
            mst = edmst.getText().toString();
            address = edaddress.getText().toString();

            // Reset first so an OK left over from LoadUserInfor cannot make a failed update look
            // successful.
            ok = "FAIL";
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // The URL builder takes plate last, after address, which is not the order
                        // the form fields are read in; keep that argument order when adding
                        // fields.
                        String text  = Common.getDataFromInter(Common.GetUrlUpdateUserInfor(fullname,email,phone,mst,address,plate));
                        if(text != null) {
                            JSONObject obj = new JSONObject(text);
                            // The reply's value under the key OK becomes ok; a missing key throws,
                            // the empty catch swallows it and ok stays FAIL.
                            ok = obj.getString("OK");
                        }
                    }
                    catch(Exception ex)
                    {

                    }
                    // As in LoadUserInfor, nothing is shown if the fragment was detached during
                    // the request.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(ok.equals("OK"))
                                Toast.makeText(Common.thisContext,R.string.userinfor_success,Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(Common.thisContext, R.string.userinfor_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });

        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
